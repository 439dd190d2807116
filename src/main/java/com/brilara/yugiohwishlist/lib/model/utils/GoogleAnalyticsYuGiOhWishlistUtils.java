/*
 * Sends Google Analytics events for import, export and opening links. For links, the shared
 * library's trackLinkEvent runs first. Only when it returns false does this code derive a label
 * from the lowercased URL and send an "open_link" event, with the URL as the event label. Anything
 * thrown during link tracking is logged and swallowed, so analytics never interrupts the caller.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;
import android.util.Log;

import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Ebay;

import java.util.Locale;

/**
 * Utils methods for storing Google Analytics
 
 */
public class GoogleAnalyticsYuGiOhWishlistUtils {

	private GoogleAnalyticsYuGiOhWishlistUtils() {
		// Throwing stops instantiation even through reflection.
		throw new AssertionError("Private utils constructor called");
	}

	/**
	 * Importing data
	 *
	 * @param context
	 * @param importExportMode
	 */
	public static void trackImportEvent(final Context context, final ImportExportMode importExportMode) {
		// The import mode's enum constant name is sent, so renaming a constant changes what is
		// reported.
		GoogleAnalyticsUtils.trackEvent(context, "import", importExportMode.name(), "", null);
	}

	/**
	 * Exporting data
	 *
	 * @param context
	 * @param importExportMode
	 */
	public static void trackExportEvent(final Context context, final ImportExportMode importExportMode) {
		GoogleAnalyticsUtils.trackEvent(context, "export", importExportMode.name(), "", null);
	}

	/**
	 * Open a link
	 *
	 * @param context
	 * @param link
	 */
	public static void trackLinkEvent(final Context context, final String link) {
		// Plain link opens are tracked as not rejected.
		trackLinkEvent(context, link, false);
	}

	/**
	 * Open a link
	 *
	 * @param context
	 * @param link
	 */
	public static void trackLinkEvent(final Context context, final String link, boolean rejected) {
		try {
			String actionLabel = "";
			// Local classification runs only when the library call returns false.
			if (!GoogleAnalyticsUtils.trackLinkEvent(context, link, rejected)) {
				// A null link throws here, and the catch below absorbs it.
				String urlLowerCase = link.toLowerCase(Locale.ENGLISH);
				if (urlLowerCase == null || urlLowerCase.length() == 0) {
					actionLabel = "link_empty";
				} else if (urlLowerCase.contains("tcgp")) {
					actionLabel = "link_tcgp";
				} else if (urlLowerCase.contains("cardmarket")) {
					actionLabel = "link_mkm";
				} else if (urlLowerCase.contains("com.brilara.yugiohwishlist.pro")) {
					actionLabel = "link_google_play_pro";
				} else if (urlLowerCase.contains("com.brilara.yugiohwishlist")) {
					actionLabel = "link_google_play";
				} else if (urlLowerCase.contains("channel")) {
					actionLabel = "link_chf";
				} else if (urlLowerCase.contains("gatherer.wizards.com")) {
					actionLabel = "link_gatherer";
				} else if (urlLowerCase.contains("magictraders")) {
					actionLabel = "link_motl";
				} else {

					// The first linked store whose match string appears in the URL wins, and its
					// match string becomes the label. For eBay the country code is appended,
					// giving matchString + "_" + code.
					for (SiteLink siteLink : StoreUtils.getLinkedStores()) {
						String matchString = siteLink.getStringToMatch();
						if (urlLowerCase.contains(matchString)) {
							actionLabel = matchString;
							if (siteLink instanceof Ebay) {
								actionLabel += "_" + TCGWishlistPreferenceUtils.getEbayCountryCode(context);
							}
							break;
						}
					}

					// When no store matched, the whole lowercased URL becomes the label and no
					// suffixes are added.
					if (actionLabel.length() == 0) {
						actionLabel = urlLowerCase;
					} else {
						// Only store-matched labels get suffixes. For example, a store match in
						// free mode with rejected set gives "<match>_free_rejected". The fixed
						// labels above never get suffixes.
						actionLabel += (YuGiOhWishlist.isFreeMode() ? "_free" : "_paid");
						if (rejected) {
							actionLabel += "_rejected";
						}
					}
				}
				GoogleAnalyticsUtils.trackEvent(context, "open_link", actionLabel, urlLowerCase, null);
			}
		} catch (Throwable e) {
			// Throwable is caught, not just Exception, so errors raised by analytics are logged
			// rather than reaching the caller.
			Log.e(GoogleAnalyticsYuGiOhWishlistUtils.class.getName(), "Error on GoogleAnalytics logging", e);
		}
	}

	/**
	 * Holds prebuilt, URL-encoded UTM query strings, where %2B encodes '+'.
	 */
	public interface URLParams {

		/**
		 * PARAMETERS ONLY FOR FAQ PAGES
		 */
		public static final String FAQ_PARAMS_ABOUT = "utm_source=YuGiOh%2BWishlist&utm_medium=Android&" + "utm_campaign=" + "FAQ"
				+ "&utm_content=about";
	}
}
