package com.brilara.tcgutils.stores.link;

import com.brilara.yugiohwishlist.lib.R;

/**
 * BIG WEB (Japan); the game's search link comes from the app.
 */
public abstract class BigWebTcg extends TcgSiteLink {

	public BigWebTcg() {
		super(R.id.detail_bigwebImage, R.string.storeCodeBigWeb, R.drawable.ic_logo_bigweb, "bigweb");
	}
}
