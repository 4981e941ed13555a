package com.zalvabex.mobilesafaty.mobilesafety.request.location;

import com.zalvabex.mobilesafaty.mobilesafety.entity.LocationEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.LocationEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued task that posts the location fixes not sent yet to locations and marks them sent. The
 * task's parameter is the id of the EType that took them.
 */
public class LocationsSyncRequest extends SyncBaseRequest {

    /**
     * The fixes in the body, marked sent once the server has them
     */
    private List<LocationEntity> mSending = new ArrayList<>();

    public static void send(EType pType) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(LocationsSyncRequest.class,
                    String.valueOf(pType.getId()), true);
        } finally {
            realm.close();
        }
    }

    public LocationsSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "locations", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return !new LocationEntityHelper(pRealm).getNew().isEmpty();
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException {
        EType type = EType.getById(Integer.parseInt(pIdParams));
        mSending = new LocationEntityHelper(pRealm).getNew();
        JSONArray locations = new JSONArray();
        for (LocationEntity entity : mSending) {
            locations.put(new JSONObject(entity.getJson(type, false)));
        }
        return new JSONObject().put("locations", locations);
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        new LocationEntityHelper(pRealm).setSendedWithTransaction(mSending);
    }

    /**
     * What took the fix: its id is the task's parameter, its source name goes to the server.
     */
    public enum EType {
        TIMER(1, "timer");

        private final int mId;
        private final String mSource;

        EType(int pId, String pSource) {
            mId = pId;
            mSource = pSource;
        }

        public int getId() {
            return mId;
        }

        public String getSource() {
            return mSource;
        }

        static EType getById(int pId) {
            for (EType type : values()) {
                if (type.mId == pId) {
                    return type;
                }
            }
            return TIMER;
        }
    }
}
