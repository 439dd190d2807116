package com.brilara.tcgutils.stores.link;

import com.brilara.yugiohwishlist.lib.R;

/**
 * Troll and Toad; the game's search link comes from the app.
 */
public abstract class TrollAndToad extends TcgSiteLink {

	public TrollAndToad() {
		super(R.id.detail_trollAndToadImage, R.string.storeCodeTrollAndToad, R.drawable.ic_logo_trollandtoad, "trollandtoad");
	}
}
