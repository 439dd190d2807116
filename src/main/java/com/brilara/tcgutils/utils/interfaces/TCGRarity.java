package com.brilara.tcgutils.utils.interfaces;

import android.content.Context;

/**
 * A card rarity.
 */
public interface TCGRarity {

	/**
	 * @return the rarity's code
	 */
	String getRarityCode();

	/**
	 * @return the rarity's text in the app's language
	 */
	String getRarityText(Context context);

	/**
	 * Orders rarities.
	 */
	int compareTo(TCGRarity another);
}
