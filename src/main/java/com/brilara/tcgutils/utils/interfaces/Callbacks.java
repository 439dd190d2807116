package com.brilara.tcgutils.utils.interfaces;

/**
 * Implemented by the activity that hosts the list: told when an item of the list is selected.
 */
public interface Callbacks {

	/**
	 * Called when an item is selected; cardName and expansionSet may be null.
	 */
	void onItemSelected(String id, String cardName, String expansionSet);
}
