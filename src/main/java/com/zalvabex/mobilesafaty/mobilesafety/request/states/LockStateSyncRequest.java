/*
 * Reports the current lock status to lockState as a queued sync task. send adds the task with
 * empty id params. The body is built from Settings only when getJSONBody runs, so it carries the
 * lock state at that time, not the state when send was called.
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

public class LockStateSyncRequest extends SyncBaseRequest {

    private static final String TAG = LockStateSyncRequest.class.getSimpleName();

    public static void send() {
        // The Realm opened here is closed in finally, even when adding the task fails.
        final Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(LockStateSyncRequest.class,
                    "", true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public LockStateSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "lockState", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return true;
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        JSONObject jo = new JSONObject();
        // Locked maps to 1 and unlocked to 0, and t carries the last lock time from Settings.
        jo.put("lockState", Settings.get().isLocked() ? 1 : 0);
        jo.put("t", Settings.get().getLastLockTime());
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        log.dt(TAG, "response: %s", response);
    }
}
