/*
 * Refreshes the stored subscription list and then switches the active license to a chosen
 * subscription id, reacting to what changed. The static get only queues a task under this class
 * with the id as its string parameter. The task later builds the request, getRequestParams parses
 * that string into mId, and onResponse saves the list, records mId as the license type and
 * compares the subscription before and after. That comparison drives a flag-change notification, a
 * foreground timer push when device location permission flips, and an analytics event when the new
 * subscription allows location.
 */
package com.zalvabex.mobilesafaty.mobilesafety.request.subscriptions;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.application.notification.NotificationHelper;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.entity.LangValueEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ENotificationSubscriptionChange;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.SyncBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSubsriptionsRequest extends SyncBaseRequest {

    private Long mId;

    /**
     * The id is stored as text via String.valueOf, so the Long.valueOf in getRequestParams always
     * parses it; the Realm opened here is closed in finally even if queuing throws.
     */
    public static void get(long pNewId){
        Realm realm = Realm.getDefaultInstance();
        try {
            new RequestTaskHelper(realm).addTaskTransactionWithRemoveByClass(ChangeSubsriptionsRequest.class, String.valueOf(pNewId), true);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }
    public ChangeSubsriptionsRequest(String pIdParams, Realm pRealm, long pId) {
        super(pIdParams, pRealm, pId);
    }

    @Override
    protected RequestParams getRequestParams(String pIdParams, Realm pRealm) {
        // mId is set only here, so onResponse relies on this running first; a non-numeric
        // parameter would throw NumberFormatException.
        mId = Long.valueOf(pIdParams);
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
        if (response != null && response.has("subscriptions")) {
            new SubscriptionEntityHelper(pRealm).createOrUpdateListWithTransaction(response.getJSONArray("subscriptions"));
        }
        // Snapshots are taken before and after setLicenseType, because checkNotification and the
        // location check compare the two. A missing subscription counts as one with no functions.
        SubscriptionEntity oldSubs = SubscriptionEntityHelper.getCurrentLocal();
        Settings.get().setLicenseType(mId);
        SubscriptionEntity newSubs = SubscriptionEntityHelper.getCurrentLocal();
        Events.post(new IdEvent(19));
        checkNotification(oldSubs, newSubs);
        // Only a change in the location permission, in either direction, triggers the push; a null
        // snapshot counts as not allowed.
        if( (newSubs != null && newSubs.isAllowDeviceLocation()) != (oldSubs != null && oldSubs.isAllowDeviceLocation()) ) {
            ForegroundTimerService.pushNext(App.getContext(), true);
        }
        SubscriptionEntity entity = SubscriptionEntityHelper.getCurrentLocal();
        if( entity != null && entity.isAllowDeviceLocation() ){
            // The analytics label is the localized value followed by its cost in parentheses,
            // built with the "%s (%s)" format.
            LangValueEntity lang = new SubscriptionEntityHelper(pRealm).getLang(entity);
            App.getApp().appsFlyerSubscriptionEvent("af_subscribe", entity.getId(), String.format("%s (%s)", lang.getValue(), lang.getCost()));
        }

    }

    /**
     * At most one notification fires, because when the new flags are a subset of the old, new &
     * ~old is zero. Example: old 11 (1011) and new 3 (0011) give LIMIT_FUNCTIONS; old 5 (101) and
     * new 3 (011) fail the subset test (5 & 3 = 1), but 3 & ~5 = 2 gives MORE_FUNCTIONS; equal
     * flags give neither.
     */
    private void checkNotification(SubscriptionEntity pOldSubs, SubscriptionEntity pNewSubs) {
        long oldFlags = pOldSubs == null ? 0 : pOldSubs.getFlags();
        long newFlags = pNewSubs == null ? 0 : pNewSubs.getFlags();
        // new flags are a strict subset of the old ones
        if(oldFlags > newFlags){
            if( (oldFlags & newFlags) == newFlags){
                NotificationHelper.sendNotitficationSubscriptionChange(App.getContext(), ENotificationSubscriptionChange.LIMIT_FUNCTIONS);
            }
        }
        // new flags hold one that the old ones lack
        if((newFlags & ~oldFlags) != 0){
            NotificationHelper.sendNotitficationSubscriptionChange(App.getContext(), ENotificationSubscriptionChange.MORE_FUNCTIONS);
        }
    }

}
