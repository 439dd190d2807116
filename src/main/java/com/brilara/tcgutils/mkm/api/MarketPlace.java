package com.brilara.tcgutils.mkm.api;

import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;

import java.util.List;

/**
 * MKM's products and metaproducts of the app's game.
 */
public interface MarketPlace {

	/**
	 * Products whose English name matches.
	 *
	 * @param encodedName the name, already URL-encoded
	 * @param exact       true for the exact name only
	 */
	List<Product> findProducts(String encodedName, boolean exact) throws InvalidURLExcepton;

	/**
	 * Products whose name in the language matches.
	 *
	 * @param encodedName the name, already URL-encoded
	 * @param exact       true for the exact name only
	 */
	List<Product> findProducts(String encodedName, Language language, boolean exact) throws InvalidURLExcepton;

	/**
	 * The product with its price guide.
	 */
	Product getProduct(String idProduct) throws InvalidURLExcepton, ElementNotFound;

	/**
	 * The metaproduct with its products.
	 */
	Metaproduct getMetaproduct(String idMetaproduct) throws InvalidURLExcepton, ElementNotFound;

	/**
	 * The metaproduct of the exact English name.
	 *
	 * @param encodedName the name, already URL-encoded
	 */
	Metaproduct findMetaproduct(String encodedName) throws InvalidURLExcepton, ElementNotFound;
}
