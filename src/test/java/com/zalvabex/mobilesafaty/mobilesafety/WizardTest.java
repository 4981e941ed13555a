package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.zalvabex.mobilesafaty.mobilesafety.dialogs.InputSimDialog;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.RegistartionFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegLicenseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegPolicyFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.welcome.WelcomeFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import backend.BackendServer;

import org.junit.Test;

/**
 * Start, welcome, licence and policy screens, and the registration wizard
 */
public class WizardTest extends AppTestCase {

    @Test
    public void freshInstallWelcomesAndPolicyBackReturnsToWelcome() {
        MainActivity activity = startMain();
        assertTrue(activity.getFragment() instanceof WelcomeFragment);

        click(activity, R.id.btn_policy);
        assertTrue(activity.getFragment() instanceof RegPolicyFragment);
        click(activity, R.id.btn_back);
        assertTrue(activity.getFragment() instanceof WelcomeFragment);

        click(activity, R.id.btn_policy);
        activity.onBackPressed();
        assertTrue(activity.getFragment() instanceof WelcomeFragment);
        assertFalse(activity.isFinishing());

        click(activity, R.id.btn_next);
        assertTrue(activity.getFragment() instanceof RegLicenseFragment);
    }

    @Test
    public void licenceNextWaitsForTheBoxAndTheChoiceIsKept() {
        MainActivity activity = startMain();
        click(activity, R.id.btn_next);
        assertFalse(view(activity, R.id.btn_next).isEnabled());
        ((CheckBox) view(activity, R.id.cb_license)).setChecked(true);
        assertTrue(view(activity, R.id.btn_next).isEnabled());

        MainActivity again = startMain();
        click(again, R.id.btn_next);
        assertTrue(((CheckBox) view(again, R.id.cb_license)).isChecked());
        assertTrue(view(again, R.id.btn_next).isEnabled());
    }

    @Test
    public void wizardRunsEachStepThenOpensTheRegistrationForm() {
        grantAll();
        insertSim("25501", MSISDN);
        MainActivity activity = startMain();
        click(activity, R.id.btn_next);
        ((CheckBox) view(activity, R.id.cb_license)).setChecked(true);
        click(activity, R.id.btn_next);

        InputSimDialog sims = dialog(activity, InputSimDialog.class);
        assertNotNull(sims);
        dialogView(sims, R.id.btn_apply).performClick();
        waitFor(() -> activity.getFragment() instanceof RegistartionFragment);

        assertEquals(MSISDN, Settings.get().getPhoneNumber());
        assertEquals(BackendServer.uuidOf(MSISDN), Settings.get().getUniqueId());
    }
}
