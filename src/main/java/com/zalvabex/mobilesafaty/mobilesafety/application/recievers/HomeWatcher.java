/*
 * Wraps a broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS and maps its "reason" extra onto the
 * listener's two callbacks. The calls must come in order. setOnHomePressedListener creates the
 * receiver, startWatch registers it, and stopWatch unregisters it and drops it. startWatch called
 * before a listener is set does nothing.
 */
package com.zalvabex.mobilesafaty.mobilesafety.application.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener about presses of the home key (and its long press, the recent apps), which
 * the system announces by closing its dialogs.
 */
public class HomeWatcher {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context pContext) {
        mContext = pContext;
    }

    public void setOnHomePressedListener(OnHomePressedListener pListener) {
        mListener = pListener;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                // Broadcasts with no reason, or with a reason other than the two constants, are
                // ignored.
                if (mListener == null || reason == null) {
                    return;
                }
                if (REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the receiver makes a second stopWatch a no-op, because unregistering twice
            // throws. After a stop, setOnHomePressedListener must be called again before
            // startWatch can register anything.
            mReceiver = null;
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
