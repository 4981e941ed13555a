/*
 * processSim reads the first pCount slots from a multi-SIM telephony manager and copies each
 * present slot's SIM facts into a new SimData. It then releases the manager and hands the whole
 * list to the helper's replaceAllWithTransaction; subclasses call it with their own slot count.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import com.kirianov.multisim.MultiSimTelephonyManager;
import com.kirianov.multisim.Slot;
import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SimData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSimDetector
{
	/**
	 * Stores one SimData per slot, for the first pCount slots, in place of the stored ones.
	 */
	protected void processSim(final SimDataHelper pSimDataHelper, final int pCount)
	{
		final MultiSimTelephonyManager manager = new MultiSimTelephonyManager(App.getContext(), null);
		final List<SimData> sims = new ArrayList<>();
		for (int i = 0; i < pCount; i++)
		{
			final Slot slot = manager.getSlot(i);
			// A missing slot is skipped, so the list may be shorter than pCount: with pCount 2 and
			// slot 0 null, only a SimData with slot 1 is stored.
			if (slot == null)
				continue;

			final SimData sim = new SimData();
			sim.setSlot(i);
			sim.setSimState(slot.getSimState());
			sim.setSimOperator(nn(slot.getSimOperator()));
			sim.setSimOperatorName(nn(slot.getSimOperatorName()));
			sim.setSimSerialNumber(slot.getSimSerialNumber());
			sim.setImsi(slot.getImsi());
			sim.setImei(slot.getImei());
			sim.setSimCountryIso(slot.getSimCountryIso());
			sim.setMsisdn(slot.getNumber());
			sim.setInfo(slot.toString());
			sims.add(sim);
		}
		manager.destroy();
		pSimDataHelper.replaceAllWithTransaction(sims);
	}

	protected static String nn(final String pString)
	{
		return pString == null ? "" : pString;
	}
}
