package com.brilara.tcgutils.mkm.entities;

/**
 * A product want to add to a wants list; empty fields are not sent.
 */
public class WantsListProduct extends BasePojo {

	public String idProduct;
	public String count;
	public String idLanguage;
	public String minCondition;
	public String wishPrice;
	public String isFoil;
	public String isSigned;
	public String isAltered;
	public String isPlayset;
	public String isFirstEd;
}
