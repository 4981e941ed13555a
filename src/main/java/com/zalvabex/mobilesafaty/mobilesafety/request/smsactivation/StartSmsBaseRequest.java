/*
 * Asks the server, through a POST to requestGoogleSmsVerificationCode, for a verification code for
 * the stored phone number. send adds the request to the shared queue after calling
 * BaseRequest.cleanQueue, and the reply is only logged.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.smsactivation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalvabex.mobilesafaty.mobilesafety.request.BaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class StartSmsBaseRequest extends BaseRequest {

    /**
     * The tag is declared as Object rather than String, because setTag accepts any object.
     */
    private static final Object TAG = StartSmsBaseRequest.class.getSimpleName();

    public static void send() {
        @SuppressWarnings("TooBroadScope") final RequestQueue queue = getQueue();
        BaseRequest.cleanQueue(queue);
        StartSmsBaseRequest request = new StartSmsBaseRequest();
        request.setTag(TAG);
        queue.add(request);
    }

    private StartSmsBaseRequest() {
        super(Request.Method.POST, "requestGoogleSmsVerificationCode", true);
    }

    @Override
    protected int getRetry() {
        return 0;
    }

    @Override
    protected JSONObject getJSONBody() throws JSONException {
        final JSONObject jo = new JSONObject();
        // Only the phone number is sent, and it is read from Settings when the body is built.
        jo.put("msisdn", Settings.get().getPhoneNumber());
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException {
        log.dt(StartSmsBaseRequest.class.getSimpleName(), response.toString());
    }
}
