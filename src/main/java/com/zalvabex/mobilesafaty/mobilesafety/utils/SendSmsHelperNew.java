package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.content.Context;
import android.telephony.SmsManager;

import com.zalvabex.mobilesafaty.mobilesafety.request.sync.ActivationBaseRequest;

import io.realm.Realm;

/**
 * Subscription activation by SMS
 */
public final class SendSmsHelperNew
{
	private static final String TAG = SendSmsHelperNew.class.getSimpleName();

	private SendSmsHelperNew()
	{
	}

	/**
	 * Sends the activation code to the subscription's short number, then asks the server for the
	 * activation answer (ActivationBaseRequest). Nothing is asked when the SMS could not go.
	 */
	public static void sendChangeSubscription(final Context pContext, final String pActivationCode, final String pShortNumber)
	{
		try
		{
			SmsManager.getDefault().sendTextMessage(pShortNumber, null, pActivationCode, null, null);
		}
		catch (RuntimeException pE)
		{
			log.et(TAG, pE);
			return;
		}

		final Realm realm = Realm.getDefaultInstance();
		try
		{
			ActivationBaseRequest.send(realm);
		}
		finally
		{
			realm.close();
		}
	}
}
