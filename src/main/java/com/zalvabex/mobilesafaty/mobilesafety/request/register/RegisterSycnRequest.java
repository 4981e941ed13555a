package com.zalvabex.mobilesafaty.mobilesafety.request.register;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EUserStatusState;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued task that posts the registration form (UserData's JSON, the task's parameter) to register.
 * The answer's sticker, password, subscription state and license type are stored, then IdEvent 4.
 */
public class RegisterSycnRequest extends SyncBaseRequest {

    public RegisterSycnRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        return new RequestParams(Method.POST, "register", true);
    }

    @Override
    protected boolean isValid(Realm pRealm, String pIdParams) {
        return true;
    }

    @Override
    protected JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException {
        return new JSONObject(pIdParams);
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException {
        Settings settings = Settings.get();
        settings.setESticker(response.getString("sticker"));
        settings.setPassword(response.getString("password"));
        settings.setSubscriptionState(EUserStatusState.values()[response.getInt("subscription_state")]);
        settings.setLicenseType(response.optLong("license_type", settings.getLicenseType()));
        Events.post(new IdEvent(4));
    }
}
