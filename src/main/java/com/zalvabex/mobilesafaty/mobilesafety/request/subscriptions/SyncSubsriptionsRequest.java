/*
 * Refreshes the locally stored subscription list from the server without changing the active
 * license. get queues a task under this class with an empty parameter string, holding a Realm only
 * for that call. When the task runs, getRequestParams issues the same GET to getSubscriptions that
 * ChangeSubsriptionsRequest uses, with an empty JSON body, and onResponse writes the returned
 * array through SubscriptionEntityHelper.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.subscriptions;

import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSubsriptionsRequest extends SyncBaseRequest {

    public static void get(){
        Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(SyncSubsriptionsRequest.class, "", true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }
    public SyncSubsriptionsRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.GET, "getSubscriptions", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return true;
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        return new JSONObject();
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException, ParseException {
        // A null response, or one without the subscriptions key, leaves stored data untouched.
        if (response != null && response.has("subscriptions")) {
            new SubscriptionEntityHelper(pRealm).createOrUpdateListWithTransaction(response.getJSONArray("subscriptions"));
        }
    }

}
