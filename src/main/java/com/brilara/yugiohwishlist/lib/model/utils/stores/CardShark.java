/*
 * Looks up a card's prices on the CardShark store and writes them onto a WishlistItem, and builds
 * store search and deck-checkout links. The public setStoreValues runs two passes, with the online
 * flag false and then true: it builds a price URL, fetches and parses the XML response into
 * CardSharkEntry rows, and hands the first row to handleList. handleList writes either the offline
 * or the online fields through the small flag-driven setters. Negative values stand for missing
 * prices: -4.0 when no entry came back, -2.0 when a fetch failed or a price would not parse.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.app.Activity;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class CardShark {

	private static final String REF_KEY = "MTGFinder-buydeck";
	private static final String API_KEY = "YOUR_CARDSHARK_API_KEY";
	private static final String STRING_TO_MATCH = "cardshark";

	private static final String CHECKOUT_URL = "http://www.cardshark.com/Shopping-Assistant/Buy-Deck.aspx?ref=" + REF_KEY
			+ "&apiKey=" + API_KEY + "&deck=%s";
	private static final String GENERIC_SEARCH_LINK = "http://www.cardshark.com/Search.aspx?qu=%s&apiKey=" + API_KEY;
	private static final String PRICE_PICKUP_ONLINE_LINK = "http://www.cardshark.com/API/MTGFinder/Get-MTGO-Price.aspx?apiKey="
			+ API_KEY + "&CardName=%s&CardSet=%s";
	private static final String YUGIOH_PRICE_PICKUP_LINK = "http://www.cardshark.com/API/MTGFinder/Get-Yugioh-Price.aspx?apiKey="
			+ API_KEY + "&CardName=%s&CardSet=%s";

	private CardShark() {
	}

	public static int getDetailLogoResourceId() {
		return StoreMode.CARDSHARK.getDetailLogoResourceId();
	}

	public static int getStoreCodeResourceId() {
		return StoreMode.CARDSHARK.getStoreCodeResourceId();
	}

	public static String getStringToMatch() {
		return STRING_TO_MATCH;
	}

	/**
	 * Picks the URL template: PRICE_PICKUP_ONLINE_LINK when online is true,
	 * YUGIOH_PRICE_PICKUP_LINK otherwise.
	 */
	private static String getPickupLink(boolean online) {
		String ret = PRICE_PICKUP_ONLINE_LINK;

		if (!online) {
			ret = YUGIOH_PRICE_PICKUP_LINK;
		}

		return ret;
	}

	private static String getPriceString(WishlistItem cardToMatch, ExpansionSetHolder set, boolean online) {
		String retString;

		String priceLink = getPickupLink(online);

		// A null set fills CardSet with an empty value, giving a URL ending in "&CardSet=". This
		// is the unfiltered query used for the retry.
		if (set == null) {
			retString = String.format(priceLink, URLUtils.getUTF8Url(cardToMatch.getCardNameCardShark()), "");
		} else {
			retString = String.format(priceLink, URLUtils.getUTF8Url(cardToMatch.getCardNameCardShark()),
					URLUtils.getUTF8Url(set.getCardSharkName()));
		}

		return retString;
	}

	public static String getLink(TCGWishlistItem card) {
		// The cast throws ClassCastException for any TCGWishlistItem that is not a WishlistItem.
		WishlistItem wishlistItem = (WishlistItem) card;
		String retLink = wishlistItem.getCardSharkLink();
		// A stored link wins. A null or empty one falls back to a store search on the
		// UTF-8-encoded card name.
		if (retLink == null || retLink.length() == 0) {
			retLink = String.format(Locale.US, GENERIC_SEARCH_LINK, wishlistItem.getCardNameEncodedUTF8());
		}

		return retLink;
	}

	/**
	 * The two passes are independent. A failure in the offline pass is caught inside it, so the
	 * online pass still runs.
	 */
	public static void setStoreValues(WishlistItem cardToMatch, ExpansionSetHolder set) {
		setStoreValues(cardToMatch, set, false);
		setStoreValues(cardToMatch, set, true);
	}

	private static void setStoreValues(WishlistItem cardToMatch, ExpansionSetHolder set, boolean online) {
		try {
			List<CardSharkEntry> valueList;
			String link = getPriceString(cardToMatch, set, online);
			valueList = getEntryListFromURL(link);

			// Retry without the set name when the set-specific lookup finds nothing
			if (isEmptyList(valueList)) {
				link = getPriceString(cardToMatch, null, online);
				valueList = getEntryListFromURL(link);
			}

			handleList(cardToMatch, valueList, set, online);
		} catch (IOException ioe) {
			LoggerYuGiOhWishlist.debug("IOException filling CardShark: " + ioe.getLocalizedMessage());
			cardToMatch.resetCardSharkValues(-2.0);
		} catch (DeviceNotOnlineException e) {
			LoggerYuGiOhWishlist.debug("Device Not Online while getting CardShark Prices");
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error getting CardShark Prices: " + e.getMessage(), e);
			cardToMatch.resetCardSharkValues(-2.0);
		}
	}

	private static boolean isEmptyList(List<CardSharkEntry> valueList) {
		// The result is true only for a null or zero-length list. The single-entry parse below
		// only logs bad prices and does not change the result.
		boolean ret = valueList == null || valueList.size() == 0;

		if (!ret && valueList.size() == 1) {
			CardSharkEntry entry = valueList.get(0);
			try {
				Double.parseDouble(entry.price);
				Double.parseDouble(entry.foilPrice);
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("Error getting validating Prices: " + e.getMessage());
			}
		}

		return ret;
	}

	private static List<CardSharkEntry> getEntryListFromURL(String link) throws DeviceNotOnlineException, IOException {
		List<CardSharkEntry> valueList;
		valueList = new ArrayList<CardShark.CardSharkEntry>();
		// The online check runs before the link check, so an offline device throws even for an
		// empty link.
		if (!MTGURLHelper.isOnline()) {
			throw new DeviceNotOnlineException("Device not online while getting cardshark list");
		}
		// An empty link returns an empty list without a request, which callers treat as no match.
		if (link != null && link.length() != 0) {
			LoggerYuGiOhWishlist.debug("CardShark getting list from: " + link);
			final Document document = MTGURLHelper.getDocumentFromUrl(link);

			final Elements elements = document.getElementsByTag("response");
			// Each <response> element yields one entry. Children named price, foilprice and url
			// fill the fields, and absent children leave the "" defaults.
			for (Element element : elements) {
				CardSharkEntry entry = new CardSharkEntry();

				List<Node> children = element.childNodes();
				for (Node node : children) {
					if (node instanceof Element) {
						String val = ((Element) node).text();
						if (node.nodeName().equals("price")) {
							entry.price = val;
						} else if (node.nodeName().equals("foilprice")) {
							entry.foilPrice = val;
						} else if (node.nodeName().equals("url")) {
							entry.link = val;
						}
					} else {
						LoggerYuGiOhWishlist.debug("CardShark node instance: " + node.getClass().getName());
					}
				}

				valueList.add(entry);
			}
		}

		return valueList;
	}

	/**
	 * The three setters route to the online or offline field pair, so both passes can share
	 * handleList.
	 */
	private static void setCardSharkLink(WishlistItem card, String val, boolean online) {
		if (online) {
			card.setCardSharkLinkOnline(val);
		} else {
			card.setCardSharkLink(val);
		}
	}

	private static void setCardSharkPrice(WishlistItem card, double val, boolean online) {
		if (online) {
			card.setCardSharkPriceOnline(val);
		} else {
			card.setCardSharkPrice(val);
		}
	}

	private static void setCardSharkFoilPrice(WishlistItem card, double val, boolean online) {
		if (online) {
			card.setCardSharkFoilPriceOnline(val);
		} else {
			card.setCardSharkFoilPrice(val);
		}
	}

	public static double getCardSharkPrice(WishlistItem card, boolean online) {
		double ret;
		if (online) {
			ret = card.getCardSharkPriceOnline();
		} else {
			ret = card.getCardSharkPrice();
		}
		return ret;
	}

	public static double getCardSharkPriceFoil(WishlistItem card, boolean online) {
		double ret;
		if (online) {
			ret = card.getCardSharkFoilPriceOnline();
		} else {
			ret = card.getCardSharkFoilPrice();
		}
		return ret;
	}

	private static void handleList(WishlistItem cardToMatch, List<CardSharkEntry> valueList, ExpansionSetHolder set,
			boolean online) {
		if (isEmptyList(valueList)) {
			setCardSharkLink(cardToMatch, "", online);
			setCardSharkFoilPrice(cardToMatch, -4.0, online);
			setCardSharkPrice(cardToMatch, -4.0, online);
		} else {
			// Only the first entry is used; any further rows are ignored.
			CardSharkEntry primary = valueList.get(0);

			double foilprice = -2.0;
			double price = -2.0;

			// Each price is parsed on its own, so one bad value becomes -2.0 without losing the
			// other. For example, price "1.50" with foilPrice "" stores 1.5 and -2.0.
			try {
				foilprice = Double.parseDouble(primary.foilPrice);
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug(e);
			}

			try {
				price = Double.parseDouble(primary.price);
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug(e);
			}

			setCardSharkFoilPrice(cardToMatch, foilprice, online);
			setCardSharkPrice(cardToMatch, price, online);

			// The product link is kept only when at least one price is positive. With 1.5 and -2.0
			// the link is stored, but with both at -2.0 it is cleared.
			if (price > 0 || foilprice > 0) {
				setCardSharkLink(cardToMatch, primary.link, online);
			} else {
				setCardSharkLink(cardToMatch, "", online);
			}
		}
	}

	public static void checkOut(Activity sourceCtx, List<TCGWishlistItem> cardList) {
		String masterList = "";
		String separator = "|";
		// Builds "qty name|" per card. For example, 3 of A and 1 of B gives "3 A|1 B|", keeping
		// the trailing separator.
		for (TCGWishlistItem card : cardList) {
			masterList += card.getQty() + " " + card.getCardNameCardShark() + separator;
		}

		try {
			// Encoding turns "|" into %7C and spaces into "+". If encoding fails, the raw string
			// goes into the URL unchanged.
			masterList = URLEncoder.encode(masterList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerYuGiOhWishlist.error("TCGP Encoding Error: " + e.getMessage(), e);
		}

		MTGURLHelper.openLink(sourceCtx, String.format(CHECKOUT_URL, masterList));
	}

	/**
	 * Holds raw strings from the response. Fields default to "" so a missing tag parses as -2.0 in
	 * handleList rather than throwing on null.
	 */
	public static class CardSharkEntry {
		public String price = "";
		public String foilPrice = "";
		public String link = "";
	}
}
