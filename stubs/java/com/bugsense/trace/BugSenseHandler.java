/*
 * STAND-IN for the BugSense crash-reporting SDK (com.bugsense.trace.BugSenseHandler), which no
 * registry serves. Crash reporting is not rebuilt: nothing is sent; reports go to logcat.
 * Only the members the app calls are here.
 */
package com.bugsense.trace;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in crash reporter: keeps the extra data and logs the exceptions it would send.
 */
public class BugSenseHandler {

	private static final String TAG = "BugSense";
	private static final Map<String, String> CRASH_EXTRA_DATA = new HashMap<String, String>();

	private BugSenseHandler() {
	}

	/**
	 * Adds a key/value pair sent along with every later report.
	 */
	public static synchronized void addCrashExtraData(String key, String value) {
		CRASH_EXTRA_DATA.put(key, value);
	}

	/**
	 * Logs the handled exception with the extra data instead of sending it.
	 */
	public static synchronized void sendExceptionMessage(String tag, String message, Exception exception) {
		Log.e(TAG, "(stand-in, not sent) " + tag + ": " + message + " " + CRASH_EXTRA_DATA, exception);
	}
}
