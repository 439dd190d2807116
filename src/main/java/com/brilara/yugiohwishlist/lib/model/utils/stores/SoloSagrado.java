/*
 * Links a wishlist item to a SoloSagrado search by placing its UTF-8 encoded card name in the pesq
 * query parameter; the other methods return fixed logo, store-code and match values.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public final class SoloSagrado implements SiteLink {

	private static final String SEARCH_LINK = "http://www.solosagrado.com.br/busca?pg=15&categoria=&pesq=%s";
	private static final String STRING_TO_MATCH = "solosagrado";


	public String getLink(TCGWishlistItem item) {
		// Locale.US keeps the formatting independent of the device locale; the name goes in
		// exactly as getCardNameEncodedUTF8 returns it.
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_soloSagradoImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeSoloSagrado;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_solosagrado;
	}

	@Override
	public String getStringToMatch() {
		return STRING_TO_MATCH;
	}

}
