/*
 * Opens an Amazon search for a card instead of the plain URL when the link points at the Amazon
 * store and a search string is present. It falls back to the inherited URL-opening behaviour
 * whenever the search is skipped or reports failure.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.app.Activity;
import android.view.View;

import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.model.LinkedStore;

public class AmazonSearchOnClickListener extends OpenURLOnClickListener {
	protected String searchString;
	
	public AmazonSearchOnClickListener(Activity activity, String url, String searchString) {
		super(activity, url);
		this.searchString = searchString;
	}

	@Override
	public void onClick(View v) {
		boolean callBaseMethod = true;
		// Both conditions must hold: a non-empty search string and a URL containing the Amazon
		// store's match string.
		if(!TextUtils.isEmpty(this.searchString) && this.url.contains(LinkedStore.AMAZON.getLinkedStore().getStringToMatch())) {
			// The base handler is skipped only when openAmazonSearch returns true; a false result
			// still opens the original URL.
			callBaseMethod = !URLUtils.openAmazonSearch(this.activity, "ToysAndGames", this.searchString);
		}
		if(callBaseMethod)
			super.onClick(v);
	}
}
