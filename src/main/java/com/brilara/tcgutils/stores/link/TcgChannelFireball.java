package com.brilara.tcgutils.stores.link;

import com.brilara.yugiohwishlist.lib.R;

/**
 * ChannelFireball; the game's search link comes from the app.
 */
public abstract class TcgChannelFireball extends TcgSiteLink {

	public TcgChannelFireball() {
		super(R.id.detail_channelFireballImage, R.string.storeCodeChannelFireball, R.drawable.ic_logo_channelfireball, "channelfireball");
	}
}
