package com.brilara.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.yugiohwishlist.lib.R;

/**
 * Dialogs of the helper library.
 */
public final class DialogBuilder {

	private static final String KEY_CHANGE_LOG_VERSION_CODE = "KEY_CHANGE_LOG_VERSION_CODE";

	private DialogBuilder() {
	}

	/**
	 * Shows the change log (R.string.changelog_title and changelog_text) once for each new version
	 * the app is updated to. A fresh install only records its version and shows nothing.
	 */
	public static void showChangeLogIfNeeded(Activity activity) {
		long versionCode = VersionUtils.getVersionCode(activity);
		long shownVersionCode = PreferenceUtils.getPreferenceLong(activity, KEY_CHANGE_LOG_VERSION_CODE, -1);
		if (shownVersionCode < versionCode) {
			PreferenceUtils.putPreferenceLong(activity, KEY_CHANGE_LOG_VERSION_CODE, versionCode);
			if (shownVersionCode >= 0) {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.changelog_title)
						.setMessage(R.string.changelog_text)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	}
}
