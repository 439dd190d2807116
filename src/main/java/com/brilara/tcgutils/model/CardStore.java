package com.brilara.tcgutils.model;

import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;

/**
 * An item and the store whose prices were just fetched for it, published as refresh progress.
 * The store changes as the refresh goes from store to store.
 */
public class CardStore {

	private final TCGWishlistItem item;
	private TCGStoreMode store;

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

	public void setStore(TCGStoreMode store) {
		this.store = store;
	}
}
