/*
 * Orders wishlist items by their notes text, ignoring case, through one shared, lazily created
 * instance that carries a fixed sort tag.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Sorts by notes, ignoring case; items without notes come first.
 */
public class WishlistItemNotesComparator extends WishlistComparator {

	private static WishlistItemNotesComparator instance;

	public static synchronized WishlistItemNotesComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemNotesComparator();
		}
		return instance;
	}

	private WishlistItemNotesComparator() {
	}

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		// With case ignored, "apple" and "Apple" compare as equal and give 0.
		return one.getNotes().compareToIgnoreCase(two.getNotes());
	}

	@Override
	protected String getGATag() {
		return "sort_notes";
	}
}
