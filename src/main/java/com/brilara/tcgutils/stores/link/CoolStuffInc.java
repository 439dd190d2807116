/*
 * Builds the Cool Stuff Inc. search link of a card, fixed to the first page of 25 results, while
 * TcgSiteLink keeps the logo, store code and match text.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

/**
 * Cool Stuff Inc. search of the card.
 */
public class CoolStuffInc extends TcgSiteLink {

	private static final String SEARCH_LINK = "https://www.coolstuffinc.com/main_search.php?pa=searchOnName&page=1&resultsPerPage=25&q=%s";

	public CoolStuffInc() {
		super(R.id.detail_coolStuffIncImage, R.string.storeCodeCoolStuffInc, R.drawable.ic_logo_coolstuffinc, "coolstuffinc");
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		// Only the q parameter changes with the card, taking its encoded name.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}
}
