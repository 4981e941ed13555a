/*
 * Sends the current configuration flags to sendConfig as a queued sync task. send adds it with
 * empty id params. isValid ties the request to Settings having a unique id, which
 * CheckSmsBaseRequest stores from the activation reply. The flags are read from Settings when the
 * body is built.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.states;

import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfigSyncRequest extends SyncBaseRequest {

    private static final String TAG = UpdateConfigSyncRequest.class.getSimpleName();

    public static void send() {
        // Opens the default Realm only to queue the task and closes it in finally.
        final Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(UpdateConfigSyncRequest.class,
                    "", true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public UpdateConfigSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "sendConfig", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        // Unlike the other sync requests in this package, which return true, this one depends on
        // Settings.isUniqueId().
        return Settings.get().isUniqueId();
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        final JSONObject jo = new JSONObject();
        // Only the state of the flags object is sent, read at the time the body is built.
        jo.put("flags", Settings.get().getFlags().getState());
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        log.dt(TAG, "response: %s", response);
    }
}
