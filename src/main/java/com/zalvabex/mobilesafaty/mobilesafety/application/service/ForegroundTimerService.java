/*
 * Runs as a foreground service started through pushNext. Each start command calls schedule, which
 * posts mFix on the main-thread handler after the current location interval. mFix asks for one
 * fix, and the listener stores it, triggers a send and schedules the next one, so the loop
 * continues while the current subscription allows location. Separately, a screen-on receiver
 * registered in onCreate calls showSticker. mScheduled is the shared flag that lets non-forced
 * starts leave a pending fix alone.
 */
package com.zalvabex.mobilesafaty.mobilesafety.application.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.application.notification.NotificationHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.LocationEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.location.LocationsSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.LockActivitySticker;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

/**
 * Location reporting and the e-sticker. While the current subscription allows location, a fix is
 * taken every Settings.getLocationIntervalCurrent(), stored and sent (LocationsSyncRequest). When
 * the screen turns on and the e-sticker is allowed and its interval has passed, the sticker opens
 * over the keyguard.
 */
public class ForegroundTimerService extends Service {
    private static final String TAG = ForegroundTimerService.class.getSimpleName();
    /**
     * Intent extra that carries pIsForce from pushNext to onStartCommand.
     */
    private static final String B_FORCE = "B_FORCE";
    private static final int NOTIFICATION_ID = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks can find and cancel the pending post.
     */
    private final Runnable mFix = this::requestLocation;
    /**
     * True from the post of mFix until it runs, or until schedule cancels it.
     */
    private boolean mScheduled;

    private final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSticker();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location pLocation) {
            Realm realm = Realm.getDefaultInstance();
            try {
                new LocationEntityHelper(realm).addWithTransaction(pLocation);
            } finally {
                realm.close();
            }
            LocationsSyncRequest.send(LocationsSyncRequest.EType.TIMER);
            // The reschedule is forced, so the next fix is timed from this one's arrival. schedule
            // also stops the loop if the subscription no longer allows location.
            schedule(true);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Schedules the next location fix (starting the service when it is not running). With
     * pIsForce false a fix already scheduled keeps its time.
     */
    public static void pushNext(Context pContext, boolean pIsForce) {
        ContextCompat.startForegroundService(pContext,
                new Intent(pContext, ForegroundTimerService.class).putExtra(B_FORCE, pIsForce));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The platform requires startForeground soon after startForegroundService, so it is called
        // at creation, before any start command is handled.
        startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, getString(R.string.service_notification)));
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart of the service. It and a missing extra both
        // count as forced, so a fresh schedule is made. START_STICKY asks the system for that
        // restart.
        schedule(intent == null || intent.getBooleanExtra(B_FORCE, true));
        return START_STICKY;
    }

    /**
     * Nothing is scheduled, and a scheduled fix is dropped, while location is not allowed.
     */
    private void schedule(boolean pIsForce) {
        SubscriptionEntity subscription = SubscriptionEntityHelper.getCurrentLocal();
        if (subscription == null || !subscription.isAllowDeviceLocation()) {
            mHandler.removeCallbacks(mFix);
            mScheduled = false;
            return;
        }
        // Example: App.onCreate calls pushNext(false) on each app start. If a fix is already
        // pending, it keeps its time instead of being pushed back by another full interval.
        if (mScheduled && !pIsForce) {
            return;
        }
        mHandler.removeCallbacks(mFix);
        mHandler.postDelayed(mFix, Settings.get().getLocationIntervalCurrent());
        mScheduled = true;
    }

    @SuppressWarnings("deprecation")
    private void requestLocation() {
        // Cleared as soon as the post runs, so while a fix is awaited a non-forced push schedules
        // a new one; the forced schedule on arrival then replaces it.
        mScheduled = false;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException pE) {
            log.et(TAG, pE);
            // A missing permission or an unusable provider does not end the loop; the next attempt
            // comes one full interval later.
            schedule(true);
        }
    }

    private void showSticker() {
        SubscriptionEntity subscription = SubscriptionEntityHelper.getCurrentLocal();
        Settings settings = Settings.get();
        long interval = settings.getStickerIntervalSec();
        // The interval is in seconds and the difference in milliseconds. Example: an interval of
        // 3600 needs at least 3,600,000 ms since the last show. An interval of 0 or less disables
        // the sticker.
        if (subscription != null && subscription.isAllowEsticker() && interval > 0
                && settings.getStickerDiffTime() >= interval * 1000) {
            startActivity(new Intent(this, LockActivitySticker.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settings.setStickerTime();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOnReceiver);
        // Cancels the pending fix and any outstanding single update, so that no callback reaches
        // the destroyed service.
        mHandler.removeCallbacks(mFix);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
