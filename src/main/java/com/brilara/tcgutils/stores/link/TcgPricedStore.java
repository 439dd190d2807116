package com.brilara.tcgutils.stores.link;

import android.app.Activity;
import android.content.Context;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.URLUtils;

import java.util.List;

/**
 * What the stores that fetch prices share: the app context, the "show store" preference, the
 * title and the link with analytics.
 */
abstract class TcgPricedStore implements TCGStoreMode {

	/**
	 * @return the app context
	 */
	protected abstract Context getContext();

	@Override
	public String getLinkWithAnalytics(TCGWishlistItem wishlistItem) {
		return URLUtils.getLinkWithAnalytics(getContext(), getLink(wishlistItem));
	}

	@Override
	public String getStoreTitle() {
		return getContext().getString(getStoreCodeResourceId());
	}

	/**
	 * Shown unless the user turned the store's preference off.
	 */
	@Override
	public boolean isDisplayed() {
		Context context = getContext();
		return PreferenceUtils.getPreferenceBoolean(context, context.getString(getPreferenceKeyShowResId()), true);
	}

	@Override
	public boolean isDisplayedOrCustom() {
		return isDisplayed();
	}

	/**
	 * The store has no checkout.
	 */
	@Override
	public void checkout(Activity activity, List<TCGWishlistItem> cardsToCheckout) {
	}
}
