/*
 * Sends a one-shot activation POST for the subscription selected as the current license type and
 * records the result. send cleans the shared Volley queue, reads the short number and activation
 * code from that subscription, and enqueues the request. onResponse then notifies the user, drops
 * queued CheckActivationSyncRequest tasks, stores the activation state in Settings and posts an
 * event. Only the success path also pushes the foreground timer service.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.sync;

import com.android.volley.RequestQueue;
import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.application.notification.NotificationHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.BaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.check_activation.CheckActivationSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationBaseRequest extends BaseRequest {

    private static final Object TAG = ActivationBaseRequest.class.getSimpleName();

    private final String mShortNumber;
    private final String mActivationCode;

    public static void send(Realm pRealm){
        RequestQueue queue = BaseRequest.getQueue();
        BaseRequest.cleanQueue(queue);
        SubscriptionEntity subscription = new SubscriptionEntityHelper(pRealm).getEntityById(Settings.get().getLicenseType());
        ActivationBaseRequest request = new ActivationBaseRequest(subscription.getShortNumber(), subscription.getActivationCode());
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Private, so instances come only from send, which supplies both values from the stored
     * subscription.
     */
    private ActivationBaseRequest(String pShortNumber, String pActivationCode) {
        super(Method.POST, "activate", true);
        mShortNumber = pShortNumber;
        mActivationCode = pActivationCode;
    }

    @Override
    protected int getRetry() {
        // Returns zero as the retry count for this request in place of the base class value.
        return 0;
    }

    @Override
    protected JSONObject getJSONBody() throws JSONException {
        JSONObject jo = new JSONObject();
        // The short number is sent as activation_number and the activation code as
        // subscription_id.
        jo.put("activation_number", mShortNumber);
        jo.put("subscription_id", mActivationCode);
        // The eSticker value is read from Settings when the body is built, not when send runs.
        jo.put("esticker", Settings.get().getESticker());
        return jo;
    }

    @Override
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException {
        // getBoolean throws JSONException if success is absent, so neither branch runs in that
        // case.
        boolean success = response.getBoolean("success");
        if (success) {
            NotificationHelper.sendNotitfication(App.getContext(), App.getContext().getString(R.string.notification_success_activation));
            // Both branches remove pending CheckActivationSyncRequest tasks once a definite answer
            // arrives.
            new RequestTaskHelper(pRealm).removeWithTransaction(CheckActivationSyncRequest.class);
            Settings.get().setActivationState(EActivationState.ACTIVATED);
            // Only the success path pushes the foreground timer service, passing false.
            ForegroundTimerService.pushNext(App.getContext(), false);
            Events.post(new IdEvent(16));
        }else {
            NotificationHelper.sendNotitfication(App.getContext(), App.getContext().getString(R.string.notification_success_failture));
            new RequestTaskHelper(pRealm).removeWithTransaction(CheckActivationSyncRequest.class);
            Settings.get().setActivationState(EActivationState.FAILTURE);
            Events.post(new IdEvent(17));
        }
    }
}
