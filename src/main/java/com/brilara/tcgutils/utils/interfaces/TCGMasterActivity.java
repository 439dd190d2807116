package com.brilara.tcgutils.utils.interfaces;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The activity that shows the list of a wishlist, with the detail pane in two-pane layouts.
 */
public interface TCGMasterActivity extends TCGMasterDetailActivity {

	/**
	 * @return the list fragment, or null
	 */
	TCGMasterFragment getMasterFragmentImpl();

	/**
	 * @return the detail fragment of the second pane, or null
	 */
	TCGDetailFragment getDetailFragmentImpl();

	/**
	 * Redraws the list after an item changed.
	 */
	void notifyItemChanged();

	/**
	 * @return true when the detail pane is shown beside the list
	 */
	boolean isTwoPane();

	/**
	 * Sets whether the detail pane is shown beside the list.
	 */
	void setTwoPane(boolean twoPane);

	/**
	 * Makes list items stay activated when clicked.
	 */
	void setActivateOnItemClick(boolean activateOnItemClick);

	/**
	 * Shows the given detail fragment in the detail pane.
	 */
	void startDetailFragment(TCGDetailFragment fragment);

	/**
	 * Opens the preferred wishlist.
	 */
	void startPreferredListFragment();

	/**
	 * Opens a list fragment with the given arguments and title (null for the wishlist's name).
	 */
	void startPreferredListFragment(Bundle args, String listName);

	/**
	 * Keeps a list thumbnail in the memory cache.
	 */
	void addBitmapToMemoryCache(String imgPath, Bitmap bitmap);
}
