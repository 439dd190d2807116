package com.brilara.yugiohwishlist.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilara.utils.VersionUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

/**
 * The application: keeps the application context for the classes that have no context of their
 * own, and tells the edition, build type and version of the installed app.
 */
public class YuGiOhWishlist extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity or service starts: classes without a context read it, one
		// (WishlistCardsDataSource) in a field initializer.
		context = getApplicationContext();
	}

	/**
	 * @return the application context
	 */
	public static Context getAppContext() {
		return context;
	}

	/**
	 * @return true in the free edition, which has the free limits; the paid edition is the package
	 *         named by R.string.app_package_pro
	 */
	public static boolean isFreeMode() {
		return VersionUtils.isFreeMode(getAppContext());
	}

	/**
	 * @return true for a debuggable build, which writes the debug logs
	 */
	public static boolean isDebug() {
		return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * @return the version name of the installed app, empty when the package manager does not know it
	 */
	public static String getApplicationVersion() {
		try {
			return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LoggerYuGiOhWishlist.warning("Package not found: " + getAppContext().getPackageName(), e);
			return "";
		}
	}
}
