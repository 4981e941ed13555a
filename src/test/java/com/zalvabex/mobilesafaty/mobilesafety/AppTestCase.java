/*
 * Base class for Robolectric tests that drive the app from its main activity against
 * `BackendServer`, which starts once per test class and is reset before each test. Every UI helper
 * idles the main looper after acting, so work the app posts runs before the next step. `waitFor`
 * covers results that arrive from other threads by idling and polling. The flow helpers build on
 * one another in a fixed order: `grantAll` and `insertSim` come before `launch`, then `atLicence`
 * and `waitForSubscriptions`, giving `openRegistrationForm`, which `register` extends.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvabex.mobilesafaty.mobilesafety.dialogs.InputSimDialog;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.RegistartionFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontMaskedEditText;
import com.zalvabex.mobilesafaty.mobilesafety.utils.DeviceAdmin;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.SimDetector;

import backend.BackendServer;

import io.realm.Realm;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runs the app as a user meets it, against the backend stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Number given to the inserted SIM; the registration tests expect it back as the login.
     */
    protected static final String MSISDN = "380501234567";

    @BeforeClass
    public static void startBackend() {
        // Starts once for the whole class; only per-test state is cleared below.
        BackendServer.start();
    }

    @Before
    public void resetBackend() {
        // Runs before every test, so registrations made by an earlier test are forgotten.
        BackendServer.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock; delayed work
        // needs `idleFor`, as the tests use it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lets the main thread run until the condition holds: requests answer from other threads.
     */
    protected static void waitFor(Callable<Boolean> pCondition) {
        // Ten seconds of real time, because the backend answers on other threads that the looper
        // clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idles before each check so callbacks posted from worker threads get delivered.
                idle();
                if (pCondition.call()) {
                    return;
                }
                // With 20 ms pauses this gives roughly 500 rounds before giving up.
                Thread.sleep(20);
            }
        } catch (Exception pE) {
            // An exception thrown by the condition becomes a test failure instead of a checked
            // exception.
            throw new AssertionError(pE);
        }
        // Reached only once the deadline passes with the condition still false.
        fail("condition not met in time");
    }

    /**
     * The next start of that service the app asked for, passing over other services; null when none
     */
    protected static Intent startedService(Class<?> pService) {
        Intent started;
        // Each call removes one intent from the shadow's queue, so skipped starts of other
        // services are gone for later calls; the loop stops when the queue is empty.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (pService.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * The texts of the notifications showing
     */
    protected static List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // `String.valueOf` turns a notification without text into the string "null" instead of
            // skipping it.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    protected static ActivityController<MainActivity> launch() {
        // `setup()` drives the activity through create, start, resume and visible; the idle then
        // runs what those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static MainActivity startMain() {
        return launch().get();
    }

    protected static View view(MainActivity pActivity, int pId) {
        // Searches only the view of the fragment currently shown, so views inside dialogs are not
        // found here.
        View view = pActivity.getFragment().getView().findViewById(pId);
        assertNotNull(view);
        return view;
    }

    protected static void click(MainActivity pActivity, int pId) {
        view(pActivity, pId).performClick();
        idle();
    }

    /**
     * The dialog of that class the app shows, or null
     */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(MainActivity pActivity, Class<T> pClass) {
        // Idles first so pending fragment transactions are committed before the lookup.
        idle();
        // Relies on the app tagging each dialog with its class's simple name; a dismissed dialog
        // that is no longer added counts as absent.
        Fragment fragment = pActivity.getSupportFragmentManager().findFragmentByTag(pClass.getSimpleName());
        return fragment != null && fragment.isAdded() ? (T) fragment : null;
    }

    protected static View dialogView(DialogFragment pDialog, int pId) {
        // Dialog views live in the dialog's own window, not in the activity's fragment.
        View view = pDialog.getDialog().getWindow().getDecorView().findViewById(pId);
        assertNotNull(view);
        return view;
    }

    /**
     * Everything the wizard asks for already allowed
     */
    protected static void grantAll() {
        // Grants the runtime permissions, overlay drawing and device admin, so no permission
        // screen stops the wizard.
        shadowOf(app()).grantPermissions(PermissionHelper.PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), DeviceAdmin.AdminReceiver.class));
    }

    /**
     * A ready SIM of that operator and number, read as the app reads SIMs at its start
     */
    protected static void insertSim(String pOperator, String pNumber) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow returns these values to anything that asks the telephony service from now on.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(pOperator);
        shadowOf(telephony).setSimOperatorName("Operator " + pOperator);
        shadowOf(telephony).setLine1Number(pNumber);
        // Built after the shadow values are set so it reads this SIM; the idle runs what it posts.
        new SimDetector(app());
        idle();
    }

    protected static MainActivity atLicence(ActivityController<MainActivity> pController) {
        MainActivity activity = pController.get();
        // The first Next leaves the opening screen; the licence box is then ticked without idling,
        // and the caller's next click idles.
        click(activity, R.id.btn_next);
        ((CheckBox) view(activity, R.id.cb_license)).setChecked(true);
        return activity;
    }

    protected static void applySimDialog(MainActivity pActivity) {
        InputSimDialog sims = dialog(pActivity, InputSimDialog.class);
        assertNotNull(sims);
        dialogView(sims, R.id.btn_apply).performClick();
        idle();
    }

    /**
     * A new user through the wizard up to the registration form, the subscriptions stored
     */
    protected static MainActivity openRegistrationForm() {
        // Permissions and SIM must be in place before `launch`, because the app checks them at
        // start.
        grantAll();
        insertSim("25501", MSISDN);
        MainActivity activity = atLicence(launch());
        // The form lists the stored subscriptions, so they must be present before the wizard
        // reaches it.
        waitForSubscriptions();
        click(activity, R.id.btn_next);
        applySimDialog(activity);
        // The form appears after asynchronous work, so this polls instead of idling once.
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);
        return activity;
    }

    /**
     * Waits until the app has stored the backend's three subscriptions (queued at its start).
     */
    protected static void waitForSubscriptions() {
        // Opened on the test thread and closed in `finally`, even when `waitFor` fails on timeout.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Three is the number of subscriptions the backend offers, so any other count means
            // storing has not finished.
            waitFor(() -> new SubscriptionEntityHelper(realm).getSubscriptionLocal().size() == 3);
        } finally {
            realm.close();
        }
    }

    protected static void fillForm(MainActivity pActivity, String pName, String pSurname, String pEmail, String pAdditionalPhone) {
        ((EditText) view(pActivity, R.id.et_name)).setText(pName);
        ((EditText) view(pActivity, R.id.et_surname)).setText(pSurname);
        ((EditText) view(pActivity, R.id.et_email)).setText(pEmail);
        ((FontMaskedEditText) view(pActivity, R.id.et_additioaonal_phone)).setPhone(pAdditionalPhone);
    }

    /**
     * The subscription at that position of the form's list (the prompt stands before the list)
     */
    protected static void pickSubscription(MainActivity pActivity, int pPosition) {
        ((Spinner) view(pActivity, R.id.btn_selector)).setSelection(pPosition + 1);
        // Lets work queued by the selection run before the next step.
        idle();
    }

    /**
     * A new user registered with subscription 2 through the form; the screen after it shows
     */
    protected static MainActivity register() {
        MainActivity activity = openRegistrationForm();
        // Valid values for every field, so only the subscription choice is left.
        fillForm(activity, "Иван", "Петров", "ivan@example.com", "380671234567");
        // Position 1 becomes spinner item 2, which is subscription 2; `RegistrationTest` checks it
        // as `dev_lic_type` 2.
        pickSubscription(activity, 1);
        click(activity, R.id.btn_next);
        // Waits for whichever screen replaces the form, which depends on the backend's paid flag.
        waitFor(() -> !(activity.getFragment() instanceof RegistartionFragment));
        return activity;
    }

    /**
     * Runs the action and checks that it ends the app: System.exit is trapped here.
     */
    protected static void assertExits(Runnable pAction) {
        // Saved so the previous manager is restored afterwards.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty permission check lets everything else run as usual while the trap is
            // installed.
            @Override
            public void checkPermission(Permission pPermission) {
            }

            @Override
            public void checkExit(int pStatus) {
                // Throwing here stops `System.exit` before the VM ends, and the exception unwinds
                // out of `pAction`.
                throw new ExitTrapped();
            }
        });
        try {
            pAction.run();
            // Reached only if the action returned without calling `System.exit`.
            fail("the app did not end");
        } catch (ExitTrapped pExit) {
            // ended
        } finally {
            // Restored in `finally`, so a different failure also leaves the old manager in place.
            System.setSecurityManager(before);
        }
    }

    /**
     * A private subtype, so only the trap's exception is caught; other `SecurityException`s still
     * propagate.
     */
    private static class ExitTrapped extends SecurityException {
    }
}
