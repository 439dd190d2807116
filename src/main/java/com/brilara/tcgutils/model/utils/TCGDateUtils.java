package com.brilara.tcgutils.model.utils;

import com.brilara.utils.DateUtils;

import java.util.concurrent.TimeUnit;

/**
 * The usage periods of free mode: a period lasts a week from its start.
 */
public final class TCGDateUtils {

	private static final long PERIOD_MILLIS = TimeUnit.DAYS.toMillis(7);

	private TCGDateUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * @param periodStartMillis start of the period, 0 when none started
	 * @return true when the period is over (or never started)
	 */
	public static boolean isOutDated(long periodStartMillis) {
		return DateUtils.isOutDated(periodStartMillis, PERIOD_MILLIS);
	}

	/**
	 * @return the days left in the period, counting a started day as a whole one
	 */
	public static int daysRemaining(long periodStartMillis) {
		long remaining = periodStartMillis + PERIOD_MILLIS - DateUtils.getSysDate();
		if (remaining <= 0) {
			return 0;
		}
		long day = TimeUnit.DAYS.toMillis(1);
		return (int) ((remaining + day - 1) / day);
	}
}
