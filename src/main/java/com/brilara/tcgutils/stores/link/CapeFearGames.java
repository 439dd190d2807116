/*
 * Builds the Cape Fear Games search link of a card, while TcgSiteLink keeps the logo view, store
 * code, logo drawable and match text given to its constructor.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

/**
 * Cape Fear Games search of the card.
 */
public class CapeFearGames extends TcgSiteLink {

	private static final String SEARCH_LINK = "https://www.capefeargames.com/advanced_search?search[fuzzy_search]=%s";

	public CapeFearGames() {
		super(R.id.detail_capeFearGamesImage, R.string.storeCodeCapeFearGames, R.drawable.ic_logo_capefeargames, "capefeargames");
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		// The only %s takes the item's encoded card name.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}
}
