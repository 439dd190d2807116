package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;

/**
 * Lifecycle, options menu and back helpers shared by the activities of the app.
 */
public final class TCGActivityUtils {

	private static final String TAG = TCGActivityUtils.class.getName();

	/**
	 * Result code of the detail screen telling the list what changed.
	 */
	public static final int RESULT_DETAIL_CHANGED = 12;

	private TCGActivityUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * @return true when the activity shows a wishlist (a TCGMasterActivity)
	 */
	public static boolean isMasterActivity(Activity activity) {
		return activity instanceof TCGMasterActivity;
	}

	/**
	 * Sets up the activity's ad, which is shown only in free mode and when online.
	 */
	public static void onCreateActivity(Activity activity) {
		try {
			AdImplementer.getInstance(activity).setupAd(activity, VersionUtils.isFreeMode(activity), URLUtils.isOnline(activity, false));
		} catch (Exception e) {
			UtilsLogger.debug(TAG, "Error onCreateActivity: " + e.getMessage(), e);
		}
	}

	/**
	 * Counts the screen view of the activity.
	 */
	public static void onStartActivity(Activity activity) {
		GoogleAnalyticsUtils.trackEvent(activity, "screen", "start", activity.getClass().getSimpleName(), null);
	}

	/**
	 * Ends the screen view of the activity.
	 */
	public static void onStopActivity(Activity activity) {
		GoogleAnalyticsUtils.trackEvent(activity, "screen", "stop", activity.getClass().getSimpleName(), null);
	}

	/**
	 * Called after the activity paused.
	 */
	public static void onPauseActivity(Activity activity) {
		UtilsLogger.debug(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	/**
	 * Called after the activity resumed.
	 */
	public static void onResumeActivity(Activity activity) {
		UtilsLogger.debug(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	/**
	 * Called before the activity is destroyed.
	 */
	public static void onDestroyActivity(Activity activity) {
		UtilsLogger.debug(TAG, "onDestroy " + activity.getClass().getSimpleName());
	}

	/**
	 * Builds the options menu of a list screen (menu_master) or a detail screen (menu_detail),
	 * hands its refresh item to the activity and shows whether a price refresh is running.
	 */
	public static boolean masterDetailOnCreateOptionsMenu(TCGMasterDetailActivity masterDetailActivity, Menu menu) {
		Activity activity = masterDetailActivity.getActivity();
		TCGMasterDetailFragment fragment;
		if (masterDetailActivity instanceof TCGMasterActivity) {
			activity.getMenuInflater().inflate(R.menu.menu_master, menu);
			MenuItem searchItem = menu.findItem(R.id.menu_searchEnabled);
			if (searchItem != null) {
				// The search bar starts as its preference says, and the checkable item follows it.
				searchItem.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
						activity.getString(R.string.key_preference_show_search_bar),
						activity.getResources().getBoolean(R.bool.default_preference_show_search_bar)));
			}
			fragment = ((TCGMasterActivity) masterDetailActivity).getMasterFragmentImpl();
		} else {
			activity.getMenuInflater().inflate(R.menu.menu_detail, menu);
			fragment = masterDetailActivity instanceof TCGDetailActivity
					? ((TCGDetailActivity) masterDetailActivity).getDetailFragmentImpl() : null;
		}
		masterDetailActivity.setRefreshMenuItem(menu.findItem(R.id.menu_refresh));
		if (fragment != null) {
			FragmentUtils.setRefreshButtonState(fragment);
		}
		return masterDetailActivity.superOnCreateOptionsMenu(menu);
	}

	/**
	 * Saves the shown card and returns to the list with what changed: result 12 with the item's id
	 * ("RESULT_WISHLIST_ID"), "EXTRA_CHANGE_FOOTER" and whether the card was added
	 * ("CARD_ELEMENT_ADDED").
	 */
	public static void detailOnBackPressed(TCGDetailActivity detailActivity) {
		TCGDetailFragment fragment = detailActivity.getDetailFragmentImpl();
		if (fragment == null) {
			return;
		}
		fragment.updateActualWishlistItemDataSource();
		TCGWishlistItem item = fragment.getItem();
		Intent data = new Intent();
		data.putExtra("RESULT_WISHLIST_ID", item != null ? item.getId() : -1L);
		// Quantity and prices may have changed, so the list's totals are redrawn.
		data.putExtra("EXTRA_CHANGE_FOOTER", item != null);
		data.putExtra("CARD_ELEMENT_ADDED", fragment.isHasBeenAdded());
		detailActivity.getActivity().setResult(RESULT_DETAIL_CHANGED, data);
	}

	/**
	 * Tells the shown detail fragment that the card database is ready.
	 */
	public static void detailOnCreateDBFinished(TCGDetailActivity detailActivity) {
		TCGDetailFragment fragment = detailActivity.getDetailFragmentImpl();
		if (fragment != null) {
			fragment.onCreateDBFinished();
		}
	}

	/**
	 * @return true unless the background refresh on battery and connection changes is turned off
	 */
	public static boolean isReceiverEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.key_preference_receiver_enabled),
				context.getResources().getBoolean(R.bool.default_preference_receiver_enabled));
	}

	/**
	 * Records that the store page was visited, so the rating prompt is not shown again.
	 */
	public static void trackVisitGooglePlay(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("LEAVE_FEEDBACK_VISITED", true).commit();
	}
}
