/*
 * Sends log messages to Android's Log, and also to Google Analytics for errors and warnings that
 * carry a throwable; errors can also go to BugSense. Every overload funnels into debug(String,
 * String, Exception), the private error(String, Throwable, boolean) or warning(String, Throwable).
 * The item-aware and private error methods catch their own exceptions, so a failure while logging
 * does not reach the caller.
 */
package com.brilara.yugiohwishlist.lib.model.utils.log;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Use this to log errors and warnings and send them to Google Analytics and BugSense.
 */
public class LoggerYuGiOhWishlist {

	private static final String LOG_TAG = "YuGiOhWishlist";
	public static final String CLOSING_STREAM_ERROR = "Couldn't close Stream";

	private final static String ERROR_MESSAGE = "ERROR_MESSAGE";    
	private final static String APP_STORE = "APP_STORE";
	private final static String LOG_LEVEL = "LOG_LEVEL";
		
	private final static String ERROR_TAG = "Generic Error";

	private static interface LogLevel {
		static final String ERROR = "ERROR";
		static final String WARNING = "WARNING";
	}
	
	public static void debug(String message) {
		debug(LOG_TAG, message, null);
	}

	public static void debug(String tag, String message) {
		debug(tag, message, null);
	}

	/**
	 * Nothing is logged unless YuGiOhWishlist.isDebug() is true and message is non-null; for
	 * example, debug(e) on an exception with no message prints nothing.
	 */
	public static void debug(String tag, String message, Exception e) {
		if(YuGiOhWishlist.isDebug() && message != null) {
			if(e != null) {
				Log.d(tag, message, e);
			} else {
				Log.d(tag, message);
			}
		}
	}
	
	public static void debug(Exception e) {
		debug(LOG_TAG, e);
	}

	public static void debug(String logTag, Exception e) {
		if(e != null) {
			debug(logTag, e.getMessage(), e);
		}
	}

	public static void error(String message) {
		error(message, null);
	}

	/**
	 * Passes bugSense=false so the private error does not send under the generic tag; instead it
	 * sends here, using the caller's message as the tag and the card name, or "Empty card", as the
	 * BugSense message.
	 */
	public static void error(String message, WishlistItem item, Exception e) {
		try {
			if(item != null) {
				error("Card: " + item.getCardName() + " Message: " + message, e, false);
				bugSenseSendExceptionMessage(message, item.getCardName(), e);
				acraLogThrowable(LogLevel.ERROR, e, message);
			} else {
				error("Empty card error Message: " + message, e, false);
				bugSenseSendExceptionMessage(message, "Empty card", e);
				acraLogThrowable(LogLevel.ERROR, e, message);
			}
		} catch (Exception ex) {
			// Logging must never throw
		}
	}

	public static void error(String message, Throwable e) {
		error(message, e, true);
	}

	/**
	 * With a null throwable only Log.e runs; bugSenseSendExceptionMessage is still called when
	 * bugSense is true, but it ignores a null throwable, so nothing is sent.
	 */
	private static void error(String message, Throwable e, boolean bugSense) {
		try {
			if(e == null) {
				Log.e(LOG_TAG, message);
			} else {
				Log.e(LOG_TAG, message, e);
				GoogleAnalyticsUtils.trackErrorHandledException(YuGiOhWishlist.getAppContext(), message, e);
				acraLogThrowable(LogLevel.ERROR, e, message);
			}
			if(bugSense) {
				bugSenseSendExceptionMessage(ERROR_TAG, message, e);
			}
		} catch (Exception ex) {
			// Logging must never throw
		}
	}

	public static void error(Throwable e) {
		// Requests a garbage collection before logging an OutOfMemoryError.
		if(e instanceof OutOfMemoryError) {
			System.gc();
		}
		error(e.getMessage(), e);
	}

	public static void warning(String message, WishlistItem item, Throwable e) {
		if(item != null) {
			warning(message + " on card " + item.getCardName(), e);
		} else {
			warning(message + " on empty card", e);
		}
	}

	public static void warning(String message) {
		warning(message, null);
	}

	/**
	 * Warnings never reach BugSense; they go only to Log.w, plus Analytics when a throwable is
	 * given.
	 */
	public static void warning(String message, Throwable e) {
		if(e == null) {
			Log.w(LOG_TAG, message);
		} else {
			Log.w(LOG_TAG, message, e);
			GoogleAnalyticsUtils.trackWarningHandledException(YuGiOhWishlist.getAppContext(), message, e);
			acraLogThrowable(LogLevel.WARNING, e, message);
		}
	}

	public static void warning(Throwable e) {
		warning(e.getMessage(), e);
	}

	public static void warning(InputStream inputStream) {
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token; an empty stream has no token and logs an empty string.
		Scanner s = new Scanner(inputStream).useDelimiter("\\A");
		warning(s.hasNext() ? s.next() : "", null);
	}
	
	private static void bugSenseSendExceptionMessage(String tag, String message, Throwable t) {
		// Only Exceptions are sent, so Errors such as OutOfMemoryError reach Analytics but not
		// BugSense; a failure while sending is logged, not rethrown.
		if(t instanceof Exception) {
			try {
				BugSenseHandler.addCrashExtraData(APP_STORE, YuGiOhWishlist.getAppContext().getString(R.string.webstore_code));
				BugSenseHandler.sendExceptionMessage(tag, message, (Exception)t);
			} catch (Throwable ex) {
				Log.e(LOG_TAG, "Error on BUGSense logging", ex);
			}
		}
	}
	
	private static void acraLogThrowable(String logLevel, Throwable t, String message) {
		try {
			if(t instanceof OutOfMemoryError) {
				System.gc();
			}
		} catch (Throwable ex) {
			Log.e(LOG_TAG, "Error on ACRA logging", ex);
		}
	}

}
