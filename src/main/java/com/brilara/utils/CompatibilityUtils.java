package com.brilara.utils;

import android.os.Build;

/**
 * Platform checks that choose between the framework APIs and their support-library fallbacks. The
 * framework ActionBar, framework fragments and the CursorAdapter(Context, Cursor, int) constructor
 * all came with Honeycomb (API 11).
 */
public final class CompatibilityUtils {

	private CompatibilityUtils() {
	}

	/**
	 * @return true when the framework ActionBar is available
	 */
	public static boolean isActionMenuAvailable() {
		return isHoneycombOrLater();
	}

	/**
	 * @return true when framework fragments (android.app.Fragment) are available
	 */
	public static boolean isFragmentAvailable() {
		return isHoneycombOrLater();
	}

	/**
	 * @return true when the CursorAdapter(Context, Cursor, int flags) constructor is available
	 */
	public static boolean isNewCursorAdapterConstructorAvailable() {
		return isHoneycombOrLater();
	}

	private static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
