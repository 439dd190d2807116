/*
 * Orders wishlist items by rarity through one shared, lazily created instance that carries a fixed
 * sort tag, settling missing rarities before any real comparison.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGRarity;

/**
 * Sorts by rarity in the game's rarity order; items without a rarity come first.
 */
public class WishlistItemRarityComparator extends WishlistComparator {

	private static WishlistItemRarityComparator instance;

	public static synchronized WishlistItemRarityComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemRarityComparator();
		}
		return instance;
	}

	private WishlistItemRarityComparator() {
	}

	@Override
	protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
		TCGRarity rarity1 = one.getRarity();
		TCGRarity rarity2 = two.getRarity();
		if (rarity1 == null || rarity2 == null) {
			// A missing rarity maps to 0 and a present one to 1, and the two are subtracted: null
			// against a rarity gives 0-1 = -1, a rarity against null gives 1, and two nulls give
			// 0.
			return (rarity1 == null ? 0 : 1) - (rarity2 == null ? 0 : 1);
		}
		return rarity1.compareTo(rarity2);
	}

	@Override
	protected String getGATag() {
		return "sort_rarity";
	}
}
