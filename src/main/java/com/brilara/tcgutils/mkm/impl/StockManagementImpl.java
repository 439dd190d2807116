package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;

import java.util.List;

/**
 * The user's own MKM stock through the resource "stock".
 */
public class StockManagementImpl extends MagicCardMarketAPI {

	public StockManagementImpl(String accessToken, String accessSecret, Context context) throws MagicCardMarketMissingCredentials {
		super(accessToken, accessSecret, context);
	}

	/**
	 * One page (up to 100) of the stock's articles.
	 *
	 * @param start the 1-based position of the page's first article
	 * @return the articles, none after the last page
	 */
	public List<Article> getStock(int start) throws InvalidURLExcepton {
		return getList(request("GET", "stock/" + start, null, null), "article", Article.class);
	}
}
