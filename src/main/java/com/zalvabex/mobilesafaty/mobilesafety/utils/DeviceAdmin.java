package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;

import com.zalvabex.mobilesafaty.mobilesafety.request.states.LockStateSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;

/**
 * Device-admin side of the lock. The admin rights themselves are asked for with request code 102
 * (StepWizard) for AdminReceiver, declared in the manifest with res/xml/device_admin.xml.
 */
public class DeviceAdmin
{
	public static final int REQUEST_ADMIN = 102;

	private final Activity mActivity;

	public DeviceAdmin(final Activity pActivity)
	{
		mActivity = pActivity;
	}

	/**
	 * Lifts the lock, tells the server and lets the normal screen show.
	 */
	public void unlockState()
	{
		Settings.get().setIsLocked(false);
		LockStateSyncRequest.send();
		if (mActivity instanceof MainActivity)
			((MainActivity) mActivity).showStartScreen();
	}

	public static class AdminReceiver extends DeviceAdminReceiver
	{
	}
}
