/*
 * Queues a deprecated sync task that POSTs a device state to sendDeviceState. send encodes the
 * EDeviceState as its ordinal string in the task's id params, and getJSONBody parses that string
 * back into the state field. The reply is only logged.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.states;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EDeviceState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LicenseStateSyncRequest extends SyncBaseRequest {

    private static final String TAG = LicenseStateSyncRequest.class.getSimpleName();

    public LicenseStateSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    public static void send(EDeviceState pDeviceState) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            // The ordinal is the constant's position in the enum declaration, so the third
            // constant is sent as "2", and reordering EDeviceState changes the numbers sent. A
            // null state throws here, and finally still closes the Realm.
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(LicenseStateSyncRequest.class,
                    String.valueOf(pDeviceState.ordinal()), true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "sendDeviceState", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        // Always true, so the task has no precondition of its own.
        return true;
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        final JSONObject jo = new JSONObject();
        jo.put("state", Integer.valueOf(pIdParams));
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        log.dt(TAG, "response: %s", response);
    }
}
