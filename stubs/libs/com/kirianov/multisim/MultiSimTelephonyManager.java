// Stand-in for the multisim library's MultiSimTelephonyManager: reads every SIM slot from
// Android's own TelephonyManager / SubscriptionManager. The given receiver (if any) is called on
// the main looper once the slots are read, and again on each SIM state change broadcast.
package com.kirianov.multisim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSimTelephonyManager {

    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mSimStateReceiver;
    private List<Slot> mSlots = new ArrayList<>();

    public MultiSimTelephonyManager(Context pContext, BroadcastReceiver pReceiver) {
        Context app = pContext.getApplicationContext();
        mContext = app != null ? app : pContext;
        mReceiver = pReceiver;
        update();
        if (mReceiver == null) {
            return;
        }
        mSimStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                // The sticky state delivered on registering is covered by the posted first call.
                if (isInitialStickyBroadcast() || mSimStateReceiver == null) {
                    return;
                }
                update();
                mReceiver.onReceive(mContext, pIntent);
            }
        };
        mContext.registerReceiver(mSimStateReceiver, new IntentFilter(ACTION_SIM_STATE_CHANGED));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReceiver.onReceive(mContext, new Intent(ACTION_SIM_STATE_CHANGED));
            }
        });
    }

    /** Re-reads all slots. */
    public void update() {
        List<Slot> slots = new ArrayList<>();
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int count = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                count = Math.max(1, manager.getPhoneCount());
            }
            for (int i = 0; i < count; i++) {
                slots.add(readSlot(manager, i));
            }
        }
        mSlots = slots;
    }

    public int sizeSlots() {
        return mSlots.size();
    }

    /** The slot at pIndex, or null when out of range. */
    public Slot getSlot(int pIndex) {
        return pIndex >= 0 && pIndex < mSlots.size() ? mSlots.get(pIndex) : null;
    }

    public List<Slot> getSlots() {
        return new ArrayList<>(mSlots);
    }

    /** Stops listening for SIM changes and drops a pending first call. Safe to call twice. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        BroadcastReceiver receiver = mSimStateReceiver;
        mSimStateReceiver = null;
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException pE) {
                // not registered
            }
        }
    }

    private Slot readSlot(final TelephonyManager pManager, final int pIndex) {
        SubscriptionInfo info = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                info = SubscriptionManager.from(mContext).getActiveSubscriptionInfoForSimSlotIndex(pIndex);
            } catch (RuntimeException pE) {
                info = null;
            }
        }
        TelephonyManager manager = null;
        if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager = pManager.createForSubscriptionId(info.getSubscriptionId());
        } else if (pIndex == 0) {
            manager = pManager;
        }

        Slot slot = new Slot();
        if (manager != null) {
            final TelephonyManager m = manager;
            slot.mSimState = m.getSimState();
            slot.mSimOperator = read(m::getSimOperator);
            slot.mSimOperatorName = read(m::getSimOperatorName);
            slot.mSimSerialNumber = read(m::getSimSerialNumber);
            slot.mImsi = read(m::getSubscriberId);
            slot.mImei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? read(() -> m.getImei(pIndex)) : read(m::getDeviceId);
            slot.mSimCountryIso = read(m::getSimCountryIso);
            slot.mNumber = read(m::getLine1Number);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            slot.mSimState = pManager.getSimState(pIndex);
        }

        if (info != null) {
            final SubscriptionInfo i = info;
            if (slot.mSimState == TelephonyManager.SIM_STATE_UNKNOWN) {
                slot.mSimState = TelephonyManager.SIM_STATE_READY;
            }
            if (TextUtils.isEmpty(slot.mNumber)) {
                slot.mNumber = read(i::getNumber);
            }
            if (TextUtils.isEmpty(slot.mSimSerialNumber)) {
                slot.mSimSerialNumber = read(i::getIccId);
            }
            if (TextUtils.isEmpty(slot.mSimOperator)) {
                slot.mSimOperator = read(() -> operator(i));
            }
            if (TextUtils.isEmpty(slot.mSimOperatorName)) {
                slot.mSimOperatorName = read(() -> i.getCarrierName() == null ? null : i.getCarrierName().toString());
            }
            if (TextUtils.isEmpty(slot.mSimCountryIso)) {
                slot.mSimCountryIso = read(i::getCountryIso);
            }
        }
        return slot;
    }

    /** MCC + MNC of a subscription, or null when unknown. */
    private static String operator(SubscriptionInfo pInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mcc = pInfo.getMccString();
            String mnc = pInfo.getMncString();
            return mcc == null || mnc == null ? null : mcc + mnc;
        }
        if (pInfo.getMcc() <= 0) {
            return null;
        }
        return String.format("%03d%02d", pInfo.getMcc(), pInfo.getMnc());
    }

    private interface Reader {
        String read();
    }

    /** A privileged or unsupported read gives null instead of throwing. */
    private static String read(Reader pReader) {
        try {
            return pReader.read();
        } catch (RuntimeException pE) {
            return null;
        }
    }
}
