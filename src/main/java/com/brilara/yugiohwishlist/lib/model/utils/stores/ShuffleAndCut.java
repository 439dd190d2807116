/*
 * Builds a ShuffleAndCut search link for a wishlist item by choosing a game-specific search
 * template from the item's game and formatting the encoded card name into it. The other methods
 * return fixed resource ids and the match string.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public class ShuffleAndCut implements SiteLink {

	private static final String URL_DEFAULT = "http://www.shuffleandcut.com";
	/**
	 * The two search templates differ only in the game parameter, 1 for MTG and 3 for Yu-Gi-Oh.
	 */
	private static final String SEARCH_LINK_MTG = URL_DEFAULT + "/content?page=game&game=1&sale=&search=%s";
	private static final String SEARCH_LINK_YUGIOH = URL_DEFAULT + "/content?page=game&game=3&sale=&search=%s";
	private static final String STRING_TO_MATCH = "shuffleandcut";

	public String getLink(TCGWishlistItem item) {
		String link;
		TcgGames game = item.getGame();
		switch (game) {
			case MTG -> link = SEARCH_LINK_MTG;
			case YUGIOH -> link = SEARCH_LINK_YUGIOH;
			// URL_DEFAULT has no %s, so for any other game String.format returns the bare site
			// address and ignores the name; a null game throws NullPointerException from the
			// switch.
			default -> link = URL_DEFAULT;
		}
		return String.format(Locale.US, link, item.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_shuffleAndCutImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeShuffleAndCut;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_shuffleandcut;
	}

	@Override
	public String getStringToMatch() {
		return STRING_TO_MATCH;
	}

}
