package com.zalvabex.mobilesafaty.mobilesafety.notify;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

/**
 * The app's one event bus. Posts from any thread are delivered on the main thread.
 */
public final class Events {
    private static final String TAG = Events.class.getSimpleName();

    private static Bus sBus = new Bus(ThreadEnforcer.ANY);

    private Events() {
    }

    /**
     * Registering a subscriber again, or unregistering one that is not registered, changes
     * nothing: screens register in onCreate and again in onResume.
     */
    public static void register(Object pSubscriber) {
        try {
            sBus.register(pSubscriber);
        } catch (IllegalArgumentException pE) {
            log.wt(TAG, pE);
        }
    }

    public static void unregister(Object pSubscriber) {
        try {
            sBus.unregister(pSubscriber);
        } catch (IllegalArgumentException pE) {
            log.wt(TAG, pE);
        }
    }

    public static void post(final Object pEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sBus.post(pEvent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sBus.post(pEvent);
                }
            });
        }
    }
}
