package com.brilara.tcgutils.model.utils;

import android.content.Context;

import com.brilara.utils.io.GoogleAnalyticsUtils;

/**
 * Analytics events of the wishlist actions, sent through GoogleAnalyticsUtils.
 */
public final class GoogleAnalyticsTCGUtils {

	private GoogleAnalyticsTCGUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * A checkout at the store.
	 */
	public static void trackCheckout(Context context, String storeLabel) {
		GoogleAnalyticsUtils.trackEvent(context, "cards", "checkout", storeLabel, null);
	}

	/**
	 * A card added to a list.
	 */
	public static void trackAddCard(Context context, String cardName) {
		GoogleAnalyticsUtils.trackEvent(context, "cards", "add_card", cardName, null);
	}

	/**
	 * A search; rejected when the free mode limit blocked it.
	 */
	public static void trackSearch(Context context, String query, boolean rejected) {
		GoogleAnalyticsUtils.trackEvent(context, "search", rejected ? "search_rejected" : "search", query, null);
	}

	/**
	 * A card removed from a list.
	 */
	public static void trackRemoveCard(Context context, String cardName) {
		GoogleAnalyticsUtils.trackEvent(context, "cards", "remove_card", cardName, null);
	}

	/**
	 * A card moved to another list.
	 */
	public static void trackMoveCards(Context context, String cardName) {
		GoogleAnalyticsUtils.trackEvent(context, "cards", "move_card", cardName, null);
	}

	/**
	 * A card copied to another list.
	 */
	public static void trackCopyCards(Context context, String cardName) {
		GoogleAnalyticsUtils.trackEvent(context, "cards", "copy_card", cardName, null);
	}

	/**
	 * Prices that crossed their thresholds.
	 */
	public static void trackPriceChange(Context context, int count) {
		GoogleAnalyticsUtils.trackEvent(context, "prices", "price_change", Integer.toString(count), null);
	}
}
