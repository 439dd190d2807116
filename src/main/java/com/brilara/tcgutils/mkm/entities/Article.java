package com.brilara.tcgutils.mkm.entities;

/**
 * An article of the user's MKM stock. The is* flags are "true" or "false".
 */
public class Article extends BasePojo {

	public String idProduct;
	public Language language;
	public String comments;
	public String price;
	public int count;
	public String condition;
	public String isSigned;
	public String isAltered;
	public String isPlayset;
}
