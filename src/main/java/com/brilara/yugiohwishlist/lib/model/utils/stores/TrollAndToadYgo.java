/*
 * Narrows the shared TrollAndToad store to Yu-Gi-Oh by overriding getLink with a search fixed to
 * one category, filling the encoded card name into search-words.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.TrollAndToad;

import java.util.Locale;

public class TrollAndToadYgo extends TrollAndToad {

	private static final String TAT_SEARCH_LINK = "https://www.trollandtoad.com/category.php?selected-cat=4736&search-words=%s";

	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, TAT_SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

}
