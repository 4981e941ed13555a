/*
 * Routes all app logging through one method: the short wrappers fix the priority and tag, format
 * the message and call log(), which prints to Logcat. When C.LOGENTRIES_ENABLED is set or FileLog
 * is initialized, it also builds a longer line with the tag, the registered unique id, the device
 * model and the API level, and sends it to Logentries and FileLog. Exceptions on that second path
 * are caught and printed to Logcat, so they do not reach the caller.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.logentries.logger.AndroidLogger;

public class log
{
	private static final String TAG = "MobileSafety";

	/**
	 * Returns early when neither the message nor the throwable's message has text. The message
	 * wins over the throwable: et(tag, null, e) prints e's message, while wt(tag, "x", e) prints
	 * "x" and drops e; the stack trace is never printed here.
	 */
	public static void log(final int pPriority, final String pTag, final String pMessage, final Throwable pThrowable)
	{
		if (TextUtils.isEmpty(pMessage) && (pThrowable == null || TextUtils.isEmpty(pThrowable.getLocalizedMessage())))
			return;

		final String s = (TextUtils.isEmpty(pMessage)? pThrowable.getLocalizedMessage() : pMessage);
		final String msg = TextUtils.isEmpty(s)? "empty message" : s;
		Log.println(pPriority, pTag, msg);

		// Reads the unique id through Settings, whose isUniqueId and getUniqueId do not log, so
		// this path does not call back into log.
		if (C.LOGENTRIES_ENABLED || FileLog.IS_INITED)
			try
			{
                final Settings settings = Settings.get();

				// Priorities from ERROR up get an "Error " prefix.
				final String st = String.format("%s %s (uuid:%s, device:%s, version:%s, api:%d) >>>> %s",
						(pPriority >= Log.ERROR)? "Error " : "", pTag, (settings.isUniqueId())? settings.getUniqueId() : "unregistred", Build.BRAND + " " + Build.MODEL, "8.0.238", Build.VERSION.SDK_INT, msg);

				logentries(st);
				FileLog.logEx(pPriority, pTag, st);
			}
			catch (Exception pE)
			{
				Log.e("Logentries", TextUtils.isEmpty(pE.getLocalizedMessage())? "Logentries" : pE.getLocalizedMessage(), pE);
			}
	}

	/**
	 * Tests the constant itself, so when only FileLog is active nothing goes to Logentries; a null
	 * logger from App is skipped.
	 */
	public static void logentries(String pMessage)
	{
		try
		{
			if (C.LOGENTRIES_ENABLED)
			{
				AndroidLogger logDebugStatic = App.getLogDebugStatic();
				if (logDebugStatic != null)
					logDebugStatic.log(pMessage);
			}
		}
		catch (Exception pE)
		{
			Log.e("Logentries", TextUtils.isEmpty(pE.getLocalizedMessage())? "Logentries" : pE.getLocalizedMessage(), pE);
		}
	}

	/**
	 * String.format runs before log() is reached, so a format string that does not match its
	 * arguments throws in the caller.
	 */
	public static void vt(String tag, String s, Object... args)
	{
		log(Log.VERBOSE, tag, String.format(s, args), null);
	}

	public static void dt(String tag, String s, Object... args)
	{
		log(Log.DEBUG, tag, String.format(s, args), null);
	}

	public static void it(String tag, String s, Object... args)
	{
		log(Log.INFO, tag, String.format(s, args), null);
	}

	public static void wt(String tag, Throwable e)
	{
		log(Log.WARN, tag, null, e);
	}

	public static void wt(String tag, String msg)
	{
		log(Log.WARN, tag, msg, null);
	}

	public static void wt(String tag, String msg, Throwable e)
	{
		log(Log.WARN, tag, msg, e);
	}

	public static void et(String tag, Throwable e)
	{
		log(Log.ERROR, tag, null, e);
	}

	public static void et(String tag, String msg)
	{
		log(Log.ERROR, tag, msg, null);
	}

	public static void et(String tag, String msg, Throwable e)
	{
		log(Log.ERROR, tag, msg, e);
	}

	public static void v(String s, Object... args)
	{
		log(Log.VERBOSE, TAG, String.format(s, args), null);
	}

	public static void d(String s, Object... args)
	{
		log(Log.DEBUG, TAG, String.format(s, args), null);
	}

	public static void i(String s, Object... args)
	{
		log(Log.INFO, TAG, String.format(s, args), null);
	}

	public static void w(String s, Object... args)
	{
		log(Log.WARN, TAG, String.format(s, args), null);
	}

	public static void w(Throwable e)
	{
		log(Log.WARN, TAG, null, e);
	}

	public static void e(String s, Object... args)
	{
		log(Log.ERROR, TAG, String.format(s, args), null);
	}

	/**
	 * Logs elapsedRealtime in milliseconds at debug level under the given tag.
	 */
	public static void time(String pTag)
	{
		dt(pTag, "%d", SystemClock.elapsedRealtime());
	}
}
