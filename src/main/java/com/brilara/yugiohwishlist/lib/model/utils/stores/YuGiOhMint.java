/*
 * Builds a YuGiOhMint search link by appending the item's UTF-8 encoded card name as the last path
 * segment, and returns fixed logo, store-code and match values for SiteLink.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public final class YuGiOhMint implements SiteLink {

	private static final String SEARCH_LINK = "http://yugiohmint.com/search/%s";
	private static final String STRING_TO_MATCH = "yugiohmint";


	public String getLink(TCGWishlistItem item) {
		// The encoded name fills a path segment rather than a query parameter; Locale.US keeps the
		// formatting independent of the device locale.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_yugiohMintImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeYugiohMint;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_yuhiohmint;
	}

	@Override
	public String getStringToMatch() {
		return STRING_TO_MATCH;
	}

}
