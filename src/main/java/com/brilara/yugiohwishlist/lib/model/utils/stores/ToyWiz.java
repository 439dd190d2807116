/*
 * Builds a ToyWiz database search link by formatting the item's UTF-8 encoded card name into the v
 * query parameter, and supplies fixed logo, store-code and match values for SiteLink.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public final class ToyWiz implements SiteLink {

	private static final String SEARCH_LINK = "http://database.toywiz.com/index.php?f=search&v=%s";
	private static final String STRING_TO_MATCH = "toywiz";


	public String getLink(TCGWishlistItem item) {
		// Locale.US keeps the formatting independent of the device locale; the name is used
		// exactly as already encoded.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_toyWizImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeToyWiz;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_toywiz;
	}

	@Override
	public String getStringToMatch() {
		return STRING_TO_MATCH;
	}

}
