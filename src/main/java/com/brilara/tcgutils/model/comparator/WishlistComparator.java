package com.brilara.tcgutils.model.comparator;

import android.content.Context;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Comparator;

/**
 * Base of the list sorts. A subclass gives the ordering of one field in compareItems; compare
 * applies it, reversed while compareSense is set. The sort the user picked last is remembered by
 * its class name in the preference KEY_COMPARATOR_CLASS_NAME and restored through the class's
 * static getInstance().
 */
public abstract class WishlistComparator implements Comparator<TCGWishlistItem> {

	public static final String KEY_COMPARATOR_CLASS_NAME = "KEY_COMPARATOR_CLASS_NAME";

	private static final String TAG = WishlistComparator.class.getName();

	/** False: ascending by compareItems; true: reversed. */
	protected boolean compareSense;

	/**
	 * Ordering of the two items by this sort's field: negative, zero or positive.
	 */
	protected abstract int compareItems(TCGWishlistItem one, TCGWishlistItem two);

	/**
	 * Analytics label of this sort.
	 */
	protected abstract String getGATag();

	@Override
	public int compare(TCGWishlistItem one, TCGWishlistItem two) {
		return compareSense ? compareItems(two, one) : compareItems(one, two);
	}

	/**
	 * Icon of the sort while ascending.
	 */
	public int getImageIdUp() {
		return R.drawable.ic_action_sort_up;
	}

	/**
	 * Icon of the sort while reversed.
	 */
	public int getImageIdDown() {
		return R.drawable.ic_action_sort_down;
	}

	/**
	 * Icon for the current direction.
	 */
	public int getImageId() {
		return compareSense ? getImageIdDown() : getImageIdUp();
	}

	/**
	 * Reverses the direction of this sort.
	 */
	public void switchSense() {
		compareSense = !compareSense;
	}

	/**
	 * Remembers this sort as the user's choice and tracks it.
	 */
	public void select(Context context) {
		PreferenceUtils.putPreferenceString(context, KEY_COMPARATOR_CLASS_NAME, getClass().getName());
		GoogleAnalyticsUtils.trackMenuClick(context, getGATag(), compareSense ? 1L : 0L);
	}

	/**
	 * The sort remembered by select, or null when none is stored or it cannot be restored.
	 */
	public static WishlistComparator getSelected(Context context) {
		String className = PreferenceUtils.getPreferenceString(context, KEY_COMPARATOR_CLASS_NAME, "");
		if (className.length() == 0) {
			return null;
		}
		try {
			return (WishlistComparator) Class.forName(className).getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Cannot restore comparator " + className, e);
			return null;
		}
	}
}
