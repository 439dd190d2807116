package com.brilara.tcgutils.mkm.entities;

/**
 * An item of a wants list: a product (one printing) or a metaproduct (any printing), as its
 * type tells. The is* flags are "true" or "false".
 */
public class Want extends BasePojo {

	private static final String TYPE_PRODUCT = "product";
	private static final String TYPE_METAPRODUCT = "metaproduct";

	public String idWant;
	public String type;
	public String idProduct;
	public String idMetaproduct;
	public int count;
	public String wishPrice;
	public String minCondition;
	public Language language;
	public String isAltered;
	public String isFirstEd;
	public String isSigned;
	public String isPlayset;

	public boolean isProduct() {
		return TYPE_PRODUCT.equals(type);
	}

	public boolean isMetaproduct() {
		return TYPE_METAPRODUCT.equals(type);
	}
}
