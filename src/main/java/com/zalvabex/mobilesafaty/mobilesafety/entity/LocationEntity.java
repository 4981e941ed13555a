/*
 * Stores one device location fix as a Realm object, together with its capture time, network
 * addresses, provider, accuracy, last lock time and sync state, and serializes it for sending.
 * getJson builds either a JSON object string for network requests or a compact pipe-separated line
 * for SMS. Both forms carry how long ago the device was last locked. The caller's
 * LocationsSyncRequest.EType supplies the source: a numeric id in the SMS line and a source string
 * in the JSON.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import android.annotation.SuppressLint;

import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.LocationEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.location.LocationsSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class LocationEntity extends RealmObject {

    /**
     * Realm primary key, so two fixes cannot share an id in the same table; it is also sent as
     * loc_id.
     */
    @PrimaryKey
    private long id;
    /**
     * Fix time in epoch milliseconds: the JSON path formats it with new Date(dt), and the SMS path
     * divides it by 1000 to send seconds.
     */
    private long dt;
    private double lat;
    private double lng;
    private String mac;
    private String ip;
    private long lockTime;  // time of the last lock, used for time_diff
    private int syncState;
    @Ignore
    private String json;
    private int type;
    private float accuracy;
    private String source;

    public LocationEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(final long pId) {
        id = pId;
    }


    public int getType() {
        return type;
    }

    public void setType(int pType) {
        this.type = pType;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(final long pDt) {
        dt = pDt;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(final double pLat) {
        lat = pLat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(final double pLng) {
        lng = pLng;
    }

    public String getMac() {
        return mac;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(final String pIp) {
        ip = pIp;
    }

    public void setMac(final String pMac) {
        mac = pMac;
    }

    public long getLockTime() {
        return lockTime;
    }

    public void setLockTime(final long pLockTime) {
        lockTime = pLockTime;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(final int pSyncState) {
        syncState = pSyncState;
    }

    /**
     * Convenience overload that never adds the uuid key.
     */
    public String getJson(final LocationsSyncRequest.EType pSource, final boolean isSms) {
        return getJson(false, pSource, isSms);
    }


    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(final float pAccuracy) {
        accuracy = pAccuracy;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String pSource) {
        this.source = pSource;
    }



    /**
     * convert location entity to a json object string, or to a pipe separated string for sms
     *
     * @param pSource   location source {@link LocationsSyncRequest.EType}
     * @param isWithUid flag for add uuid
     * @param isSms  is sms command
     * @return location string, or null on error
     */
    public String getJson(final boolean isWithUid, final LocationsSyncRequest.EType pSource, final boolean isSms) {
        String result = null;
        try {
            long timediff = 0;

            // A lockTime of 0 means no lock was recorded, so the difference stays 0. Math.max
            // clamps to 0 when lockTime lies after the current clock.
            if (lockTime != 0) {
                timediff = Math.max(0, System.currentTimeMillis() - lockTime);
            }

            // Integer division truncates to whole minutes, for example 150000 ms gives 2. Only the
            // SMS line uses minutes; JSON time_diff stays in milliseconds.
            long timediffMin = timediff / (1000 * 60);

            if (isSms) {
                // Turns the stored provider string into the numeric id used in the SMS line.
                int providerId = LocationEntityHelper.EProvider.getIdByProvider(source);
                // Field order is lat|lng|seconds|source id|provider id|accuracy|minutes. For
                // example, lat 55.75, lng 37.61, dt 1700000000123, accuracy 12.7 and a 150000 ms
                // lock difference give "55.75|37.61|1700000000|<source>|<provider>|12|2". The
                // (int) cast drops the fraction of the accuracy, and any comma in the coordinate
                // text becomes a dot.
                result = String.format("%s|%s|%d|%d|%d|%s|%d",
                        String.valueOf(lat).replaceAll(",", "."),
                        String.valueOf(lng).replaceAll(",", "."),
                        (int) (dt / 1000L),
                        pSource.getId(),
                        providerId,
                        String.valueOf((int) accuracy),
                        timediffMin
                );
            } else {
                // A new formatter is built on each call; it is set to UTC so loc_time does not
                // depend on the device time zone.
                @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                JSONObject jo = new JSONObject();

                jo.put("loc_time", sdf.format(new Date(dt)));
                jo.put("loc_id", id);
                jo.put("lat", lat);
                jo.put("lon", lng);
                jo.put("provider", source);
                jo.put("accuracy", accuracy);
                jo.put("source", pSource.getSource());
                jo.put("time_diff", timediff);
                jo.put("mac_address", mac);
                jo.put("ip_address", ip);

                // The uuid key is present only when the caller asks for it.
                if (isWithUid) {
                    jo.put("uuid", Settings.get().getUniqueId());
                }

                result = jo.toString();
            }
        } catch (Exception e) {
            // Any failure, including one thrown while building the SMS line, is logged, and the
            // method returns null, so callers must handle a null result.
            log.e(LocationEntity.class.getSimpleName(), e);
        }
        return result;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
