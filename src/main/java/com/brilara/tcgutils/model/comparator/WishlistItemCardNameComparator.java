/*
 * Orders wishlist items alphabetically by card name through one shared, lazily created instance
 * that carries a fixed sort tag.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Sorts by card name, ignoring case.
 */
public class WishlistItemCardNameComparator extends WishlistComparator {

	private static WishlistItemCardNameComparator instance;

	/**
	 * Synchronized so that two concurrent first calls cannot create two instances.
	 */
	public static synchronized WishlistItemCardNameComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemCardNameComparator();
		}
		return instance;
	}

	private WishlistItemCardNameComparator() {
	}

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		return one.getCardName().compareToIgnoreCase(two.getCardName());
	}

	@Override
	protected String getGATag() {
		return "sort_name";
	}
}
