package com.brilara.tcgutils.mkm.entities;

/**
 * A wants list of the user on MKM.
 */
public class WantsList extends BasePojo {

	public String idWantsList;
	public String name;
	public Game game;
}
