package com.zalvabex.mobilesafaty.mobilesafety.notify;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Posts from any thread are delivered on the main thread.
 */
public final class Events {

    private static Bus sBus = new Bus(ThreadEnforcer.ANY);

    private Events() {
    }

    public static void register(Object pSubscriber) {
        sBus.register(pSubscriber);
    }

    public static void unregister(Object pSubscriber) {
        sBus.unregister(pSubscriber);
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
