package com.brilara.utils.io;

import android.database.DatabaseUtils;

import com.brilara.utils.log.UtilsLogger;

import java.io.Closeable;

/**
 * Stream and database resource helpers.
 */
public final class IOUtils {

	private static final String TAG = IOUtils.class.getName();

	private IOUtils() {
	}

	/**
	 * Closes what it is handed, ignoring null, and logs instead of throwing. Takes any Closeable
	 * (streams, readers, writers, cursors, databases, statements) and DatabaseUtils.InsertHelper,
	 * which is not Closeable.
	 *
	 * @param resource the resource to close, may be null
	 */
	@SuppressWarnings("deprecation")
	public static void closeSilently(Object resource) {
		try {
			if (resource instanceof Closeable) {
				((Closeable) resource).close();
			} else if (resource instanceof DatabaseUtils.InsertHelper) {
				((DatabaseUtils.InsertHelper) resource).close();
			}
		} catch (Exception e) {
			UtilsLogger.debug(TAG, "Error closing " + resource.getClass().getName(), e);
		}
	}
}
