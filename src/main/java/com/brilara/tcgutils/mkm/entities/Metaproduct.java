package com.brilara.tcgutils.mkm.entities;

import java.util.List;

/**
 * A card of MKM over all its printings.
 */
public class Metaproduct extends BasePojo {

	public String idMetaproduct;
	public String enName;
	/**
	 * The English name, set from enName by the client.
	 */
	public transient Localization localization;
	/**
	 * The printings, which the API sends beside the metaproduct.
	 */
	public transient List<Product> products;
}
