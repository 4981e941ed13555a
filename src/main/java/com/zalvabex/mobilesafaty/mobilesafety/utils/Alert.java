/*
 * Every show overload ends in show(Context, String), which builds a dialog with only an OK button,
 * shows it and records it in sDialogs. cancelAll dismisses each recorded dialog and empties the
 * list.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Message boxes. cancelAll closes every one still open, e.g. when the screen changes.
 */
public final class Alert
{
	/**
	 * A dialog closed with OK stays in this list until the next cancelAll, since nothing else
	 * removes entries.
	 */
	private static final List<AlertDialog> sDialogs = new ArrayList<>();

	private Alert()
	{
	}

	/**
	 * Shows nothing without a context (a detached fragment's activity).
	 */
	public static void show(final Context pContext, final String pMessage)
	{
		if (pContext == null)
			return;

		sDialogs.add(new AlertDialog.Builder(pContext)
				.setMessage(pMessage)
				.setPositiveButton(android.R.string.ok, null)
				.show());
	}

	public static void show(final Context pContext, final ErrorEvent pErrorEvent)
	{
		show(pContext, pErrorEvent.getError());
	}

	public static void show(final Context pContext, final EErrorMessage pError)
	{
		// The null check comes before getString, which needs a context.
		if (pContext != null)
			show(pContext, pContext.getString(pError.getMessageId()));
	}

	public static void cancelAll()
	{
		for (AlertDialog dialog : sDialogs)
			dialog.dismiss();

		sDialogs.clear();
	}
}
