package com.brilara.tcgutils.mkm.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A single card printing of MKM. The price guide comes only with the product's own request.
 */
public class Product extends BasePojo {

	public String idProduct;
	public String enName;
	public String expansionName;
	public String rarity;
	/**
	 * Protocol-relative image link ("//host/path").
	 */
	public String image;
	public PriceGuide priceGuide;
	@SerializedName("localization")
	public List<Localization> names;
	/**
	 * The English name, set from enName by the client.
	 */
	public transient Localization localization;
	/**
	 * The expansion's MKM name, set from expansionName by the client.
	 */
	public transient String expansion;

	/**
	 * MKM's price guide of a product, in EUR.
	 */
	public static class PriceGuide {
		public double SELL;
		public double LOW;
		public double AVG;
	}
}
