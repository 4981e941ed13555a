/*
 * init fixes the target as log.txt in the app's files dir and sets IS_INITED. Until then logEx
 * returns without writing; afterwards each call appends one line.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copy of the log in a file of the app's files dir, written once init has run.
 */
public final class FileLog
{
	public static boolean IS_INITED = false;

	private static File sFile;

	private FileLog()
	{
	}

	public static void init(final Context pContext)
	{
		sFile = new File(pContext.getFilesDir(), "log.txt");
		IS_INITED = true;
	}

	public static synchronized void logEx(final int pPriority, final String pTag, final String pMessage)
	{
		if (!IS_INITED)
			return;

		final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// The file is opened in append mode and closed on each call; synchronized keeps lines from
		// different threads apart.
		try (FileWriter writer = new FileWriter(sFile, true))
		{
			writer.write(String.format("%s %d %s: %s\n", time, pPriority, pTag, pMessage));
		}
		catch (IOException pE)
		{
			// Failures go to logcat only and are not thrown.
			Log.e("FileLog", "write failed", pE);
		}
	}
}
