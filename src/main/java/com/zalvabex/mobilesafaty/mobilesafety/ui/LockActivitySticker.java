/*
 * Shows the sticker screen as a transparent window above the keyguard and decides when that screen
 * may close. onCreate sets the window flags, hosts a LockScreenFragmentSticker, subscribes to the
 * event bus and starts a HomeWatcher; onDestroy undoes the bus registration and stops the watcher.
 * Back and Home close the screen only while Settings.get().isLocked() is false. IdEvents with ids
 * 5 or 21 finish it, and id 20 brings its task to the front while locked. The static flags
 * sCreated and sResumed let other code ask about its lifecycle state without holding the instance.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.application.recievers.HomeWatcher;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen.LockScreenFragmentSticker;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;
import com.squareup.otto.Subscribe;

public class LockActivitySticker extends BaseActivity implements HomeWatcher.OnHomePressedListener {

    private LockScreenFragmentSticker mFragment;
    private static final String TAG = LockActivitySticker.class.getSimpleName();
    /**
     * True from onResume until onPause, so it reports whether this screen is currently in the
     * foreground.
     */
    public static boolean sResumed = false;
    /**
     * Volatile, so a read through isCreated from another thread sees the value set in onCreate and
     * cleared in onDestroy.
     */
    private static volatile boolean sCreated = false;
    public static boolean isCreated(){
        return sCreated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCreated = true;
        log.dt(TAG, "onCreate");
        Events.register(this);
        // These flags let the window turn the screen on and appear above the keyguard, so the
        // sticker can be seen on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // The transparent format and background let whatever lies under the activity show through
        // around the fragment's views.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_lock);
        mFragment = LockScreenFragmentSticker.newInstance(getSupportFragmentManager());
        addFragment(mFragment);
        // Home presses arrive through onHomePressed; the watcher started here is stopped and
        // released in onDestroy.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
    }

    public interface OnActivityResult {
        void onActivityResultOriginal(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the current fragment only if it implements OnActivityResult; the
        // instanceof test alone would also reject null.
        if (getFragment() != null && getFragment() instanceof LockActivitySticker.OnActivityResult) {
            ((LockActivitySticker.OnActivityResult) getFragment()).onActivityResultOriginal(requestCode, resultCode, data);
        }
    }


    /**
     * Does nothing unless the device is locked; MOVE_TASK_WITH_HOME brings this task forward with
     * the home activity placed behind it.
     */
    private void moveToFront() {
        if (Settings.get().isLocked()) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        log.dt(TAG, "onResume");
        sResumed = true;
        if(Settings.get().isLocked())
        finish();
    }

    @Override
    protected void onPause() {
        sResumed = false;
        log.dt(TAG, "onPause");
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // While locked, Back is swallowed: super.onBackPressed is never called, so the screen
        // stays up.
        if(!Settings.get().isLocked())
        finish();
    }

    @Subscribe
    public void OnIdEvent(IdEvent pIdEvent) {
        // Ids 5 and 21 each close the screen whatever the lock state; id 20 only brings the task
        // forward, and only when locked. Null events are ignored.
        if (pIdEvent != null && 5 == pIdEvent.id) {
            finish();
        }
        if (pIdEvent != null && 21 == pIdEvent.id) {
            finish();
        }
        if (pIdEvent != null && 20 == pIdEvent.id) {
            moveToFront();
        }
    }

    private HomeWatcher mHomeWatcher;

    @Override
    public void onHomePressed() {
        if(!Settings.get().isLocked())
        finish();
    }

    @Override
    public void onHomeLongPressed() {

    }

    @Override
    protected void onDestroy() {
        log.dt(TAG, "onDestroy");
        Events.unregister(this);
        // The watcher has existed since onCreate, so it is stopped here before the reference is
        // dropped.
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
        // Cleared before super.onDestroy, so isCreated reports false once teardown begins.
        sCreated = false;
        super.onDestroy();
    }

}
