package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Sorts by the stored price-update time, oldest (or never updated) first, so a refresh can stop
 * at the first item that is still up to date.
 */
public class WishlistItemUpdateTimeComparator extends WishlistComparator {

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		return Long.compare(one.getRealUpdateDate(), two.getRealUpdateDate());
	}

	@Override
	protected String getGATag() {
		return "sort_update_date";
	}
}
