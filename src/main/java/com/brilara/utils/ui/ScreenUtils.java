package com.brilara.utils.ui;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Screen state helpers. The orientation is the one of the current resource configuration, so it
 * agrees with the layout variant that was inflated.
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * @return true when the activity's configuration is portrait
	 */
	public static boolean isOrientationPortrait(Activity activity) {
		return getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * @return true when the activity's configuration is landscape
	 */
	public static boolean isOrientationLandscape(Activity activity) {
		return getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
	}

	private static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}
}
