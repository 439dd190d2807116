package com.brilara.tcgutils.mkm.api;

import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;

import java.util.List;

/**
 * The user's MKM wants lists.
 */
public interface WantsListAPI {

	/**
	 * @return the user's wants lists of every game
	 */
	List<WantsList> getWantLists() throws InvalidURLExcepton;

	/**
	 * @return the wants of the list
	 */
	List<Want> getWantsList(String idWantsList) throws InvalidURLExcepton;

	/**
	 * Creates a wants list for the game.
	 *
	 * @return the new list, or null when MKM returns none
	 */
	WantsList createWantsList(Game game, String name) throws InvalidURLExcepton;

	/**
	 * Removes the want from the list.
	 */
	void removeWant(WantsList wantsList, Want want) throws InvalidURLExcepton;

	/**
	 * Adds a product want (one printing) to the list.
	 */
	void addToWantsList(WantsList wantsList, WantsListProduct want) throws InvalidURLExcepton;

	/**
	 * Adds a metaproduct want (any printing) to the list.
	 */
	void addToWantsList(WantsList wantsList, WantsListMetaproduct want) throws InvalidURLExcepton;
}
