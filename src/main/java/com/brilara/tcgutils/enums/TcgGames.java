package com.brilara.tcgutils.enums;

import android.content.Context;

import com.brilara.yugiohwishlist.lib.R;

/**
 * Trading card games the library knows, with their Cardmarket (MKM) game id and the game's path
 * segment in Cardmarket links.
 */
public enum TcgGames {

	MTG("1", "Magic"),
	YUGIOH("3", "YuGiOh");

	private final String mkmId;
	private final String mkmLinkText;

	TcgGames(String mkmId, String mkmLinkText) {
		this.mkmId = mkmId;
		this.mkmLinkText = mkmLinkText;
	}

	/**
	 * The game of the running app, named by its R.string.tcg_game resource.
	 */
	public static TcgGames getDefaultGame(Context context) {
		return valueOf(context.getString(R.string.tcg_game));
	}

	/**
	 * Cardmarket API game id (idGame).
	 */
	public String getMkmId() {
		return mkmId;
	}

	/**
	 * Game segment of Cardmarket web links, as in https://www.cardmarket.com/en/YuGiOh/...
	 */
	public String getMkmLinkText() {
		return mkmLinkText;
	}
}
