/*
 * Orders wishlist items by their insertion timestamp through one shared, lazily created instance
 * that carries a fixed sort tag.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Sorts by insertion date, oldest first.
 */
public class WishlistItemInsertTimeComparator extends WishlistComparator {

	private static WishlistItemInsertTimeComparator instance;

	public static synchronized WishlistItemInsertTimeComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemInsertTimeComparator();
		}
		return instance;
	}

	private WishlistItemInsertTimeComparator() {
	}

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		// Long.compare gets the sign right for any two long timestamps; for example, 100 against
		// 250 is negative, so the item stamped 100 sorts first.
		return Long.compare(one.getInsertionDate(), two.getInsertionDate());
	}

	@Override
	protected String getGATag() {
		return "sort_insert_date";
	}
}
