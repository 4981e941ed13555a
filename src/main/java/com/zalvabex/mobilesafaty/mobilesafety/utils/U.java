package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.entity.LocationEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Utilities
 */
public final class U
{
	private static final String TAG = U.class.getSimpleName();

	/**
	 * One thread runs the stored request tasks, so a task is never sent twice at once.
	 */
	private static final ExecutorService sSyncExecutor = Executors.newSingleThreadExecutor(pRunnable ->
	{
		final Thread thread = new Thread(pRunnable, "RequestTasks");
		thread.setDaemon(true);
		return thread;
	});

	private U()
	{
	}

	public static void postError(final Class<?> pClass, final EErrorMessage pError)
	{
		Events.post(new ErrorEvent(pClass, pError));
	}

	public static float dpToPx(final Context pContext, final float pDp)
	{
		return pDp * pContext.getResources().getDisplayMetrics().density;
	}

	public static int dpToPxInt(final int pDp)
	{
		return Math.round(pDp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static float pxToSp(final Context pContext, final int pPx)
	{
		return pPx / pContext.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Requests are debugged (redirects followed) only in debug builds; this is the release app.
	 */
	public static boolean isDebugRequest()
	{
		return false;
	}

	public static void hideKeyboardFrom(final Context pContext, final View pView)
	{
		final InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
	}

	@SuppressWarnings("deprecation")
	public static Spanned getSpannedFromHtml(final String pHtml)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(pHtml, Html.FROM_HTML_MODE_LEGACY);

		return Html.fromHtml(pHtml);
	}

	/**
	 * The caller checks the call permission first.
	 */
	public static void callPhone(final Activity pActivity, final String pPhone)
	{
		pActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pPhone)));
	}

	/**
	 * Serializes to a Base64 string; null gives null.
	 */
	public static String objectToString(final Serializable pObject)
	{
		if (pObject == null)
			return null;

		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(pObject);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		}
		catch (IOException pE)
		{
			log.et(TAG, pE);
			return null;
		}
	}

	/**
	 * Reverse of objectToString; null, empty or unreadable text gives null.
	 */
	public static Object stringToObject(final String pString)
	{
		if (TextUtils.isEmpty(pString))
			return null;

		try
		{
			final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(pString, Base64.NO_WRAP)));
			final Object object = in.readObject();
			in.close();
			return object;
		}
		catch (IOException | ClassNotFoundException | IllegalArgumentException pE)
		{
			log.et(TAG, pE);
			return null;
		}
	}

	/**
	 * Runs the stored request tasks off the main thread (see RequestTaskHelper.runTasks).
	 */
	public static void startSync()
	{
		sSyncExecutor.execute(() ->
		{
			final Realm realm = Realm.getDefaultInstance();
			try
			{
				new RequestTaskHelper(realm).runTasks();
			}
			finally
			{
				realm.close();
			}
		});
	}

	/**
	 * Forgets the account: the global settings (device and SIM facts stay) and the stored tasks
	 * and locations. The subscription list and SIM data describe the device and stay.
	 */
	public static void signOut(final Realm pRealm)
	{
		Settings.get().clearGlobal();
		pRealm.executeTransaction(realm ->
		{
			realm.delete(RequestTask.class);
			realm.delete(LocationEntity.class);
		});
	}

	/**
	 * Sign-out after a failed activation
	 */
	public static void signOutThanks(final Realm pRealm)
	{
		signOut(pRealm);
	}

	public static boolean isINet(final Context pContext)
	{
		final ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Appends pCount characters pChar and pads with spaces to pMax, so the text keeps its width:
	 * ("Wait", '.', 1, 3) gives "Wait.  ".
	 */
	public static String fillString(final String pString, final char pChar, final long pCount, final int pMax)
	{
		final StringBuilder sb = new StringBuilder(pString);
		for (int i = 0; i < pMax; i++)
			sb.append(i < pCount ? pChar : ' ');

		return sb.toString();
	}

	public static boolean jsonIsNull(final JSONObject pJSONObject, final String pKey)
	{
		return pJSONObject.isNull(pKey);
	}

	public static byte[] bytesFromInputStream(final InputStream pInputStream) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int read;
		while ((read = pInputStream.read(buffer)) != -1)
			out.write(buffer, 0, read);

		return out.toByteArray();
	}
}
