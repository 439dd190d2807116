package com.brilara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;

/**
 * Edition and version state of the installed app: free or paid edition, visits, and whether an
 * installed update has not been started yet.
 */
public final class VersionUtils {

	private static final String TAG = VersionUtils.class.getName();
	private static final String KEY_VISITED_VERSION_CODE = "KEY_VERSION_UTILS_VISITED_VERSION_CODE";

	private VersionUtils() {
	}

	/**
	 * Tells the free edition from the paid one: the paid edition is the package named by
	 * R.string.app_package_pro, every other package is the free edition. This is the purchase
	 * check; nothing else changes it.
	 */
	public static boolean isFreeMode(Context context) {
		return !context.getPackageName().equals(context.getString(R.string.app_package_pro));
	}

	/**
	 * Records the version visited, which ends the upgrade state, and counts the visit through the
	 * app's ActivityUtils.trackVisit, which asks for a rating every tenth visit.
	 */
	public static void trackVisit(Activity activity) {
		long versionCode = getVersionCode(activity);
		PreferenceUtils.putPreferenceLong(activity, KEY_VISITED_VERSION_CODE, versionCode);
		UtilsLogger.debug(TAG, "Visit of version " + versionCode);
		ActivityUtils.trackVisit(activity);
	}

	/**
	 * Tells whether the app is upgrading: an update has been installed over a version that was
	 * visited, and the new version has not been visited (started) yet. A fresh install is not an
	 * upgrade.
	 */
	public static boolean isUpgrade(Context context) {
		long visitedVersionCode = PreferenceUtils.getPreferenceLong(context, KEY_VISITED_VERSION_CODE, 0);
		return visitedVersionCode > 0 && visitedVersionCode < getVersionCode(context);
	}

	/**
	 * @return the version code of the installed app, 0 when the package manager does not know it
	 */
	@SuppressWarnings("deprecation")
	public static long getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			UtilsLogger.warning(TAG, "Package not found: " + context.getPackageName(), e);
			return 0;
		}
	}
}
