package com.brilara.tcgutils.mkm.entities;

/**
 * A game of MKM (idGame 3 is Yu-Gi-Oh!).
 */
public class Game extends BasePojo {

	public String idGame;
}
