package com.zalvabex.mobilesafaty.mobilesafety.utils;

import java.util.regex.Pattern;

/**
 * Constants
 */
public final class C
{
	/**
	 * Base address of the backend; request paths are appended to it. A setting: the system
	 * property "mobilesafety.api" points the app at a server, by default the stand-in on this
	 * machine (stubs/server).
	 */
	public static final String API_ENDPOINT = System.getProperty("mobilesafety.api", "http://127.0.0.1:18089/api/");

	/**
	 * Personal cabinet; the phone number is appended.
	 */
	public static final String LOGIN_PAGE_URL = API_ENDPOINT + "cabinet?login=";

	public static final boolean LOGENTRIES_ENABLED = false;

	public static final String LOGENTRIES_TOKEN = "";

	/**
	 * Location intervals in minutes. Settings keeps an index into this array and clamps it to
	 * [Settings.DECREASE_GPS_INDEX - 1, length - 1].
	 */
	public static final long[] GPS_INTERVALL = {1, 2, 3, 5, 10, 15, 30, 60, 120, 180};

	/**
	 * E-sticker intervals in seconds; 0 or less means never. Matches R.array.esticker_intervals_array.
	 */
	public static final long[] STICKER_INTERVALL = {15 * 60, 30 * 60, 60 * 60, 2 * 60 * 60, 4 * 60 * 60, -1};

	/**
	 * MCC + MNC of the supported operator's SIMs
	 */
	public static final String[] OPERATOR_CODE = {"25501"};

	public static final class PatternValid
	{
		// 380 and nine digits
		public static final Pattern PHONE = Pattern.compile("^380\\d{9}$");
	}
}
