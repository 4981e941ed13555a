/*
 * Started through start(), onStartCommand reads the active subscriptions on API 22 and later, then
 * stops itself for this start id. detect builds one SimData per SubscriptionInfo and replaces all
 * stored SIM records with them in one transaction. It then updates the SIM settings and posts an
 * IdEvent when the stored operator check fails.
 */
package com.zalvabex.mobilesafaty.mobilesafety.application.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.zalvabex.mobilesafaty.mobilesafety.entity.SimData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ESimState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM reading through SubscriptionManager (API 22+), for when the telephony data of a ready SIM
 * lacks its operator. Stores one SimData per active subscription, then stops.
 */
public class SimDetectServiceSix extends Service {
    private static final String TAG = SimDetectServiceSix.class.getSimpleName();

    public static void start(Context pContext) {
        pContext.startService(new Intent(pContext, SimDetectServiceSix.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            detect();
        }
        // Stopping with the start id leaves the service running if a newer start has been
        // delivered since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressWarnings("deprecation")
    private void detect() {
        List<SimData> sims = new ArrayList<>();
        try {
            List<SubscriptionInfo> infos = SubscriptionManager.from(this).getActiveSubscriptionInfoList();
            // A null list yields an empty one, which still replaces every stored SIM record.
            for (int i = 0; infos != null && i < infos.size(); i++) {
                SubscriptionInfo info = infos.get(i);
                SimData sim = new SimData();
                sim.setSlot(info.getSimSlotIndex());
                sim.setState(ESimState.SIM_STATE_READY);
                // On Android 10 and later, MCC and MNC come as strings. Before that they come as
                // ints, padded to 3 and 2 digits: MCC 250 with MNC 1 gives "25001". A three-digit
                // MNC is not truncated.
                sim.setSimOperator(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? info.getMccString() + info.getMncString()
                        : String.format("%03d%02d", info.getMcc(), info.getMnc()));
                sim.setSimOperatorName(String.valueOf(info.getCarrierName()));
                sim.setSimSerialNumber(info.getIccId());
                sim.setSimCountryIso(info.getCountryIso());
                sim.setMsisdn(info.getNumber());
                sim.setInfo(info.toString());
                sims.add(sim);
            }
        } catch (SecurityException pE) {
            log.et(TAG, pE);
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            SimDataHelper simDataHelper = new SimDataHelper(realm);
            simDataHelper.replaceAllWithTransaction(sims);
            Settings.get().setIsHaveSim(true);
            // The count stored is the number of active subscriptions read, which is 0 when none
            // were found.
            Settings.get().setSimCountSlots(sims.size());
            if (!simDataHelper.checkOperator()) {
                Events.post(new IdEvent(7));
            }
        } finally {
            realm.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
