package com.brilara.tcgutils.mkm.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A product's name in one language.
 */
public class Localization extends BasePojo {

	public String idLanguage;
	@SerializedName("name")
	public String productName;
}
