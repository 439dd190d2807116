/*
 * Orders wishlist items by quantity through one shared, lazily created instance that carries a
 * fixed sort tag.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Sorts by quantity, smallest first.
 */
public class WishlistItemCountComparator extends WishlistComparator {

	private static WishlistItemCountComparator instance;

	public static synchronized WishlistItemCountComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemCountComparator();
		}
		return instance;
	}

	private WishlistItemCountComparator() {
	}

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		// Integer.compare avoids the overflow that subtracting two large quantities could cause,
		// and it returns 0 for equal quantities.
		return Integer.compare(one.getQty(), two.getQty());
	}

	@Override
	protected String getGATag() {
		return "sort_qty";
	}
}
