/*
 * Starts registration by posting the stored phone number to start, then stores what the server
 * returns. send cleans the shared Volley queue and enqueues a single instance. On success,
 * onResponse saves the server uuid, maps registration_state onto ERegistrationState, clears the
 * sync-failed flag, posts an event, starts syncing and logs an analytics event. On failure it sets
 * the sync-failed flag and logs a failure event instead.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.sync;

import com.android.volley.RequestQueue;
import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.BaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class StartBaseRequest extends BaseRequest {

    private static final Object TAG = StartBaseRequest.class.getSimpleName();

    public static void send(){
        RequestQueue queue = BaseRequest.getQueue();
        BaseRequest.cleanQueue(queue);
        StartBaseRequest request = new StartBaseRequest();
        request.setTag(TAG);
        queue.add(request);
    }

    private StartBaseRequest() {
        super(Method.POST, "start", true);
    }

    @Override
    protected int getRetry() {
        return 0;
    }

    @Override
    protected JSONObject getJSONBody() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("msisdn", Settings.get().getPhoneNumber());
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException {
        boolean success = response.getBoolean("success");
        if (success) {
            Settings settings = Settings.get();
            settings.setUniqueId(response.getString("uuid"));
            // registration_state is an index into the enum's declaration order, so 1 picks the
            // second constant. A value outside the range throws ArrayIndexOutOfBoundsException,
            // and reordering the enum changes the mapping.
            ERegistrationState state = ERegistrationState.values()[response.getInt("registration_state")];
            settings.setAccountDetected(state);
            // The same state is stored as both the detected and the selected account state.
            settings.setAccountStateSelected(state);
            settings.setSyncFailed(false);
            Events.post(new IdEvent(3));
            U.startSync();
            App.googleAnalyticStatic(EGoogleEvent.GA_USER_START_RECIEVED, true);
        }else{
            Settings.get().setSyncFailed(true);
            Events.post(new IdEvent(18));
            App.googleAnalyticStatic(EGoogleEvent.GA_USER_START_FAILED, true);
        }
    }
}
