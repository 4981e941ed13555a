package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions the app works with, and the overlay permission.
 */
public class PermissionHelper
{
	/**
	 * SIM numbers, the activation SMS and the location reports
	 */
	public static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.SEND_SMS,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	// код запроса набора разрешений, BaseFragment ждёт его результат
	public static final int REQUEST_PERMISSIONS = 183;
	// код запроса наложения поверх окон, результат приходит в активити
	public static final int REQUEST_DRAW_OVER = 169;

	public boolean checkPermission(final Fragment pFragment)
	{
		return checkPermission(pFragment, PERMISSIONS);
	}

	public boolean checkPermission(final Fragment pFragment, final String[] pPermissions)
	{
		return missing(pFragment.getActivity(), pPermissions).isEmpty();
	}

	/**
	 * Asks for what is missing; the answer reaches the fragment's onRequestPermissionsResult.
	 *
	 * @return true when everything was already granted
	 */
	public boolean checkWithGrantPermission(final Fragment pFragment)
	{
		final List<String> missing = missing(pFragment.getActivity(), PERMISSIONS);
		if (missing.isEmpty())
			return true;

		pFragment.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		return false;
	}

	public boolean checkDrawOver(final Fragment pFragment)
	{
		return canDrawOver(pFragment.getActivity());
	}

	public static boolean canDrawOver(final Context pContext)
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(pContext);
	}

	/**
	 * Opens the system screen for the overlay permission; its result reaches the activity with
	 * request code 169.
	 *
	 * @return true when the permission is already there
	 */
	public boolean callDrawOver(final Fragment pFragment)
	{
		if (checkDrawOver(pFragment))
			return true;

		pFragment.getActivity().startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + pFragment.getActivity().getPackageName())), REQUEST_DRAW_OVER);
		return false;
	}

	/**
	 * @return true when calls are allowed; otherwise asks for the permission with pRequestCode
	 */
	public boolean checkWithGrantPermissionCallPhone(final BaseActivity pActivity, final int pRequestCode)
	{
		if (missing(pActivity, new String[]{Manifest.permission.CALL_PHONE}).isEmpty())
			return true;

		ActivityCompat.requestPermissions(pActivity, new String[]{Manifest.permission.CALL_PHONE}, pRequestCode);
		return false;
	}

	private static List<String> missing(final Context pContext, final String[] pPermissions)
	{
		final List<String> missing = new ArrayList<>();
		for (String permission : pPermissions)
			if (ContextCompat.checkSelfPermission(pContext, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);

		return missing;
	}
}
