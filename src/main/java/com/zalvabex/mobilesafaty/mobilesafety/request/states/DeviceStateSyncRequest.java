/*
 * Queues a deprecated sync task that POSTs a numeric state to deviceNewLicense. send stores the
 * license type as the task's id-params string through RequestTaskHelper. getJSONBody later parses
 * that string back into the state field. isValid adds no precondition, and the reply is only
 * logged.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.states;

import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DeviceStateSyncRequest extends SyncBaseRequest {

    private static final String TAG = DeviceStateSyncRequest.class.getSimpleName();

    public DeviceStateSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    public static void send(final long pLicenseType) {
        // The Realm from getDefaultInstance is closed in finally, so it is released even if adding
        // the task throws.
        final Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(DeviceStateSyncRequest.class,
                    String.valueOf(pLicenseType), true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "deviceNewLicense", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return true;
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        final JSONObject jo = new JSONObject();
        // For example, send(2L) stores "2", which gives a body of {"state":2}; a license type
        // beyond int range makes Integer.valueOf throw NumberFormatException.
        jo.put("state", Integer.valueOf(pIdParams));
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        log.dt(TAG, "response: %s", response);
    }
}
