package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.model.SiteLink;

/**
 * A linked store given by its detail logo view, store code string, logo drawable and the text
 * found in its links.
 */
abstract class TcgSiteLink implements SiteLink {

	private final int detailLogoResourceId;
	private final int storeCodeResourceId;
	private final int detailLogoDrawableId;
	private final String stringToMatch;

	TcgSiteLink(int detailLogoResourceId, int storeCodeResourceId, int detailLogoDrawableId, String stringToMatch) {
		this.detailLogoResourceId = detailLogoResourceId;
		this.storeCodeResourceId = storeCodeResourceId;
		this.detailLogoDrawableId = detailLogoDrawableId;
		this.stringToMatch = stringToMatch;
	}

	@Override
	public int getDetailLogoResourceId() {
		return detailLogoResourceId;
	}

	@Override
	public int getStoreCodeResourceId() {
		return storeCodeResourceId;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return detailLogoDrawableId;
	}

	@Override
	public String getStringToMatch() {
		return stringToMatch;
	}
}
