/*
 * Builds an Amazon search link, limited to toys and games, from the card name and the app's
 * default game, which is read through the context that subclasses supply.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

/**
 * Amazon search of the card with the app's game.
 */
public abstract class TcgAmazon extends TcgSiteLink {

	private static final String SEARCH_LINK = "https://www.amazon.com/s?k=%s+%s&i=toys-and-games";

	public TcgAmazon() {
		super(R.id.detail_amazonImage, R.string.storeCodeAmazon, R.drawable.ic_logo_amazon, "amazon");
	}

	/**
	 * @return the app context
	 */
	protected abstract Context getContext();

	@Override
	public String getLink(TCGWishlistItem item) {
		// The first %s takes the encoded card name and the second the default game's
		// getMkmLinkText, joined by '+' in the query.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8(), TcgGames.getDefaultGame(getContext()).getMkmLinkText());
	}
}
