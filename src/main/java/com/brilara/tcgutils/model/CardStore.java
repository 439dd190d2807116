package com.brilara.tcgutils.model;

import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;

/**
 * An item and the store whose prices were just fetched for it, published as refresh progress.
 */
public class CardStore {

	private final TCGWishlistItem item;
	private final TCGStoreMode store;

	public CardStore(TCGWishlistItem item, TCGStoreMode store) {
		this.item = item;
		this.store = store;
	}

	public TCGWishlistItem getItem() {
		return item;
	}

	public TCGStoreMode getStore() {
		return store;
	}
}
