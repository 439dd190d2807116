package com.brilara.tcgutils.model;

/**
 * A store or site that can be searched for a card, with its logo in the detail screen.
 */
public interface SiteLink {

	/**
	 * Search URL of the item on the site.
	 */
	String getLink(TCGWishlistItem item);

	/**
	 * View id of the site's logo in the detail layout.
	 */
	int getDetailLogoResourceId();

	/**
	 * String resource id of the site's code, used as its key.
	 */
	int getStoreCodeResourceId();

	/**
	 * Drawable id of the site's logo.
	 */
	int getDetailLogoDrawableId();

	/**
	 * Lower-case text found in every URL of the site.
	 */
	String getStringToMatch();
}
