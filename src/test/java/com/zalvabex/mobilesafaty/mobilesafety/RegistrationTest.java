/*
 * Tests of the registration form, the sign-in by SMS code and the subscription picker, each
 * starting from the wizard steps in `AppTestCase`. What the app sent is checked through
 * `BackendServer.received`, and the results stored in `Settings`. Alerts and the progress dialog
 * are found through `ShadowDialog`, and `ResultFragment` captures what the picker returns.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EUserStatusState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.request.smsactivation.CheckSmsBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.smsactivation.StartSmsBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.RegistartionFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.SelectLicenseDialog;
import com.zalvabex.mobilesafaty.mobilesafety.ui.sticker.StickerFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.thanks.ThanksFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.squareup.otto.Subscribe;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registration form, SMS sign-in code, subscription picker
 */
public class RegistrationTest extends AppTestCase {

    @Test
    public void formListsTheSubscriptionsRegistersAndOpensActivationWhileUnpaid() throws Exception {
        MainActivity activity = openRegistrationForm();
        Spinner selector = (Spinner) view(activity, R.id.btn_selector);
        // Four items: the prompt, then the three stored subscriptions.
        assertEquals(3 + 1, selector.getCount()); // the prompt, then the stored subscriptions
        assertEquals(0, selector.getSelectedItemPosition());

        fillForm(activity, "Иван", "Петров", "ivan@example.com", "380671234567");
        // With all fields valid, Next stays disabled until a subscription is picked.
        assertFalse(view(activity, R.id.btn_next).isEnabled());
        pickSubscription(activity, 1);
        assertTrue(view(activity, R.id.btn_next).isEnabled());
        click(activity, R.id.btn_next);
        // The progress dialog shows as soon as the request starts.
        assertNotNull(progress());

        waitFor(() -> activity.getFragment() instanceof ThanksFragment);
        JSONObject sent = BackendServer.received("register").get(0);
        assertEquals(MSISDN, sent.getString("login"));
        assertEquals("380671234567", sent.getString("additional_phone"));
        // Position 1 picked above becomes subscription 2.
        assertEquals(2, sent.getLong("dev_lic_type"));
        assertEquals("ID000001", Settings.get().getESticker());
        // The backend returns an eight-character password that the app stores.
        assertEquals(8, Settings.get().getPassword().length());
        // Without payment the account is not active, so the thanks screen follows instead of
        // activation.
        assertEquals(EUserStatusState.STATUS_NOT_ACTIVE, Settings.get().getSubscriptionState());
        assertEquals(2, Settings.get().getLicenseType());
    }

    @Test
    public void paidSubscriptionOpensTheInfoScreen() {
        BackendServer.setPaid(true);
        MainActivity activity = register();
        assertTrue(activity.getFragment() instanceof StickerFragment);
        assertEquals(EActivationState.ACTIVATED, Settings.get().getActivationState());
    }

    @Test
    public void nextShowsEveryFieldErrorAtOnceAndEnablesOnlyWhenAllAreValid() {
        MainActivity activity = openRegistrationForm();
        fillForm(activity, "И", "П", "ivan@", "");
        ((EditText) view(activity, R.id.et_phone)).setText("38050");
        ((EditText) view(activity, R.id.et_additioaonal_phone)).setText("06712");
        // One press marks every invalid field at once, not only the first one.
        click(activity, R.id.btn_next);
        assertError(activity, R.id.et_name, R.string.nameToShort);
        assertError(activity, R.id.et_surname, R.string.surNameToShort);
        assertError(activity, R.id.et_phone, R.string.phoneInvalid);
        assertError(activity, R.id.et_additioaonal_phone, R.string.mergeRegister10min);
        assertError(activity, R.id.et_email, R.string.emailInvalid);

        // The additional phone now equals the main phone.
        fillForm(activity, "Иван", "Петров", "ivan@example.com", MSISDN);
        ((EditText) view(activity, R.id.et_phone)).setText(MSISDN);
        pickSubscription(activity, 0);
        // Next stays disabled while the two phones are the same, and pressing it shows the merge
        // error.
        assertFalse(view(activity, R.id.btn_next).isEnabled());
        click(activity, R.id.btn_next);
        assertError(activity, R.id.et_additioaonal_phone, R.string.mergeRegisterError);

        fillForm(activity, "Иван", "Петров", "ivan@example.com", "380671234567");
        assertTrue(view(activity, R.id.btn_next).isEnabled());
        // None of the attempts above sent a registration.
        assertTrue(BackendServer.received("register").isEmpty());
    }

    @Test
    public void sendProblemsCloseTheProgressAndShowTheirAlert() {
        MainActivity activity = openRegistrationForm();
        fillForm(activity, "Иван", "Петров", "ivan@example.com", "380671234567");
        pickSubscription(activity, 1);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity, R.id.btn_next);
        assertEquals(activity.getString(R.string.error_no_network), alertText());
        // Without a network the request is never queued, so nothing is left to send later.
        assertTrue(activity.getRealm().where(RequestTask.class).findAll().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The server forgets the device, so the next send is answered with an account-not-found
        // alert.
        BackendServer.reset(); // the server no longer knows the device
        click(activity, R.id.btn_next);
        waitFor(() -> activity.getString(R.string.error_account_not_exists).equals(alertText()));
        // The progress dialog closes when the alert appears.
        assertFalse(progress().isShowing());
    }

    @Test
    public void cancelSignsOutAndEndsTheApp() {
        MainActivity activity = openRegistrationForm();
        click(activity, R.id.btn_cancel);
        // Cancel clears the stored id and phone at once.
        assertFalse(Settings.get().isUniqueId());
        assertEquals("", Settings.get().getPhoneNumber());
        // The app ends after a delay of under 500 ms.
        assertExits(() -> shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)));
    }

    @Test
    public void smsCodeSignsAnExistingAccountInAndFillsTheRegisteredForm() {
        MainActivity first = register();
        // Signing out and relaunching acts as a new install of the same user.
        U.signOut(first.getRealm()); // the same user on a new install
        MainActivity activity = atLicence(launch());
        // The phone number must be set before the code is requested.
        Settings.get().setPhoneNumber(MSISDN);
        StartSmsBaseRequest.send();
        // The backend keeps the last code sent to each number.
        waitFor(() -> BackendServer.lastSmsCode(MSISDN) != null);
        String code = BackendServer.lastSmsCode(MSISDN);

        CheckSmsBaseRequest.send(code);
        // A valid code signs the existing account in and opens the form filled with its data.
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);
        assertEquals(BackendServer.uuidOf(MSISDN), Settings.get().getUniqueId());
        assertEquals(2, Settings.get().getLicenseType());
        assertEquals("Иван", ((TextView) view(activity, R.id.et_name)).getText().toString());
        // The selector is hidden for a registered account.
        assertEquals(View.GONE, view(activity, R.id.btn_selector).getVisibility());
        assertTrue(view(activity, R.id.btn_next).isEnabled()); // no subscription needed when registered

        List<ErrorEvent> errors = new ArrayList<>();
        // Collects every `ErrorEvent` posted from now on.
        Events.register(new Object() {
            @Subscribe
            public void onError(ErrorEvent pError) {
                errors.add(pError);
            }
        });
        CheckSmsBaseRequest.send(code); // used already
        waitFor(() -> !errors.isEmpty());
        assertTrue(errors.get(0).isClass(CheckSmsBaseRequest.class));
        // A code that was already used gives an error from `CheckSmsBaseRequest` with the
        // undefined-error code.
        assertEquals(EErrorMessage.ERROR_UNDEFINED.getCode(), errors.get(0).getStatusCode());
    }

    @Test
    public void subscriptionPickerPreselectsAndReturnsTheChosenId() {
        MainActivity activity = openRegistrationForm();
        // Hosts the picker so the result comes back through `onActivityResult`.
        ResultFragment host = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        SelectLicenseDialog.newInstance(host, 2);
        SelectLicenseDialog picker = dialog(activity, SelectLicenseDialog.class);
        // A second call while the picker shows; the checks below still work on the first picker's
        // views.
        SelectLicenseDialog.newInstance(host, 2); // asked again while it shows
        idle();

        RadioGroup group = (RadioGroup) dialogView(picker, R.id.rbg_reg_license);
        assertEquals(3, group.getChildCount());
        // Id 2 preselects the second button, and picking the third returns id 3, so ids follow
        // button order from 1.
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        assertEquals("Standard (25 UAH/month)", ((RadioButton) group.getChildAt(1)).getText().toString());
        group.getChildAt(2).performClick();
        dialogView(picker, R.id.btn_reg_license).performClick();
        // The result comes back with this request code.
        assertEquals(R.id.id_dialog_fragment, host.mRequestCode);
        assertEquals(3L, host.mResult.getLongExtra(SelectLicenseDialog.B_LICENSE_ID, 0));
    }

    /**
     * Public and static with the default constructor, as the fragment manager needs to create
     * fragments.
     */
    public static class ResultFragment extends Fragment {
        int mRequestCode;
        Intent mResult;

        @Override
        public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
            mRequestCode = pRequestCode;
            mResult = pData;
        }
    }

    private static void assertError(MainActivity pActivity, int pField, int pError) {
        // A field without an error gives "null", which never equals a message, so the assertion
        // fails.
        assertEquals(pActivity.getString(pError), String.valueOf(((TextView) view(pActivity, pField)).getError()));
    }

    /**
     * The progress dialog the form showed, or null
     */
    private static Dialog progress() {
        // Shown dialogs can include dismissed ones, so the caller checks `isShowing`.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_sync_status) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or it has no message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
