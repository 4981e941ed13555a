/*
 * Robolectric tests that drive MainActivity against BackendServer with the helpers of AppTestCase,
 * covering activation by SMS on the thanks screen, the info screen and the interval settings. Each
 * test sets up the backend and Settings first. It then clicks views and waits with waitFor for the
 * state that the app's background requests bring about.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.request.subscriptions.ChangeSubsriptionsRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.settings.SettingsFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.sticker.StickerFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.thanks.ThanksFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.RangeSlider;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.RangeSliderSticker;
import com.zalvabex.mobilesafaty.mobilesafety.ui.welcome.WelcomeFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import backend.BackendServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/**
 * Subscription activation by SMS, info screen, interval settings
 */
public class ActivationTest extends AppTestCase {

    @Test
    public void unpaidActivationFailsAndItsButtonSignsOutAndEnds() {
        MainActivity activity = register();
        assertTrue(activity.getFragment() instanceof ThanksFragment);
        // The shadow SmsManager records the last text sent; registration must send the text
        // "SAFE2" to "5020".
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5020", sms.getDestinationAddress());
        assertEquals("SAFE2", sms.getText());

        // The account is unpaid here, so activation is expected to end in FAILTURE; waitFor polls
        // until Settings holds that state.
        waitFor(() -> Settings.get().getActivationState() == EActivationState.FAILTURE);
        // The failure screen shows the failure text, the settings button relabelled as exit and
        // enabled, retry hidden, and a failure notification posted.
        assertEquals(activity.getString(R.string.thanks_text_failture), text(activity, R.id.tv_thanks_text));
        assertEquals(activity.getString(R.string.thanks_btn_exit), text(activity, R.id.btn_settings));
        assertTrue(view(activity, R.id.btn_settings).isEnabled());
        assertEquals(View.GONE, view(activity, R.id.tv_retry).getVisibility());
        assertTrue(notifications().contains(activity.getString(R.string.notification_success_failture)));

        // Clicking exit must end the app and sign out, which leaves no unique id.
        assertExits(() -> view(activity, R.id.btn_settings).performClick());
        assertFalse(Settings.get().isUniqueId());
    }

    @Test
    public void retryAfterPaymentActivatesAndLeadsToSettings() {
        waitForSubscriptions();
        // Recreates the state after a restart that followed the SMS: an account on the backend,
        // licence type 2 and SMS_SENDED.
        Settings.get().setUniqueId(BackendServer.createAccount(MSISDN));
        Settings.get().setLicenseType(2);
        Settings.get().setActivationState(EActivationState.SMS_SENDED); // restarted after the SMS went
        MainActivity activity = startMain();
        // While activation is pending, the settings button is disabled and retry is offered.
        assertFalse(view(activity, R.id.btn_settings).isEnabled());
        assertEquals(View.VISIBLE, view(activity, R.id.tv_retry).getVisibility());

        // Paying before the retry click makes the next activation answer succeed.
        BackendServer.setPaid(true);
        click(activity, R.id.tv_retry);
        waitFor(() -> Settings.get().getActivationState() == EActivationState.ACTIVATED);
        // Activation must start ForegroundTimerService and turn the button into the way to the
        // settings.
        assertNotNull(startedService(ForegroundTimerService.class));
        assertEquals(activity.getString(R.string.thanks_btn_settings), text(activity, R.id.btn_settings));
        assertEquals(View.GONE, view(activity, R.id.tv_retry).getVisibility());
        assertTrue(notifications().contains(activity.getString(R.string.notification_success_activation)));

        click(activity, R.id.btn_settings);
        assertTrue(activity.getFragment() instanceof SettingsFragment);
    }

    @Test
    public void infoScreenShowsTheDeviceAndLeadsToCabinetAndSettings() {
        BackendServer.setPaid(true);
        ActivityController<MainActivity> controller = launchRegistered();
        MainActivity activity = controller.get();
        // The info screen shows the sticker id, the brand and model on two lines, and the
        // activated status.
        assertEquals("ID000001", text(activity, R.id.tv_sticker_id));
        assertEquals(Build.BRAND + "\n" + Build.MODEL, text(activity, R.id.tv_device));
        assertEquals(activity.getString(R.string.status_activated), text(activity, R.id.tv_status));

        // The cabinet button opens a view intent for LOGIN_PAGE_URL with the phone number
        // appended.
        click(activity, R.id.btn_cabinet);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(C.LOGIN_PAGE_URL + MSISDN, browser.getDataString());

        click(activity, R.id.btn_settings);
        assertTrue(activity.getFragment() instanceof SettingsFragment);
        click(activity, R.id.btn_cancel);
        assertTrue(activity.getFragment() instanceof StickerFragment);

        // With the global settings cleared, a pause and resume must send the app back to the
        // welcome screen.
        Settings.get().clearGlobal();
        controller.pause().resume();
        assertTrue(activity.getFragment() instanceof WelcomeFragment);
    }

    @Test
    public void settingsShowStoreAndFollowTheSubscription() {
        BackendServer.setPaid(true);
        MainActivity activity = launchRegistered().get();
        click(activity, R.id.btn_settings);
        SeekBar unlocked = (SeekBar) view(activity, R.id.seek_selector_unlocked);
        SeekBar locked = (SeekBar) view(activity, R.id.seek_selector_locked);
        SeekBar sticker = (SeekBar) view(activity, R.id.seek_selector_sticker);
        // Seek bars show the stored location indices less GPS_CORRECT and the sticker index as
        // stored.
        assertEquals(Settings.get().getLocationIntervalNew() - SettingsFragment.GPS_CORRECT, unlocked.getProgress());
        assertEquals(Settings.get().getLocationIntervalLockedNew() - SettingsFragment.GPS_CORRECT, locked.getProgress());
        assertEquals(Settings.get().getStickerInterval(), sticker.getProgress());
        assertTrue(unlocked.isEnabled() && locked.isEnabled() && sticker.isEnabled());
        View root = activity.getFragment().getView();
        // Draws the fragment and two sliders built without caption attributes onto a bitmap, so
        // drawing must not throw in either case.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        AttributeSet noCaptions = Robolectric.buildAttributeSet().build();
        for (SeekBar slider : new SeekBar[] {new RangeSlider(activity, noCaptions), new RangeSliderSticker(activity, noCaptions)}) {
            slider.layout(0, 0, root.getWidth(), 200);
            slider.draw(canvas);
        }

        // After OK the stored values are 0 + GPS_CORRECT, 2 + GPS_CORRECT and 0, the progress put
        // back into index form.
        unlocked.setProgress(0);
        locked.setProgress(2);
        sticker.setProgress(0);
        // Takes the service start left by registration, so the check after OK needs a new one.
        startedService(ForegroundTimerService.class); // the start at registration
        click(activity, R.id.btn_ok);
        assertEquals(SettingsFragment.GPS_CORRECT, Settings.get().getLocationIntervalNew());
        assertEquals(SettingsFragment.GPS_CORRECT + 2, Settings.get().getLocationIntervalLockedNew());
        assertEquals(0, Settings.get().getStickerInterval());
        assertNotNull(startedService(ForegroundTimerService.class));
        assertTrue(activity.getFragment() instanceof StickerFragment);

        click(activity, R.id.btn_settings);
        // Switching to subscription 1 must disable the location sliders, hide their cards, keep
        // the sticker slider and post the limited-functions notification.
        ChangeSubsriptionsRequest.get(1); // a subscription without location
        waitFor(() -> !view(activity, R.id.seek_selector_unlocked).isEnabled());
        assertEquals(View.GONE, view(activity, R.id.cv_unlocked).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.cv_locked).getVisibility());
        assertTrue(view(activity, R.id.seek_selector_sticker).isEnabled());
        assertTrue(notifications().contains(activity.getString(R.string.notification_limit_functions)));

        ((SeekBar) view(activity, R.id.seek_selector_sticker)).setProgress(5);
        // Cancel drops the sticker change to 5, so the stored index stays 0.
        click(activity, R.id.btn_cancel);
        assertEquals(0, Settings.get().getStickerInterval());
    }

    /**
     * A paid user's app as it starts after registering
     */
    private static ActivityController<MainActivity> launchRegistered() {
        // Registers first, so the launched activity starts as a registered user's.
        register();
        return launch();
    }

    /**
     * Returns the text of the TextView with the given id on the current screen.
     */
    private static String text(MainActivity pActivity, int pId) {
        return ((TextView) view(pActivity, pId)).getText().toString();
    }

}
