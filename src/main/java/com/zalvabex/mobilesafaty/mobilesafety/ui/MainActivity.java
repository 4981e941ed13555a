package com.zalvabex.mobilesafaty.mobilesafety.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen.LockScreenFragmentLock;
import com.zalvabex.mobilesafaty.mobilesafety.ui.sticker.StickerFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.thanks.ThanksFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.welcome.WelcomeFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

/**
 * The app's screen: every step is a fragment in main_frame. Activity results and the back key go
 * to the current fragment when it takes them.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            showStartScreen();
        } else {
            setFragment(getSupportFragmentManager().findFragmentById(R.id.main_frame));
        }
    }

    /**
     * The screen the state asks for: the lock screen while locked, the welcome screen without a
     * unique id, else the info screen once activated and the activation screen before.
     */
    public void showStartScreen() {
        Settings settings = Settings.get();
        FragmentManager manager = getSupportFragmentManager();
        if (settings.isLocked()) {
            replaceFragment(LockScreenFragmentLock.newInstance(manager));
        } else if (!settings.isUniqueId()) {
            replaceFragment(WelcomeFragment.newInstance(manager));
        } else if (settings.getActivationState() == EActivationState.ACTIVATED) {
            replaceFragment(StickerFragment.newInstance(manager));
        } else {
            replaceFragment(ThanksFragment.newInstance(manager));
        }
    }

    public void goWelcome() {
        replaceFragment(WelcomeFragment.newInstance(getSupportFragmentManager()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getFragment() instanceof OnActivityResult) {
            ((OnActivityResult) getFragment()).onActivityResultOriginal(requestCode, resultCode, data);
        }
    }

    /**
     * A fragment that takes the back key returns false to keep the activity open.
     */
    @Override
    public void onBackPressed() {
        if (getFragment() instanceof OnBackPressed && !((OnBackPressed) getFragment()).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public interface OnActivityResult {
        void onActivityResultOriginal(int requestCode, int resultCode, Intent data);
    }

    public interface OnBackPressed {
        /**
         * @return true to let the activity handle the key as well
         */
        boolean onBackPressed();
    }
}
