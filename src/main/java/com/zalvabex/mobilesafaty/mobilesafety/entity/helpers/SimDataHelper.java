package com.zalvabex.mobilesafaty.mobilesafety.entity.helpers;

import android.text.TextUtils;
import android.util.Pair;

import com.kirianov.multisim.Slot;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SimData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ESimState;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's SIMs as the detectors stored them, one SimData per slot. A SIM counts as present
 * when its slot is ready.
 */
public class SimDataHelper {
    private final Realm mRealm;

    public SimDataHelper(Realm pRealm) {
        mRealm = pRealm;
    }

    public RealmResults<SimData> findAll() {
        return mRealm.where(SimData.class).findAll();
    }

    /**
     * Present SIMs of the supported operator (C.OPERATOR_CODE)
     */
    public List<SimData> getOperatorSims() {
        List<SimData> sims = new ArrayList<>();
        for (SimData sim : getPresentSims()) {
            if (Arrays.asList(C.OPERATOR_CODE).contains(sim.getSimOperator())) {
                sims.add(sim);
            }
        }
        return sims;
    }

    /**
     * Present SIMs of the supported operator or of an operator not known
     */
    public int getOperatorSimCountUnknown() {
        int count = getOperatorSims().size();
        for (SimData sim : getPresentSims()) {
            if (TextUtils.isEmpty(sim.getSimOperator())) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the count of present SIMs, and those of them whose number is known
     */
    public Pair<Integer, List<SimData>> getAllSimsLocalFilterMSISDN() {
        List<SimData> present = getPresentSims();
        List<SimData> withNumber = new ArrayList<>();
        for (SimData sim : present) {
            if (!TextUtils.isEmpty(sim.getMsisdn())) {
                withNumber.add(sim);
            }
        }
        return new Pair<>(present.size(), withNumber);
    }

    /**
     * Takes each stored slot's state from the slot of the same index.
     */
    public void updateSimStateAsync(final List<Slot> pSlots) {
        mRealm.executeTransaction(realm -> {
            for (SimData sim : findAll()) {
                if (sim.getSlot() < pSlots.size() && pSlots.get(sim.getSlot()) != null) {
                    sim.setSimState(pSlots.get(sim.getSlot()).getSimState());
                }
            }
        });
    }

    /**
     * True when a SIM of the supported operator, or of an unknown one, is present
     */
    public boolean checkOperator() {
        return getOperatorSimCountUnknown() > 0;
    }

    /**
     * Stores these SIMs in place of the stored ones.
     */
    public void replaceAllWithTransaction(final List<SimData> pSims) {
        mRealm.executeTransaction(realm -> {
            realm.delete(SimData.class);
            for (SimData sim : pSims) {
                realm.copyToRealm(sim);
            }
        });
    }

    private List<SimData> getPresentSims() {
        return mRealm.where(SimData.class).equalTo("simState", ESimState.SIM_STATE_READY.ordinal()).findAll();
    }
}
