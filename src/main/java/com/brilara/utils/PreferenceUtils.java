package com.brilara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes values in the default shared preferences of the app, the same store the
 * preference screens use. Writes are committed synchronously.
 */
public final class PreferenceUtils {

	private PreferenceUtils() {
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the stored long, or def when the key is not stored
	 */
	public static long getPreferenceLong(Context context, String key, long def) {
		return getPreferences(context).getLong(key, def);
	}

	/**
	 * Stores a long.
	 *
	 * @return true when the write was committed
	 */
	public static boolean putPreferenceLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * @return the stored string, or def when the key is not stored
	 */
	public static String getPreferenceString(Context context, String key, String def) {
		return getPreferences(context).getString(key, def);
	}

	/**
	 * Stores a string.
	 *
	 * @return true when the write was committed
	 */
	public static boolean putPreferenceString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored boolean, or def when the key is not stored
	 */
	public static boolean getPreferenceBoolean(Context context, String key, boolean def) {
		return getPreferences(context).getBoolean(key, def);
	}

	/**
	 * @return the stored int, or def when the key is not stored
	 */
	public static int getPreferenceInt(Context context, String key, int def) {
		return getPreferences(context).getInt(key, def);
	}

	/**
	 * Stores an int.
	 *
	 * @return true when the write was committed
	 */
	public static boolean putPreferenceInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}
}
