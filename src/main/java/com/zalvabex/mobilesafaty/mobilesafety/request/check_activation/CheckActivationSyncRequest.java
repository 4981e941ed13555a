package com.zalvabex.mobilesafaty.mobilesafety.request.check_activation;

import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Queued activation check; ActivationBaseRequest removes these tasks once the activation answer
 * has come.
 */
public class CheckActivationSyncRequest extends SyncBaseRequest {

    private static final String TAG = CheckActivationSyncRequest.class.getSimpleName();

    public CheckActivationSyncRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "activate", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return Settings.get().isUniqueId();
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) {
        return new JSONObject();
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) {
        log.dt(TAG, "response: %s", response);
    }
}
