package com.brilara.utils;

/**
 * Date helpers. Dates are epoch milliseconds.
 */
public final class DateUtils {

	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

	private DateUtils() {
	}

	/**
	 * @return the current time in epoch milliseconds
	 */
	public static long getSysDate() {
		return System.currentTimeMillis();
	}

	/**
	 * Tells whether the interval has passed since the given time. A time of 0 (never stored) is
	 * always outdated.
	 *
	 * @param lastTimeMillis the last time, epoch milliseconds
	 * @param intervalMillis the interval, in milliseconds
	 * @return true when at least intervalMillis have passed since lastTimeMillis
	 */
	public static boolean isOutDated(long lastTimeMillis, long intervalMillis) {
		return getSysDate() - lastTimeMillis >= intervalMillis;
	}

	/**
	 * @return the hours in milliseconds
	 */
	public static long millisFromHours(int hours) {
		return hours * MILLIS_PER_HOUR;
	}
}
