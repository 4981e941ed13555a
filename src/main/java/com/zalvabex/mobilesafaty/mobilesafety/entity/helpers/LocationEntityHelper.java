/*
 * Works on a Realm supplied by the caller, who also closes it. It stores fixes, queries the unsent
 * ones and marks them sent, and the two writes each run in their own transaction. EProvider maps
 * provider names to the numbers the server uses.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity.helpers;

import android.location.Location;
import android.location.LocationManager;

import com.zalvabex.mobilesafaty.mobilesafety.entity.LocationEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SyncState;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Stored location fixes: NEW until LocationsSyncRequest has sent them, SENDED after.
 */
public class LocationEntityHelper {
    private final Realm mRealm;

    public LocationEntityHelper(Realm pRealm) {
        mRealm = pRealm;
    }

    /**
     * Stores a fix as NEW, with the time of the last lock.
     */
    public LocationEntity addWithTransaction(Location pLocation) {
        // The new id is one more than the largest stored id, or 1 for an empty table; ids 3 and 7
        // give 8. The scan grows with the number of stored fixes.
        long id = 1;
        for (LocationEntity entity : mRealm.where(LocationEntity.class).findAll()) {
            id = Math.max(id, entity.getId() + 1);
        }
        final LocationEntity entity = new LocationEntity();
        entity.setId(id);
        entity.setDt(pLocation.getTime());
        entity.setLat(pLocation.getLatitude());
        entity.setLng(pLocation.getLongitude());
        entity.setAccuracy(pLocation.getAccuracy());
        entity.setSource(pLocation.getProvider());
        // A lock time is attached only while the device is locked; otherwise it is 0.
        entity.setLockTime(Settings.get().isLocked() ? Settings.get().getLastLockTime() : 0);
        entity.setMac(Settings.get().getMac());
        entity.setSyncState(SyncState.NEW.ordinal());
        // copyToRealm stores a managed copy. The returned entity is still the unmanaged object, so
        // later changes to it do not reach the store.
        mRealm.executeTransaction(realm -> realm.copyToRealm(entity));
        return entity;
    }

    public RealmResults<LocationEntity> getNew() {
        return mRealm.where(LocationEntity.class).equalTo("syncState", SyncState.NEW.ordinal()).findAll();
    }

    /**
     * The entities must be managed objects of this Realm, such as those from getNew, for the state
     * change to be saved.
     */
    public void setSendedWithTransaction(final List<LocationEntity> pEntities) {
        mRealm.executeTransaction(realm -> {
            for (LocationEntity entity : pEntities) {
                entity.setSyncState(SyncState.SENDED.ordinal());
            }
        });
    }

    /**
     * Location providers as the server numbers them
     */
    public enum EProvider {
        GPS(LocationManager.GPS_PROVIDER, 1),
        NETWORK(LocationManager.NETWORK_PROVIDER, 2),
        PASSIVE(LocationManager.PASSIVE_PROVIDER, 3);

        private final String mProvider;
        private final int mId;

        EProvider(String pProvider, int pId) {
            mProvider = pProvider;
            mId = pId;
        }

        /**
         * 0 for an unknown or missing provider
         */
        public static int getIdByProvider(String pProvider) {
            for (EProvider provider : values()) {
                // Comparing from the constant's side means a null provider matches nothing and
                // gives 0 rather than throwing.
                if (provider.mProvider.equals(pProvider)) {
                    return provider.mId;
                }
            }
            return 0;
        }
    }
}
