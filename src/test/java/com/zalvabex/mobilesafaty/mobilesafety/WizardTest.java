/*
 * Drives MainActivity under Robolectric through the start flow: the welcome, policy and licence
 * screens, then the wizard that Next on the licence screen runs. The wizard covers runtime
 * permissions, the overlay permission, device admin, the SIM choice and the start request to
 * BackendServer, and it ends when RegistartionFragment shows. Tests set up the device through
 * shadows (permissions, SIM, connectivity, device policy) and the backend (accounts, blacklist,
 * stop and start). They press buttons by id and read back the shown fragment, the open dialog and
 * Settings. The failure cases check which dialog appears and that back leaves it open.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.InputSimDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.NetworkDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.NoSimOperatorDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.PermissionOverlayDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.PhonePermissionDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.SyncFailedDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.SyncGoesWrongDialog;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.request.sync.StartBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.RegistartionFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.EnableAdminDialog;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegLicenseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegPolicyFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.welcome.WelcomeFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.DeviceAdmin;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

import backend.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSettings;

/**
 * Start, welcome, licence and policy screens, and the registration wizard
 */
public class WizardTest extends AppTestCase {

    @Test
    public void freshInstallWelcomesAndPolicyBackReturnsToWelcome() {
        // A fresh install opens on WelcomeFragment.
        MainActivity activity = startMain();
        assertTrue(activity.getFragment() instanceof WelcomeFragment);

        // The policy button and then the policy screen's own back button return to welcome.
        click(activity, R.id.btn_policy);
        assertTrue(activity.getFragment() instanceof RegPolicyFragment);
        click(activity, R.id.btn_back);
        assertTrue(activity.getFragment() instanceof WelcomeFragment);

        click(activity, R.id.btn_policy);
        // The system back from policy also returns to welcome rather than finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.getFragment() instanceof WelcomeFragment);
        assertFalse(activity.isFinishing());

        click(activity, R.id.btn_next);
        assertTrue(activity.getFragment() instanceof RegLicenseFragment);

        // A second activity taken to the stopped state checks that showStartScreen still swaps in
        // WelcomeFragment while the activity is not in front; idle runs before the check.
        ActivityController<MainActivity> stopped = launch().pause().stop();
        stopped.get().showStartScreen(); // the screen shown again while the app is away
        idle();
        assertTrue(stopped.get().getFragment() instanceof WelcomeFragment);
    }

    @Test
    public void licenceNextWaitsForTheBoxAndTheChoiceIsKept() {
        MainActivity activity = startMain();
        click(activity, R.id.btn_next);
        // Next on the licence screen stays disabled until cb_license is checked.
        assertFalse(view(activity, R.id.btn_next).isEnabled());
        ((CheckBox) view(activity, R.id.cb_license)).setChecked(true);
        assertTrue(view(activity, R.id.btn_next).isEnabled());

        // A new activity finds the box already checked and Next enabled, so the choice outlives
        // the first activity.
        MainActivity again = startMain();
        click(again, R.id.btn_next);
        assertTrue(((CheckBox) view(again, R.id.cb_license)).isChecked());
        assertTrue(view(again, R.id.btn_next).isEnabled());
    }

    @Test
    public void wizardRunsEachStepThenOpensTheRegistrationForm() {
        // With every permission granted and a SIM that reports its number, Next on the licence
        // screen goes straight to the SIM dialog, which applySimDialog confirms.
        grantAll();
        insertSim("25501", MSISDN);
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);

        applySimDialog(activity);
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);

        // The wizard stores the SIM's number, the unique id the backend assigns to it and the
        // NOT_REGISTRED account state.
        assertEquals(MSISDN, Settings.get().getPhoneNumber());
        assertEquals(BackendServer.uuidOf(MSISDN), Settings.get().getUniqueId());
        assertEquals(ERegistrationState.NOT_REGISTRED, Settings.get().getAccountDetected());
    }

    @Test
    public void simWithoutNumberTakesOnlyATwelveDigitNumber() {
        grantAll();
        // A SIM with an empty number makes InputSimDialog show the et_phone field for typing one.
        insertSim("25501", "");
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);

        InputSimDialog sims = dialog(activity, InputSimDialog.class);
        TextView number = (TextView) dialogView(sims, R.id.et_phone);
        assertEquals(View.VISIBLE, number.getVisibility());
        // Applying with the field empty sets the mergeRegister10min error on it and keeps the
        // dialog open.
        dialogView(sims, R.id.btn_apply).performClick();
        assertEquals(activity.getString(R.string.mergeRegister10min), String.valueOf(number.getError()));
        assertNotNull(dialog(activity, InputSimDialog.class));

        // Typed digits that pass the check let the wizard continue, and the stored phone number
        // must then equal MSISDN.
        number.setText("0501234567");
        dialogView(sims, R.id.btn_apply).performClick();
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);
        assertEquals(MSISDN, Settings.get().getPhoneNumber());
    }

    @Test
    public void missingStepsAreAskedForInOrder() {
        // With no permissions granted, Next first raises a runtime permission request.
        insertSim("25501", MSISDN);
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and 0 is PERMISSION_GRANTED, so this result reports every
        // requested permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();

        PermissionOverlayDialog.newInstance(activity.getFragment()); // asked again while it shows
        // Apply on the overlay dialog starts an activity for result with code 169; canDrawOverlays
        // is set before the result is delivered, so the wizard finds the permission on return.
        dialogView(dialog(activity, PermissionOverlayDialog.class), R.id.btn_apply).performClick();
        idle();
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(169, overlay.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        idle();

        EnableAdminDialog.newInstance(activity.getFragment());
        // The same for device admin: request code 102, with the admin receiver made active on the
        // DevicePolicyManager shadow before the result arrives.
        dialogView(dialog(activity, EnableAdminDialog.class), R.id.btn_set_admin).performClick();
        idle();
        IntentForResult admin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, admin.requestCode);
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), DeviceAdmin.AdminReceiver.class));
        shadowOf(activity).receiveResult(admin.intent, Activity.RESULT_OK, null);
        idle();

        // With every earlier step met, the wizard reaches the SIM dialog.
        assertNotNull(dialog(activity, InputSimDialog.class));
    }

    @Test
    public void deniedPermissionsShowThePhonePermissionDialog() {
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // The fill is needed because the array's default of 0 would mean granted.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // PhonePermissionDialog shows, and back does not close it.
        assertStaysOnBack(activity, PhonePermissionDialog.class);
    }

    @Test
    public void offlineSendShowsTheNetworkDialogAndNextRetries() {
        grantAll();
        insertSim("25501", MSISDN);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the device is made offline by a
        // null active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);
        applySimDialog(activity);

        NetworkDialog offline = dialog(activity, NetworkDialog.class);
        assertNotNull(offline);
        // The offline dialog's button reads dialog_network_close; after it is pressed and the
        // network restored, Next on the licence screen runs the wizard again and reaches
        // registration.
        assertEquals(activity.getString(R.string.dialog_network_close), ((TextView) dialogView(offline, R.id.btn_apply)).getText().toString());
        dialogView(offline, R.id.btn_apply).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(activity, R.id.btn_next);

        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);
    }

    @Test
    public void failedStartShowsSyncFailedAlsoWhenTheAnswerCameWhilePaused() {
        grantAll();
        // A SIM number other than MSISDN, for which the start ends in SyncFailedDialog.
        insertSim("25501", "447700900123");
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);
        applySimDialog(activity);
        waitFor(() -> dialog(activity, SyncFailedDialog.class) != null);

        ActivityController<MainActivity> controller = launch();
        MainActivity paused = atLicence(controller);
        click(paused, R.id.btn_next);
        dialogView(dialog(paused, InputSimDialog.class), R.id.btn_apply).performClick();
        // Pausing right after apply means the answer arrives while paused: Settings records the
        // failure but no dialog shows until resume, which must show it from that stored state.
        controller.pause();
        waitFor(() -> Settings.get().isSyncFailed());
        assertNull(dialog(paused, SyncFailedDialog.class));
        controller.resume();
        assertNotNull(dialog(paused, SyncFailedDialog.class));
    }

    @Test
    public void backendErrorsShowSyncGoesWrongWhoseApplyRetries() {
        grantAll();
        insertSim("25501", MSISDN);
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);
        // With the server down the start fails into SyncGoesWrongDialog; the finally brings the
        // server back.
        BackendServer.stop();
        try {
            applySimDialog(activity);
            waitFor(() -> dialog(activity, SyncGoesWrongDialog.class) != null);
            U.postError(StartBaseRequest.class, EErrorMessage.IO_ERROR); // a second failure while it shows
            idle();
        } finally {
            BackendServer.start();
        }
        // Apply on the dialog retries the start now that the server is up, and the wizard reaches
        // RegistartionFragment.
        dialogView(dialog(activity, SyncGoesWrongDialog.class), R.id.btn_apply).performClick();
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);
    }

    @Test
    public void blacklistedNumberShowsSyncFailed() {
        grantAll();
        insertSim("25501", MSISDN);
        // A blacklisted number ends in SyncFailedDialog, not SyncGoesWrongDialog, and back leaves
        // it open.
        BackendServer.blacklist(MSISDN);
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);
        applySimDialog(activity);
        waitFor(() -> dialog(activity, SyncFailedDialog.class) != null);
        assertNull(dialog(activity, SyncGoesWrongDialog.class));
        assertStaysOnBack(activity, SyncFailedDialog.class);
    }

    @Test
    public void onlyAnotherOperatorsSimStopsTheWizard() {
        grantAll();
        // A SIM of another operator shows NoSimOperatorDialog, does not offer the SIM dialog, and
        // back leaves it open.
        insertSim("26201", "491700000000");
        MainActivity activity = atLicence(launch());
        click(activity, R.id.btn_next);
        assertStaysOnBack(activity, NoSimOperatorDialog.class);
        assertNull(dialog(activity, InputSimDialog.class));

        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("25501"); // the operator's SIM put in
        // After the operator changes and SIM_STATE_CHANGED is sent, a new activity gets past the
        // operator check to InputSimDialog.
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        MainActivity again = atLicence(launch());
        click(again, R.id.btn_next);
        assertNotNull(dialog(again, InputSimDialog.class));
    }

    /**
     * The dialog shows, and back leaves it showing
     */
    private static void assertStaysOnBack(MainActivity pActivity, Class<? extends DialogFragment> pClass) {
        // Back is pressed on the fragment's own Dialog, where the back key goes while it is open;
        // the fragment must still be found afterwards.
        dialog(pActivity, pClass).getDialog().onBackPressed();
        assertNotNull(dialog(pActivity, pClass));
    }
}
