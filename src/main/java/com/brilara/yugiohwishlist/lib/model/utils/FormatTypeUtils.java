/*
 * Formats card prices as text in a store's currency, and picks the price used for sorting from the
 * store saved in shared preferences. Both price paths ask a StoreMode for the card's preferred
 * value, passing the lowest-prices preference. Formatting is done by TCGFormatTypeUtils with the
 * application context and the store mode's currency.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

/**
 * Formats card prices with the currency of the store
 *
 */
public class FormatTypeUtils {

	public static String getValueWithCurrency(final double value, final StoreMode sourceMode) {
		// The currency comes from the store mode, not from the card, so the same value can format
		// differently per store.
		return TCGFormatTypeUtils.getValueWithCurrency(YuGiOhWishlist.getAppContext(), value, sourceMode.getCurrency());
	}

	public static String getValueWithCurrency(final WishlistItem wishlistItem, final StoreMode sourceMode) {
		// The store mode chooses which of the card's prices to use, guided by the lowest-prices
		// preference flag.
		double preferredPrice = sourceMode.getPreferredValue(wishlistItem, YuGiOhWishlistPreferenceUtils.isLowestPrices());
		return getValueWithCurrency(preferredPrice, sourceMode);
	}

	public static double getPreferredPrice(final WishlistItem wishlistCard, final SharedPreferences prefs, final Context context) {
		// The store label is read from preferences, falling back to the default string resource,
		// and resolved to a StoreMode through getByLabel.
		return StoreMode.getByLabel(prefs.getString(context.getString(R.string.key_preference_store_to_sort),
				context.getString(R.string.default_preference_store_to_sort))).getPreferredValue(wishlistCard,
				YuGiOhWishlistPreferenceUtils.isLowestPrices());
	}
}
