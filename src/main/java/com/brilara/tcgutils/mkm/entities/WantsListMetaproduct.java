package com.brilara.tcgutils.mkm.entities;

/**
 * A metaproduct want (any printing) to add to a wants list; empty fields are not sent.
 */
public class WantsListMetaproduct extends BasePojo {

	public String idMetaproduct;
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
