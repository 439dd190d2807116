/*
 * Builds an eBay search link from the card name and the app's default game, which is read through
 * the context that subclasses supply.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

/**
 * eBay search of the card with the app's game.
 */
public abstract class TcgEbay extends TcgSiteLink {

	private static final String SEARCH_LINK = "https://www.ebay.com/sch/i.html?_nkw=%s+%s";

	public TcgEbay() {
		super(R.id.detail_ebayImage, R.string.storeCodeEbay, R.drawable.ic_logo_ebay, "ebay");
	}

	/**
	 * @return the app context
	 */
	protected abstract Context getContext();

	@Override
	public String getLink(TCGWishlistItem item) {
		// The encoded card name and the default game's getMkmLinkText fill the _nkw query, joined
		// by '+' so both terms are searched.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8(), TcgGames.getDefaultGame(getContext()).getMkmLinkText());
	}
}
