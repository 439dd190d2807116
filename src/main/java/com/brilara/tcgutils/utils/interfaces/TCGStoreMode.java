package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.view.View;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

/**
 * A priced store: its prices on the wishlist item, its detail views and its links.
 */
public interface TCGStoreMode extends SiteLink {

	/**
	 * @return the store's label (its preference value)
	 */
	String getLabel();

	/**
	 * @return the item's link with the analytics parameters of the store
	 */
	String getLinkWithAnalytics(TCGWishlistItem wishlistItem);

	/**
	 * Sets the store's price on the item to the given value.
	 */
	void resetValue(TCGWishlistItem wishlistItem, Double value);

	/**
	 * @return the string id of the "show store" preference key
	 */
	int getPreferenceKeyShowResId();

	/**
	 * Sets the store's values on the item from the expansion set.
	 */
	void setValues(TCGWishlistItem wishlistItem, TCGExpansionSetHolder expansionSetHolder);

	/**
	 * Sets the store's values on the item from the expansion set and the card; by default the
	 * card is not needed.
	 */
	default void setValues(TCGWishlistItem wishlistItem, TCGExpansionSetHolder expansionSetHolder, TCGCardHolder cardHolder) {
		setValues(wishlistItem, expansionSetHolder);
	}

	/**
	 * @return the view id of the store's row in the detail layout
	 */
	int getLinearLayoutId();

	/**
	 * @return the view id of the store's separator in the detail layout
	 */
	int getSeparatorPortraitResId();

	/**
	 * @return the store's price of the item, the lowest or the average one
	 */
	double getPreferredValue(TCGWishlistItem wishlistItem, boolean isSortedByMinPrice);

	/**
	 * Shows the store's values of the item in the detail view.
	 */
	void updateActualWishlistView(View rootView, TCGWishlistItem wishlistItem);

	/**
	 * @return the store's title
	 */
	String getStoreTitle();

	/**
	 * @return true when the store is shown
	 */
	boolean isDisplayed();

	/**
	 * @return true when the store is shown or is the custom price
	 */
	boolean isDisplayedOrCustom();

	/**
	 * Opens the store's checkout for the cards.
	 */
	void checkout(Activity activity, List<TCGWishlistItem> cardsToCheckout);
}
