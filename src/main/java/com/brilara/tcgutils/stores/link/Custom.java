/*
 * Gives the user's own stored value of a card, shown in the custom currency. Every link method
 * returns an empty string, and the reset, refresh and checkout methods do nothing, so the value is
 * only ever set by the user.
 */
package com.brilara.tcgutils.stores.link;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.yugiohwishlist.lib.R;

import java.util.List;

/**
 * The user's own value of a card, in the custom currency. It is no shop: nothing is fetched,
 * linked or checked out.
 */
public class Custom implements TCGStoreMode {

	private static final String LABEL = "Custom";

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		// Returns an empty string rather than null, since there is no page to open.
		return "";
	}

	@Override
	public String getLinkWithAnalytics(TCGWishlistItem wishlistItem) {
		return "";
	}

	/**
	 * The user's value is never reset by a store refresh.
	 */
	@Override
	public void resetValue(TCGWishlistItem wishlistItem, Double value) {
	}

	/**
	 * No store prices are copied onto the item from the expansion set.
	 */
	@Override
	public void setValues(TCGWishlistItem wishlistItem, TCGExpansionSetHolder expansionSetHolder) {
	}

	@Override
	public double getPreferredValue(TCGWishlistItem wishlistItem, boolean isSortedByMinPrice) {
		// isSortedByMinPrice is ignored: the user's single value is used for either sort order.
		return wishlistItem.getValue();
	}

	@Override
	public void updateActualWishlistView(View rootView, TCGWishlistItem wishlistItem) {
		// rootView must contain R.id.detailCustomPrice; otherwise findViewById gives null and
		// setText throws.
		Context context = rootView.getContext();
		TextView price = rootView.findViewById(R.id.detailCustomPrice);
		price.setText(TCGFormatTypeUtils.getValueWithCurrency(context, wishlistItem.getValue(), TCGCurrency.getCustomCurrency(context)));
	}

	@Override
	public String getStoreTitle() {
		return LABEL;
	}

	/**
	 * The user's value is always there; the app's preference decides whether its row shows.
	 */
	@Override
	public boolean isDisplayed() {
		return true;
	}

	@Override
	public boolean isDisplayedOrCustom() {
		// Always true, like isDisplayed, since this mode is itself the custom one.
		return true;
	}

	@Override
	public void checkout(Activity activity, List<TCGWishlistItem> cardsToCheckout) {
	}

	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_custom;
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_customImage;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_custom;
	}

	@Override
	public String getStringToMatch() {
		return "custom";
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeCustom;
	}

	@Override
	public int getLinearLayoutId() {
		return R.id.detailLinearLayoutCustom;
	}

	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorCustom;
	}
}
