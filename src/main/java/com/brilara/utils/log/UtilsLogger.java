package com.brilara.utils.log;

import android.util.Log;

/**
 * Logger of the helper library: writes to logcat under the caller's tag.
 */
public final class UtilsLogger {

	private static final String LOG_TAG = "BrilaraUtils";

	private UtilsLogger() {
	}

	/**
	 * Debug message under the library's own tag.
	 */
	public static void debug(String message) {
		debug(LOG_TAG, message);
	}

	/**
	 * Debug message under the caller's tag.
	 */
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * Debug message with the throwable's stack trace.
	 */
	public static void debug(String tag, String message, Throwable t) {
		Log.d(tag, message, t);
	}

	/**
	 * Warning under the caller's tag.
	 */
	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	/**
	 * Warning with the throwable's stack trace.
	 */
	public static void warning(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}

	/**
	 * Error with the throwable's stack trace.
	 */
	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}

	/**
	 * Error described by the throwable's own message.
	 */
	public static void error(String tag, Throwable t) {
		Log.e(tag, t.getMessage(), t);
	}
}
