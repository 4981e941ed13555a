/*
 * Watches the device's SIM slots through MultiSimTelephonyManager and records what it finds. The
 * manager's broadcast callback refreshes it and calls useInfo, which either hands the work to
 * SimDetectServiceSix when a ready slot reports no operator on API 22 and up, or writes the slots
 * to Realm through SimDataHelper and updates the SIM flag and slot count in Settings.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.kirianov.multisim.MultiSimTelephonyManager;
import com.kirianov.multisim.Slot;
import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.SimDetectServiceSix;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ESimState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class SimDetector extends BaseSimDetector
{
	private static final String TAG = SimDetector.class.getSimpleName();

	private MultiSimTelephonyManager multiSimTelephonyManager;

	public SimDetector(final Context pContext)
	{
		init(pContext);
log.dt(TAG, "SimDetector");
	}

	private void init(final Context pContext)
	{
		initApiLower21(pContext);
	}

	/**
	 * The callback refreshes the manager before useInfo so that the slot data read there is
	 * current.
	 */
	private void initApiLower21(final Context pContext)
	{
		multiSimTelephonyManager = new MultiSimTelephonyManager(pContext, new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				multiSimTelephonyManager.update();
				useInfo();
			}
		});
	}

	/**
	 * Only refreshes the manager; Settings and Realm are not updated here.
	 */
	public void onRequestPermissionsResult()
	{
		if (multiSimTelephonyManager != null)
			multiSimTelephonyManager.update();
	}

	@SuppressWarnings("unused")
	private void updateInfo()
	{
		log.dt(TAG, "updateInfo");
		multiSimTelephonyManager.update();
		useInfo();
	}

	@SuppressWarnings("NewApi")
	private void useInfo()
	{
		// Cleared first, so the flag stays false on the service path and when the Realm work
		// throws before it is set true.
		Settings.get().setIsHaveSim(false);
		// Turns false when any slot is ready but has an empty operator name.
		boolean isWorkLogic = true;

		if (multiSimTelephonyManager != null)
		{
			log.dt(TAG, "slots[%d]", multiSimTelephonyManager.sizeSlots());

			for(int i = 0; i < multiSimTelephonyManager.sizeSlots(); i++)
			{
				final Slot slot = multiSimTelephonyManager.getSlot(i);
				log.dt(TAG, "slot[%d] >>> %s", i, (slot == null)? "null" : slot.toString());

				// Готовая SIM без оператора: данные библиотеки неполны, нужен сервис
				if(slot != null
					&& TextUtils.isEmpty(slot.getSimOperator())
					&& slot.getSimState() == ESimState.SIM_STATE_READY.ordinal())
					isWorkLogic = false;
			}
		}

		// Below LOLLIPOP_MR1 the library data is used even when incomplete.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !isWorkLogic)
		{
			SimDetectServiceSix.start(App.getContext());
		}
		else
		{
			Realm realm = Realm.getDefaultInstance();
			try
			{
				final SimDataHelper simDataHelper = new SimDataHelper(realm);

				// At most 4 slots are processed here: with 6 slots, 4 go to processSim while all 6
				// go to updateSimStateAsync and the stored slot count.
				processSim(simDataHelper, Math.min(multiSimTelephonyManager.sizeSlots(), 4));

				List<Slot> slots = multiSimTelephonyManager.getSlots();
				// A null list is replaced with an empty one, so the stored slot count becomes 0.
				if (slots == null)
					slots = new ArrayList<>();

				simDataHelper.updateSimStateAsync(slots);
				if (!simDataHelper.checkOperator())
					Events.post(new IdEvent(7));

				Settings.get().setIsHaveSim(true);
				Settings.get().setSimCountSlots(slots.size());
			}
			finally
			{
				// The Realm instance is closed on every exit, including when processing throws. The
				// manager stays, so that later SIM changes are read too.
				if (realm != null)
					realm.close();
			}
		}
	}
}
