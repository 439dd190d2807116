package com.brilara.yugiohwishlist.lib.model.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This will go through each card and see if any store value has dropped to or below the card's threshold value
 * and add a notification
 */
public class CheckCardValuesThreshold extends AsyncTask<Void, Void, Void> {	

	@Override
	protected Void doInBackground(Void... params) {
		// Go through each card and see if any threshold conditions apply
		checkAllCards();
		return null;
	}

	/**
	 * Send the check to the background thread
	 */
	public static void checkAllCardsInBackground() {
		try {
			// Both preference checks are repeated in checkAllCards, so the task is gated again
			// when it runs. Any exception from the checks is only logged as a warning.
			if(YuGiOhWishlistPreferenceUtils.isCheckValueThresholdNeeded() && YuGiOhWishlistPreferenceUtils.isCheckValueThresholdOutdated()) {
				new CheckCardValuesThreshold().execute();
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error checking thresholds", e);
		}
	}

	/**
	 * Checks all wishlist cards and shows a notification listing the ones that met their threshold
	 */
	public static void checkAllCards() {				
		// Same gate as checkAllCardsInBackground, so calling this directly off the UI thread is
		// gated the same way.
		if(YuGiOhWishlistPreferenceUtils.isCheckValueThresholdNeeded() && YuGiOhWishlistPreferenceUtils.isCheckValueThresholdOutdated()) {
			try {
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
				List<TCGWishlistItem> wishlistCards = dataSource.getAllWishlistCards();

				List<String> cardsToDisplay = new ArrayList<String>();
				List<String> cardNamesToDisplay = new ArrayList<String>();
				
				// Check if any store value of these cards is now at or below the threshold value
				for(TCGWishlistItem item: wishlistCards) {
					// Each entry is cast to WishlistItem; a different TCGWishlistItem type would
					// throw and end the whole pass in the catch below.
					Set<String> storeMatches = getStoresOnThreshold((WishlistItem)item);
					if(storeMatches.size() > 0) {
						cardsToDisplay.add(getResultStringFromItem((WishlistItem)item, storeMatches));
						cardNamesToDisplay.add(item.getCardName());												
					}
				}

				if(cardsToDisplay.size() > 0) {
					// The two lists are sorted on their own, so afterwards their positions no
					// longer pair up. The summary names and the detail lines are each
					// alphabetical.
					Collections.sort(cardsToDisplay);
					Collections.sort(cardNamesToDisplay);
					
					String notificationText = TextUtils.getDelimitedCollection(", ", cardNamesToDisplay);					
					Context context = YuGiOhWishlist.getAppContext();
					NotificationUtils.notifyFinished(context, MainActivity.class, R.drawable.ic_action_yugioh_wishlist, context.getString(R.string.thresholdChangeNotificationTitle), notificationText, TextUtils.getDelimitedCollection("\n", cardsToDisplay), notificationText);
					GoogleAnalyticsTCGUtils.trackPriceChange(context, cardsToDisplay.size());
				}
				
				// Reached only when no exception escaped, so a failed pass is not recorded as
				// checked.
				YuGiOhWishlistPreferenceUtils.setCheckedValueThreshold();
			} catch(Exception e) {
				LoggerYuGiOhWishlist.error("Error checking threshold values: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Go through the different store/value combinations and see if any have met threshold
	 */
	private static Set<String> getStoresOnThreshold(WishlistItem item) {
		// TreeSet keeps the store strings sorted and drops duplicates.
		Set<String> storesOnThreshold = new TreeSet<String>();
		// A threshold of zero or less counts as unset, so no store can match.
		if(item.getValue() <= 0) {
			return storesOnThreshold;
		}

		Context context = YuGiOhWishlist.getAppContext();
		boolean alwaysConvertValueCurrency = TCGCurrency.isCustomCurrencyNeeded();
		TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(context);
		boolean isLowPrice = YuGiOhWishlistPreferenceUtils.isLowestPrices();

		for(StoreMode mode: StoreMode.values()) {
			// CUSTOM is skipped even when it is displayed.
			if(mode.isDisplayedOrCustom() && mode != StoreMode.CUSTOM) {
				try {
					double value = mode.getPreferredValue(item, isLowPrice);

					// A store with no price (zero or negative) never counts as a match.
					if(value <= 0) continue;

					// Convert the store value to the user's custom currency when needed
					if(alwaysConvertValueCurrency) {
						// The comparison is then made in the custom currency. The label from
						// getStringFromStore still shows the unconverted value in the store's
						// currency.
						value = TCGCurrency.getConvertedCurrency(context, value, mode.getCurrency(), customCurrency);
					}

					LoggerYuGiOhWishlist.debug("getStoresOnThreshold: " + item.getCardName() + " " + value + "<=" + item.getValue());

					if(value <= item.getValue()) {
						storesOnThreshold.add(getStringFromStore(item, mode, isLowPrice));
					}
				} catch (Exception e) {
					// A failing store is logged and skipped. The remaining stores are still
					// checked.
					LoggerYuGiOhWishlist.debug("Error checking value threshold: " + e.getMessage(), e);
				}
			}
		}

		return storesOnThreshold;
	}

	/**
	 * Formats the store title with its value in the store's own currency
	 */
	private static String getStringFromStore(WishlistItem item, StoreMode mode, boolean isLowPrice) {		
		return mode.getStoreTitle() + " - " + FormatTypeUtils.getValueWithCurrency(mode.getPreferredValue(item, isLowPrice), mode);
	}

	/**
	 * Formats final result for display
	 */
	private static String getResultStringFromItem(WishlistItem item, Set<String> storeMatches) {
		// Gives the card name followed by its matched stores in parentheses, comma separated.
		return item.getCardName() + " (" + TextUtils.getDelimitedCollection(", ", storeMatches) + ")";
	}
}
