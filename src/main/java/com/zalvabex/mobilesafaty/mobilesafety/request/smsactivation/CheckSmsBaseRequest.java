/*
 * Verifies an SMS activation code with a POST to checkActivationCode and turns the reply into
 * profile state. send adds the request to the shared queue after calling BaseRequest.cleanQueue.
 * The body pairs the stored phone number with the code. The response handler writes the unique id
 * and license type into Settings, fills a ProfileData and posts it as a ProfileDataEvent.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.smsactivation;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalvabex.mobilesafaty.mobilesafety.entity.ProfileData;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ProfileDataEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.BaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSmsBaseRequest extends BaseRequest {

    private static final String TAG = CheckSmsBaseRequest.class.getSimpleName();

    private String mActivationCode;

    public static void send(String pActivationCode) {
        @SuppressWarnings("TooBroadScope") final RequestQueue queue = getQueue();
        BaseRequest.cleanQueue(queue);
        CheckSmsBaseRequest request = new CheckSmsBaseRequest(pActivationCode);
        request.setTag(TAG);
        queue.add(request);
    }

    private CheckSmsBaseRequest(String pActivationCode) {
        super(Request.Method.POST, "checkActivationCode", true);
        mActivationCode = pActivationCode;
    }

    @Override
    protected int getRetry() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = super.getHeaders();
        // Adds the codetype header to whatever BaseRequest.getHeaders returns, so the map from
        // super must accept put.
        map.put("codetype", "google");
        return map;
    }

    @Override
    protected JSONObject getJSONBody() throws JSONException {
        final JSONObject jo = new JSONObject();
        // The phone number is read from Settings when the body is built, so it must already be
        // stored there.
        jo.put("msisdn", Settings.get().getPhoneNumber());
        jo.put("activation_code", mActivationCode);
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException {
        log.dt(CheckSmsBaseRequest.class.getSimpleName(), response.toString());
        ProfileData pd = new ProfileData();
        // Missing fields fall back: uuid to an empty string, subscription_id to 1, and each
        // profile text field to an empty string.
        Settings.get().setUniqueId(response.optString("uuid"));
        Settings.get().setLicenseType(response.optLong("subscription_id", 1L));
        pd.setName(response.optString("name", ""));
        pd.setSurname(response.optString("surname", ""));
        pd.setEmail(response.optString("email", ""));
        pd.setAdditional_phone(response.optString("additional_phone", ""));
        pd.setSticker(response.optString("sticker", ""));
        // The null fallback means the date is parsed only when the key is present; a
        // ParseException is logged and does not stop the event below.
        final String dtStr = response.optString("last_activation_date", null);
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (dtStr != null) {
            try {
                df.parse(dtStr);
            } catch (ParseException pE) {
                log.et(TAG, pE);
            }
        }
        // The second argument is always true; the third is true only when exists equals 1, so a
        // missing exists key, which optInt reads as 0, gives false.
        Events.post(new ProfileDataEvent(pd, true, response.optInt("exists") == 1));
    }
}
