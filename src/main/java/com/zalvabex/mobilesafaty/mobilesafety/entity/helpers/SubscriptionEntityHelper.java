package com.zalvabex.mobilesafaty.mobilesafety.entity.helpers;

import android.util.Pair;

import com.zalvabex.mobilesafaty.mobilesafety.entity.LangValueEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscriptions the server offers (getSubscriptions), stored by id.
 */
public class SubscriptionEntityHelper {
    private static final String DEFAULT_LANG = "ru";

    private final Realm mRealm;

    public SubscriptionEntityHelper(Realm pRealm) {
        mRealm = pRealm;
    }

    /**
     * The subscription of the current license type, or null
     */
    public static SubscriptionEntity getCurrentLocal() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return new SubscriptionEntityHelper(realm).getEntityById(Settings.get().getLicenseType());
        } finally {
            realm.close();
        }
    }

    public SubscriptionEntity getEntityById(long pId) {
        return mRealm.where(SubscriptionEntity.class).equalTo("id", pId).findFirst();
    }

    /**
     * Active subscriptions by id: name and cost in the device language.
     */
    public TreeMap<Long, Pair<String, String>> getSubscriptionLocal() {
        TreeMap<Long, Pair<String, String>> map = new TreeMap<>();
        for (SubscriptionEntity entity : mRealm.where(SubscriptionEntity.class).equalTo("isActive", true).findAll()) {
            LangValueEntity lang = getLang(entity);
            map.put(entity.getId(), new Pair<>(lang.getValue(), lang.getCost()));
        }
        return map;
    }

    /**
     * The text in the device language, else in Russian, else the first one.
     */
    public LangValueEntity getLang(SubscriptionEntity pEntity) {
        LangValueEntity found = null;
        for (LangValueEntity value : pEntity.getValues()) {
            if (value.getLang().equals(Locale.getDefault().getLanguage())) {
                return value;
            }
            if (found == null || value.getLang().equals(DEFAULT_LANG)) {
                found = value;
            }
        }
        if (found == null) {
            found = new LangValueEntity();
            found.setValue("");
            found.setCost("");
        }
        return found;
    }

    /**
     * Stores the server's list; a stored subscription with the same id is replaced.
     */
    public void createOrUpdateListWithTransaction(JSONArray pArray) throws JSONException {
        final List<SubscriptionEntity> list = new ArrayList<>();
        for (int i = 0; i < pArray.length(); i++) {
            JSONObject jo = pArray.getJSONObject(i);
            SubscriptionEntity entity = new SubscriptionEntity();
            entity.setId(jo.getLong("id"));
            entity.setActive(jo.optBoolean("is_active"));
            entity.setShortNumber(jo.optString("short_number"));
            entity.setActivationCode(jo.optString("activation_code"));
            entity.setAllowEsticker(jo.optBoolean("allow_esticker"));
            entity.setAllowDeviceLock(jo.optBoolean("allow_device_lock"));
            entity.setAllowDeviceScreenshot(jo.optBoolean("allow_device_screenshot"));
            entity.setAllowDeviceLocation(jo.optBoolean("allow_device_location"));
            entity.setAllowDeviceIpAddress(jo.optBoolean("allow_device_ip_address"));
            RealmList<LangValueEntity> values = new RealmList<>();
            JSONArray ja = jo.optJSONArray("values");
            for (int j = 0; ja != null && j < ja.length(); j++) {
                LangValueEntity value = new LangValueEntity();
                value.setLang(ja.getJSONObject(j).optString("lang"));
                value.setValue(ja.getJSONObject(j).optString("value"));
                value.setCost(ja.getJSONObject(j).optString("cost"));
                values.add(value);
            }
            entity.setValues(values);
            list.add(entity);
        }
        mRealm.executeTransaction(realm -> {
            for (SubscriptionEntity entity : list) {
                realm.copyToRealmOrUpdate(entity);
            }
        });
    }
}
