/*
 * Looks up MKM products and metaproducts of the app's game by sending GET requests through the
 * inherited signed request and turning the JSON answer into entities with gson. Searches build one
 * query from the decoded name, the exact flag, the default game's id and a language id, then read
 * the "product" or "metaproduct" array of the answer. Every product returned passes through
 * prepare before it leaves this class.
 */
package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.MarketPlace;
import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.entities.Localization;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and metaproducts of the app's game through the MKM resources "products" and
 * "metaproducts".
 */
public class MarketPlaceImpl extends MagicCardMarketAPI implements MarketPlace {

	/**
	 * MKM id of English, used for the English-name searches and for every localization built here.
	 */
	private static final String ID_LANGUAGE_ENGLISH = "1";

	public MarketPlaceImpl(String accessToken, String accessSecret, Context context) throws MagicCardMarketMissingCredentials {
		super(accessToken, accessSecret, context);
	}

	@Override
	public List<Product> findProducts(String encodedName, boolean exact) throws InvalidURLExcepton {
		return findProducts(encodedName, ID_LANGUAGE_ENGLISH, exact);
	}

	@Override
	public List<Product> findProducts(String encodedName, Language language, boolean exact) throws InvalidURLExcepton {
		// A null idLanguage fails inside request's encoding, where the runtime error comes back as
		// InvalidURLExcepton.
		return findProducts(encodedName, language.idLanguage, exact);
	}

	@Override
	public Product getProduct(String idProduct) throws InvalidURLExcepton, ElementNotFound {
		JsonObject json = request("GET", "products/" + idProduct, null, null);
		// A 204 answer arrives as an empty object, so it also ends here as ElementNotFound.
		if (!json.has("product")) {
			throw new ElementNotFound("Product not found: " + idProduct);
		}
		return prepare(GSON.fromJson(json.get("product"), Product.class));
	}

	@Override
	public Metaproduct getMetaproduct(String idMetaproduct) throws InvalidURLExcepton, ElementNotFound {
		JsonObject json = request("GET", "metaproducts/" + idMetaproduct, null, null);
		if (!json.has("metaproduct")) {
			throw new ElementNotFound("Metaproduct not found: " + idMetaproduct);
		}
		Metaproduct metaproduct = GSON.fromJson(json.get("metaproduct"), Metaproduct.class);
		metaproduct.localization = getEnglishLocalization(metaproduct.enName);
		// The API sends the metaproduct's printings beside it.
		metaproduct.products = getList(json, "product", Product.class);
		for (Product product : metaproduct.products) {
			prepare(product);
		}
		return metaproduct;
	}

	@Override
	public Metaproduct findMetaproduct(String encodedName) throws InvalidURLExcepton, ElementNotFound {
		// The search is always exact and in English, and only the first match is kept.
		List<Metaproduct> metaproducts = getList(request("GET", "metaproducts/find", getSearchQuery(encodedName, ID_LANGUAGE_ENGLISH, true), null),
				"metaproduct", Metaproduct.class);
		if (metaproducts.isEmpty()) {
			throw new ElementNotFound("Metaproduct not found: " + encodedName);
		}
		Metaproduct metaproduct = metaproducts.get(0);
		metaproduct.localization = getEnglishLocalization(metaproduct.enName);
		// Printings are not fetched here; getMetaproduct with the found id fills them.
		metaproduct.products = new ArrayList<>();
		return metaproduct;
	}

	private List<Product> findProducts(String encodedName, String idLanguage, boolean exact) throws InvalidURLExcepton {
		List<Product> products = getList(request("GET", "products/find", getSearchQuery(encodedName, idLanguage, exact), null),
				"product", Product.class);
		for (Product product : products) {
			prepare(product);
		}
		return products;
	}

	/**
	 * The search parameters of the game; the name is decoded here, as the request encodes its
	 * parameters.
	 */
	private Map<String, String> getSearchQuery(String encodedName, String idLanguage, boolean exact) throws InvalidURLExcepton {
		// Insertion order only shapes the query string; the signature sorts the parameters itself.
		Map<String, String> query = new LinkedHashMap<>();
		try {
			// For example "Dark%20Magician" becomes "Dark Magician", which request encodes back to
			// "Dark%20Magician"; a "+" in the input also decodes to a space.
			query.put("search", URLDecoder.decode(encodedName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new InvalidURLExcepton("Invalid name: " + encodedName, e);
		}
		query.put("exact", Boolean.toString(exact));
		// This runs before request, so a tcg_game value naming no TcgGames constant throws
		// valueOf's IllegalArgumentException unwrapped to the caller.
		query.put("idGame", TcgGames.getDefaultGame(context).getMkmId());
		query.put("idLanguage", idLanguage);
		return query;
	}

	/**
	 * Fills the fields the API does not send as such: the English name and the expansion name.
	 */
	private static Product prepare(Product product) {
		// Works on the object it is given and returns it, so getProduct can return gson's result
		// in one step.
		product.localization = getEnglishLocalization(product.enName);
		product.expansion = product.expansionName;
		// A product without a localization array gets an empty list, so callers can loop over
		// names without a null check.
		if (product.names == null) {
			product.names = new ArrayList<>();
		}
		return product;
	}

	private static Localization getEnglishLocalization(String name) {
		Localization localization = new Localization();
		localization.idLanguage = ID_LANGUAGE_ENGLISH;
		localization.productName = name;
		return localization;
	}
}
