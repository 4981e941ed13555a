/*
 * Stores the app's settings in two private SharedPreferences files, one named after the package
 * and one with a "_global" suffix, and exposes each key through typed getters and setters on a
 * lazily created instance. Most keys live in the global file; the admin flag, the lock flag and
 * the push registration id live in the package-named file, which is also the file the static
 * GetPreferences and listener helpers work on. Enums are stored as ordinals with sentinel values
 * for absence, and location and sticker intervals are stored as indexes into arrays in C. Every
 * setter uses apply(), so the next read sees the new value at once while the disk write happens in
 * the background.
 */
package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EUserStatusState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.flags.ConfigState;

import java.util.UUID;

/**
 * Reached through get(), which builds the instance from App.getContext() on the first call and
 * returns that same one afterwards; the public constructor can build further instances over the
 * same two files.
 */
@SuppressWarnings("unused")
public final class Settings
{
	private static final String TAG = Settings.class.getSimpleName();

	private static Settings sInstance;

	public static final Settings get()
	{
		if (sInstance == null)
			sInstance = new Settings(App.getContext());

		return sInstance;
	}

	private final SharedPreferences mPreferences;
	private final SharedPreferences mPreferencesGlobal;

	/**
	 * Opens the package-named file, the same one mPreferences wraps, so listeners added below see
	 * changes to the admin, lock and push id keys but nothing written to the global file.
	 */
	public static SharedPreferences GetPreferences()
	{
		return App.getContext().getSharedPreferences(App.getContext().getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * SharedPreferences keeps registered listeners only weakly, so the caller must hold its own
	 * reference for callbacks to keep arriving.
	 */
	@SuppressWarnings("unused")
	public static void PreferencesAddChangeListener(SharedPreferences.OnSharedPreferenceChangeListener pListener)
	{
		final SharedPreferences pref = GetPreferences();
		pref.registerOnSharedPreferenceChangeListener(pListener);
	}

	@SuppressWarnings("unused")
	public static void PreferencesRemoveChangeListener(SharedPreferences.OnSharedPreferenceChangeListener pListener)
	{
		final SharedPreferences pref = GetPreferences();
		pref.unregisterOnSharedPreferenceChangeListener(pListener);
	}

	/**
	 * The global file's name is the package name plus "_global"; both files are opened in private
	 * mode.
	 */
	public Settings(final Context pContext)
	{
		mPreferences = pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE);
		mPreferencesGlobal = pContext.getSharedPreferences(pContext.getPackageName()
				+ "_global", Context.MODE_PRIVATE);
	}

	/**
	 * Edits made through these editors are stored only when the caller applies or commits them.
	 */
	public SharedPreferences.Editor getEditor()
	{
		return mPreferences.edit();
	}

	public SharedPreferences.Editor getEditorGlobal()
	{
		return mPreferencesGlobal.edit();
	}

	/**
	 * Wipes both files, including the device and SIM values that clearGlobal keeps and the admin,
	 * lock and push id keys in the package-named file.
	 */
	public void clearAll()
	{
		mPreferences.edit().clear().apply();
		mPreferencesGlobal.edit().clear().apply();
	}

	/**
	 * Resets the global file but keeps the device identifiers and SIM data; the package-named file
	 * is left untouched. The values are read before the clear because afterwards the getters would
	 * only return defaults. A value that was never set comes back as its default and is then
	 * written explicitly, so an absent SIM serial is stored as "-100" after this call.
	 */
	public void clearGlobal()
	{
		final String simSerial = getDefSimSerial();
		final boolean isHaveSim = isHaveSim();
		final int simSlot = getDefSmsSlot();
		final int simSlotsCount = getSimCountSlots();
		final String mac = getMac();
		final String imei = getImei();

		// apply() updates the in-memory map at once, so the puts that follow land after the clear
		// and survive it.
		mPreferencesGlobal.edit().clear().apply();

		setMac(mac);
		setImei(imei);
		setSimCountSlots(simSlotsCount);

		setDefSimSerial(simSerial);
		setIsHaveSim(isHaveSim);
		setDefSmsSlot(simSlot);
	}

	public String getMac()
	{
		return mPreferencesGlobal.getString(System.MAC, "");
	}

	public void setMac(final String pMac)
	{
		mPreferencesGlobal.edit().putString(System.MAC, pMac).apply();
	}

	public String getImei()
	{
		return mPreferencesGlobal.getString(System.IMEI, "");
	}

	public void setImei(final String pImei)
	{
		mPreferencesGlobal.edit().putString(System.IMEI, pImei).apply();
	}

	public int getSimCountSlots()
	{
		return mPreferencesGlobal.getInt(System.SIM_COUNT_SLOTS, 0);
	}

	public void setSimCountSlots(final int pCount)
	{
		mPreferencesGlobal.edit().putInt(System.SIM_COUNT_SLOTS, pCount).apply();
	}

	public void setLastLockTime(final long pLastLockTime)
	{
		mPreferencesGlobal.edit().putLong(Settings.System.LAST_LOCK_TIME, pLastLockTime).apply();
	}

	public long getLastLockTime()
	{
		return mPreferencesGlobal.getLong(Settings.System.LAST_LOCK_TIME, 0);
	}

	/**
	 * Stores the ordinal, so reordering EUserStatusState changes what saved values mean; a null
	 * argument throws NullPointerException.
	 */
	public void setSubscriptionState(final EUserStatusState pUserStatusState)
	{
		mPreferencesGlobal.edit().putInt(Settings.System.SUBSCRIPTION_STATE, pUserStatusState.ordinal()).apply();
	}

	/**
	 * An absent key reads as STATUS_SYNC; a stored ordinal outside the enum's range returns null
	 * instead of throwing.
	 */
	public EUserStatusState getSubscriptionState()
	{
		final int ordinal = mPreferencesGlobal.getInt(Settings.System.SUBSCRIPTION_STATE,
				EUserStatusState.STATUS_SYNC.ordinal());

		if (ordinal >= 0 && ordinal < EUserStatusState.values().length)
			return EUserStatusState.values()[ordinal];

		return null;
	}

	public void setIsPermissionDialog(final boolean pIsPermissionDialog)
	{
		mPreferencesGlobal.edit().putBoolean(System.SIM_IS_PERMISSION_DIALOG, pIsPermissionDialog).apply();
	}

	public boolean isPermissionDialog()
	{
		return mPreferencesGlobal.getBoolean(System.SIM_IS_PERMISSION_DIALOG, false);
	}

	public int getActivationCodeState()
	{
		return mPreferencesGlobal.getInt(System.ACTIVATION_CODE_SENDED, 0);
	}

	public void setActivationCodeState(final int pActivationState)
	{
		mPreferencesGlobal.edit().putInt(System.ACTIVATION_CODE_SENDED, pActivationState).apply();
	}

	/**
	 * Goes through log.et, so every write and read of this flag is logged at error level and may
	 * be sent on to the remote and file logs.
	 */
	public void setIsHaveSim(final boolean pIsHaveSim)
	{
log.et("isHaveSim", "Set : " + String.valueOf(pIsHaveSim));

		mPreferencesGlobal.edit().putBoolean(System.SIM_IS_HAVE, pIsHaveSim).apply();
	}

	public boolean isHaveSim()
	{
		final boolean aBoolean = mPreferencesGlobal.getBoolean(System.SIM_IS_HAVE, false);

log.et("isHaveSim", "Get : " + String.valueOf(aBoolean));

		return aBoolean;
	}

	public void setWaitUnlock(final boolean pIsEnabled)
	{
		mPreferencesGlobal.edit().putBoolean(System.WAIT_UNLOCK, pIsEnabled).apply();
		log.dt(TAG, String.format("Logentries enabled: %b", pIsEnabled));
	}

	public boolean isWaitUnlock()
	{
		return mPreferencesGlobal.getBoolean(System.WAIT_UNLOCK, false);
	}

	public void setLogentriesEnabled(final boolean pIsEnabled)
	{
		mPreferencesGlobal.edit().putBoolean(System.LOGENTRIES_ENABLED, pIsEnabled).apply();
		log.dt(TAG, String.format("Logentries enabled: %b", pIsEnabled));
	}

	/**
	 * Defaults to C.LOGENTRIES_ENABLED; log.log itself tests that constant, not this stored value.
	 */
	public boolean isLogentriesEnabled()
	{
		return mPreferencesGlobal.getBoolean(System.LOGENTRIES_ENABLED, C.LOGENTRIES_ENABLED);
	}

	/**
	 * Made on first use from a random UUID with its dashes removed, cut to the first 8 hex
	 * characters and saved, so later calls return the same code until the global file is cleared.
	 * For example a UUID starting "3f2a9c1e-" yields "3f2a9c1e".
	 */
	public String getActivationRandom()
	{
		String uuid = mPreferencesGlobal.getString(System.ACTIVATION_CODE, "");

		if (TextUtils.isEmpty(uuid))
		{
			uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 8);
			mPreferencesGlobal.edit().putString(System.ACTIVATION_CODE, uuid).apply();
		}

		return uuid;
	}

	public void setPassword(final String pPassword)
	{
		mPreferencesGlobal.edit().putString(System.REG_PASSWORD, pPassword).apply();
	}

	public String getPassword()
	{
		return mPreferencesGlobal.getString(System.REG_PASSWORD, "");
	}

	/**
	 * An absent key reads as ordinal 0, the first EActivationState constant.
	 */
	public EActivationState getActivationState()
	{
		int ordinal = mPreferencesGlobal.getInt(System.ACTIVATION_STATE, 0);
		return EActivationState.values()[ordinal];
	}

	/**
	 * Null is stored as 0, so it reads back as the first constant rather than null.
	 */
	public void setActivationState(final EActivationState pActivationState)
	{
		mPreferencesGlobal.edit().putInt(System.ACTIVATION_STATE, (pActivationState == null)? 0 : pActivationState.ordinal()).apply();
	}

	/**
	 * -1 marks absence and the setter writes -1 for null, so null round-trips through this key and
	 * the account-detected key alike.
	 */
	public ERegistrationState getAccountStateSelected()
	{
		final int accountState = mPreferencesGlobal.getInt(System.ACCOUNT_STATE_SELECTED, -1);
		return accountState < 0? null : ERegistrationState.values()[accountState];
	}

	public void setAccountStateSelected(final ERegistrationState pAccountStateSelected)
	{
		mPreferencesGlobal.edit().putInt(System.ACCOUNT_STATE_SELECTED, (pAccountStateSelected == null)? -1 : pAccountStateSelected.ordinal()).apply();
	}

	public ERegistrationState getAccountDetected()
	{
		final int accountState = mPreferencesGlobal.getInt(System.ACCOUNT_DETECTED, -1);
		return accountState < 0? null : ERegistrationState.values()[accountState];
	}

	public void setAccountDetected(final ERegistrationState pAccountDetected)
	{
		mPreferencesGlobal.edit().putInt(System.ACCOUNT_DETECTED, (pAccountDetected == null)? -1 : pAccountDetected.ordinal()).apply();
	}

	/**
	 * Non-final: the lowest allowed location interval index is this value minus one, so with 7 it
	 * is 6, and changing it at runtime moves the floor for both reads and writes.
	 */
	public static int DECREASE_GPS_INDEX = 7;

	/**
	 * Defaults to the last index of C.GPS_INTERVALL, then clamps into [DECREASE_GPS_INDEX - 1,
	 * length - 1]. For a 10-entry array, a stored 2 reads as 6 and a stored 15 reads as 9.
	 */
	public int getLocationIntervalNew()
	{
		int pos = mPreferencesGlobal.getInt(Intervals.LOCATION_INTERAVAL_NEW, C.GPS_INTERVALL.length - 1);
		if(pos < DECREASE_GPS_INDEX - 1) pos = DECREASE_GPS_INDEX - 1;
		return Math.min(C.GPS_INTERVALL.length - 1, pos);
	}

	/**
	 * Raises low indexes to the floor only; the upper bound is applied on read, so a too-large
	 * index is stored as given.
	 */
	public void setLocationIntervalNewIndex(int pIndex)
	{
		if(pIndex < DECREASE_GPS_INDEX - 1) pIndex = DECREASE_GPS_INDEX - 1;
		mPreferencesGlobal.edit().putInt(Intervals.LOCATION_INTERAVAL_NEW, pIndex).apply();
	}

	public long getLocationIntervalNewMin()
	{
		return C.GPS_INTERVALL[getLocationIntervalNew()];
	}

	/**
	 * Same clamping as getLocationIntervalNew, but the default is the third index from the end.
	 */
	public int getLocationIntervalLockedNew()
	{
		int pos = mPreferencesGlobal.getInt(Intervals.LOCATION_INTERAVAL_LOCKED_NEW, C.GPS_INTERVALL.length - 3);
		if(pos < DECREASE_GPS_INDEX - 1) pos = DECREASE_GPS_INDEX - 1;
		return Math.min(C.GPS_INTERVALL.length - 1, pos);
	}

	public long getLocationIntervalLockedNewMin()
	{
		return C.GPS_INTERVALL[getLocationIntervalLockedNew()];
	}

	/**
	 * Chooses the locked interval while isLocked() is set and treats the array entry as minutes,
	 * converting to milliseconds: an entry of 15 gives 15 * 60 * 1000 = 900000.
	 */
	public long getLocationIntervalCurrent()
	{
		return (isLocked()) ? getLocationIntervalLockedNewMin() * 60 * 1000 : getLocationIntervalNewMin() * 60 * 1000;
	}

	public void setLocationIntervalLockedNewIndex(int pIndex)
	{
		if(pIndex < DECREASE_GPS_INDEX - 1) pIndex = DECREASE_GPS_INDEX - 1;
		mPreferencesGlobal.edit().putInt(Intervals.LOCATION_INTERAVAL_LOCKED_NEW, pIndex).apply();
	}

	public boolean isFirstStart()
	{
		return mPreferencesGlobal.getBoolean(System.FIRST_START, false);
	}

	public void setFirstStart(boolean start)
	{
		mPreferencesGlobal.edit().putBoolean(System.FIRST_START, start).apply(); 
	}

	/**
	 * Not clamped on either side, so setStickerInterval must be given an index inside
	 * C.STICKER_INTERVALL or getStickerIntervalSec throws ArrayIndexOutOfBoundsException.
	 */
	public int getStickerInterval()
	{
		return mPreferencesGlobal.getInt(Intervals.STICKER_INTERAVAL, C.STICKER_INTERVALL.length - 3);
	}

	public void setStickerInterval(int pIndex)
	{
		mPreferencesGlobal.edit().putInt(Intervals.STICKER_INTERAVAL, pIndex).apply();
	}

	/**
	 * Measured with elapsedRealtime, which counts from boot: with no stored time it returns the
	 * whole uptime, and after a reboot the stored value belongs to the previous boot's clock.
	 */
	public long getStickerDiffTime()
	{
		return SystemClock.elapsedRealtime() - mPreferencesGlobal.getLong(Intervals.ELAPSED_STICKER_TIME, 0L);
	}

	public void setStickerTime()
	{
		mPreferencesGlobal.edit().putLong(Intervals.ELAPSED_STICKER_TIME, SystemClock.elapsedRealtime()).apply();
	}

	public long getStickerIntervalSec()
	{
		return C.STICKER_INTERVALL[getStickerInterval()];
	}

	public long getLicenseType()
	{
		return mPreferencesGlobal.getLong(System.LICENSE_TYPE, -1);
	}

	public void setLicenseType(final long pLicenseType)
	{
		mPreferencesGlobal.edit().putLong(System.LICENSE_TYPE, pLicenseType).apply();
	}

	/**
	 * Logs each read and write at debug level; an absent key means slot 0.
	 */
	public int getDefSmsSlot()
	{
		int i = mPreferencesGlobal.getInt(System.DEF_SMS_SLOT, 0);
		log.dt(TAG, "getDefSmsSlot >> %d", i);
		return i;
	}

	public void setDefSmsSlot(int pSlotInd)
	{
		log.dt(TAG, "setDefSmsSlot >> %d", pSlotInd);
		mPreferencesGlobal.edit().putInt(System.DEF_SMS_SLOT, pSlotInd).apply();
	}

	public String getDefSimSerial()
	{
		return mPreferencesGlobal.getString(System.DEF_SIM_SERIAL, "-100");
	}

	@SuppressWarnings("ConstantConditions")
	public void setDefSimSerial(final String pSimSerial)
	{
		mPreferencesGlobal.edit().putString(System.DEF_SIM_SERIAL, pSimSerial).apply();
	}

	public boolean isSyncFailed()
	{
		return mPreferencesGlobal.getBoolean(System.SYNC_FAILED, false);
	}

	public void setSyncFailed(final boolean pIsSyncFailed)
	{
		mPreferencesGlobal.edit().putBoolean(System.SYNC_FAILED, pIsSyncFailed).apply();
	}

	/**
	 * Kept in the package-named file, so clearGlobal leaves it in place and the static change
	 * listeners report it.
	 */
	public boolean isAdmin()
	{
		return mPreferences.getBoolean(System.HAS_ADMIN, false);
	}

	public void setIsAdmin(final boolean pIsAdmin)
	{
		mPreferences.edit().putBoolean(System.HAS_ADMIN, pIsAdmin).apply();
	}

	public boolean isLocked()
	{
		return mPreferences.getBoolean(System.IS_LOCKED, false);
	}

	public void setIsLocked(final boolean pIsLocked)
	{
		mPreferences.edit().putBoolean(System.IS_LOCKED, pIsLocked).apply();
	}

	public boolean isRegLicanseAccept()
	{
		return mPreferencesGlobal.getBoolean(System.REG_LICENSE_ACCEPT, false);
	}

	public void setRegLicanseAccept(final boolean pRegLicanseAccept)
	{
		mPreferencesGlobal.edit().putBoolean(System.REG_LICENSE_ACCEPT, pRegLicanseAccept).apply();
	}

	@SuppressWarnings("UnusedReturnValue")
	public String getUniqueId()
	{
		return mPreferencesGlobal.getString(System.UNIQUE_ID, "");
	}

	@SuppressWarnings("WeakerAccess")
	public boolean isUniqueId()
	{
		if (TextUtils.isEmpty(getUniqueId()))
			return false;

		return true;
	}

	/**
	 * Worked cases: with no ID stored the value is written; with an ID but no sticker it is
	 * overwritten; with both present the call does nothing and reports nothing.
	 */
	@SuppressWarnings("WeakerAccess")
	public void setUniqueId(final String pUniqueId)
	{
		// Не перезаписываем, если уже есть и ID, и стикер
		if (!isUniqueId() || !isESticker())
			mPreferencesGlobal.edit().putString(System.UNIQUE_ID, pUniqueId).apply();
	}

	/**
	 * Every read is logged at debug level, including the ones made through isESticker and
	 * setUniqueId.
	 */
	public String getESticker()
	{
		final String sticker = mPreferencesGlobal.getString(System.ESTICKER, "");
		log.dt(TAG, String.format("getESticker: %s", TextUtils.isEmpty(sticker)? "empty" : sticker));
		return sticker;
	}

	public boolean isESticker()
	{
		if (TextUtils.isEmpty(getESticker()))
			return false;

		return true;
	}

	@SuppressWarnings("WeakerAccess")
	public void setESticker(final String pESticker)
	{
		log.dt(TAG, String.format("setESticker: %s", TextUtils.isEmpty(pESticker)? "empty" : pESticker));
		mPreferencesGlobal.edit().putString(System.ESTICKER, pESticker).apply();
	}

	public String getPhoneNumber()
	{
		return mPreferencesGlobal.getString(System.PHONE_NUMBER, "");
	}

	public void setPhoneNumber(final String pPhoneNumber)
	{
		mPreferencesGlobal.edit().putString(System.PHONE_NUMBER, pPhoneNumber).apply();
	}

	public String getPushRegId()
	{
		return mPreferences.getString(System.PUSH_REIGID, "");
	}

	public void setPushRegId(final String pRegId)
	{
		mPreferences.edit().putString(System.PUSH_REIGID, pRegId).apply();
	}

	/**
	 * Each call wraps the stored long in a new ConfigState, 0 when absent; the stored value
	 * changes through setFlags, which takes the raw long.
	 */
	public ConfigState getFlags()
	{
		return new ConfigState(mPreferencesGlobal.getLong(System.FLAGS, 0));
	}

	public void setFlags(final long pConfigState)
	{
		mPreferencesGlobal.edit().putLong(System.FLAGS, pConfigState).apply();
	}

	/**
	 * Key names in the files; stored values are found by these exact strings, so editing one
	 * leaves the old value unreachable.
	 */
	public static final class System
	{
		public static final String DEF_SIM_SERIAL = "key_sim_serial";

		public static final String HAS_ADMIN = "key_has_admin";
		public static final String IS_LOCKED = "key_is_locked";

		public static final String MAC = "key_mac";
		public static final String IMEI = "key_imei";
		public static final String UNIQUE_ID = "key_unique_id";
		public static final String PHONE_NUMBER = "key_phone_number";
		public static final String ESTICKER = "key_esticker";
		public static final String SYNC_FAILED = "key_sync_failed";
		public static final String ACTIVATION_STATE = "key_activation_state";
		public static final String ACCOUNT_DETECTED = "key_account_detected";
		public static final String ACCOUNT_STATE_SELECTED = "key_account_state_selected";
		public static final String REG_PASSWORD = "key_reg_password";
		public static final String REG_LICENSE_ACCEPT = "key_reg_license_accept";
		public static final String ACTIVATION_CODE = "key_activation_code";
		public static final String PUSH_REIGID = "key_push_reigid";
		public static final String LAST_LOCK_TIME = "key_last_lock_time";
		public static final String FIRST_START = "key_first_start";
		public static final String SUBSCRIPTION_STATE = "key_subscription_state";
		public static final String SIM_IS_PERMISSION_DIALOG = "key_sim_is_permission_dialog";
		public static final String ACTIVATION_CODE_SENDED = "key_activation_code_sended_state";
		public static final String SIM_IS_HAVE = "key_is_have_sim";
		public static final String LOGENTRIES_ENABLED = "key_logentries_enabled";
		public static final String WAIT_UNLOCK = "key_wait_unlock";
		// Всякие тумблеры и прочее
		public static final String FLAGS = "key_flags";
		// Тип лицензии, -1 по умолчанию
		public static final String LICENSE_TYPE = "key_license_type";
		public static final String DEF_SMS_SLOT = "key_def_sms_slot";
		public static final String SIM_COUNT_SLOTS = "key_sim_count_slots";
	}

	/**
	 * Interval keys must keep their spelling exactly as written for the same reason;
	 * ELAPSED_STICKER_TIME holds an elapsedRealtime reading, not wall-clock time.
	 */
	public static final class Intervals
	{
		public static final String LOCATION_INTERAVAL_NEW = "key_gs_location_interaval_new";
		public static final String LOCATION_INTERAVAL_LOCKED_NEW = "key_gs_location_inyerval_locked_new";
		public static final String STICKER_INTERAVAL = "key_gs_sticker_interaval_new";
		public static final String ELAPSED_STICKER_TIME = "key_elapsed_sticker_time";
	}
}
