package com.brilara.utils.io;

import android.content.Context;

import com.brilara.utils.log.UtilsLogger;

/**
 * The app's analytics wrapper. STAND-IN: the analytics service is not rebuilt; each hit that would
 * be sent is written to the log through UtilsLogger at debug level instead. No method throws.
 */
public final class GoogleAnalyticsUtils {

	private static final String TAG = "GoogleAnalytics";

	private GoogleAnalyticsUtils() {
	}

	/**
	 * Event hit.
	 *
	 * @param label may be null or ""
	 * @param value may be null
	 */
	public static void trackEvent(Context context, String category, String action, String label, Long value) {
		send("event", category + " / " + action + " / " + label + " / " + value);
	}

	/**
	 * Event hit for a menu item click.
	 *
	 * @param value may be null
	 */
	public static void trackMenuClick(Context context, String menuId, Long value) {
		trackEvent(context, "menu_click", menuId, null, value);
	}

	/**
	 * Timing hit.
	 */
	public static void trackTime(Context context, String category, String name, String label, long millis) {
		send("timing", category + " / " + name + " / " + label + " / " + millis + " ms");
	}

	/**
	 * Link hits are labelled by the app, which knows its stores, so this wrapper tracks none itself.
	 *
	 * @return true when the link has been tracked here; always false
	 */
	public static boolean trackLinkEvent(Context context, String link, boolean rejected) {
		return false;
	}

	/**
	 * Non-fatal exception hit for a handled error.
	 */
	public static void trackErrorHandledException(Context context, String message, Throwable t) {
		send("exception", "error: " + message + " / " + t);
	}

	/**
	 * Non-fatal exception hit for a handled warning.
	 */
	public static void trackWarningHandledException(Context context, String message, Throwable t) {
		send("exception", "warning: " + message + " / " + t);
	}

	private static void send(String hitType, String hit) {
		UtilsLogger.debug(TAG, "(stand-in, not sent) " + hitType + ": " + hit);
	}
}
