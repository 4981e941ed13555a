package com.zalvabex.mobilesafaty.mobilesafety;

import android.app.Application;
import android.content.Context;

import com.logentries.logger.AndroidLogger;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.subscriptions.SyncSubsriptionsRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.FileLog;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.SimDetector;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    private static App sApp;
    private static AndroidLogger sLogDebug;

    public static Context getContext() {
        return sApp;
    }

    public static App getApp() {
        return sApp;
    }

    /**
     * Remote log, null unless C.LOGENTRIES_ENABLED
     */
    public static AndroidLogger getLogDebugStatic() {
        return sLogDebug;
    }

    /**
     * Analytics are not part of this build: the event is only logged.
     */
    public static void googleAnalyticStatic(EGoogleEvent pEvent, boolean pIsAction) {
        log.dt(TAG, "Analytics event %s (action: %b)", pEvent.name(), pIsAction);
    }

    /**
     * Install attribution is not part of this build: the event is only logged.
     */
    public void appsFlyerSubscriptionEvent(String pEvent, long pSubscriptionId, String pName) {
        log.dt(TAG, "Subscription event %s: %d %s", pEvent, pSubscriptionId, pName);
    }

    /**
     * Sets up the store, reads the SIMs, fetches the subscriptions (the registration form lists
     * them) through the task runner, and keeps location reporting and the e-sticker going once
     * the subscription is activated.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        Realm.init(this);
        if (C.LOGENTRIES_ENABLED) {
            sLogDebug = new AndroidLogger(this, C.LOGENTRIES_TOKEN);
            FileLog.init(this);
        }
        new SimDetector(this);
        SyncSubsriptionsRequest.get();
        if (Settings.get().getActivationState() == EActivationState.ACTIVATED) {
            ForegroundTimerService.pushNext(this, false);
        }
    }
}
