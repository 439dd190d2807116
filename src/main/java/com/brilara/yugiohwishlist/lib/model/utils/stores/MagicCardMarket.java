/*
 * Turns the cardmarket.com card listings for the app's default game into WishlistItem objects, and
 * also provides the store-specific price selection and price display for items. The scraping
 * methods fetch a page, select each row whose class contains "row_", and walk its cells by column
 * index; the index picks an import helper that fills one shared item. Most helpers read their
 * value from an element's onmouseover attribute through getWrappedValue. Rows whose name cell
 * never sets a name keep the DEFAULT_ITEM_NAME placeholder and are dropped. importUserList instead
 * pages through an authenticated client's stock, saves each item to the wishlist data source and
 * reports progress after each page.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.stores.link.TcgMagicCardMarket;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MagicCardMarket extends TcgMagicCardMarket {

    /**
     * Page cap that depends on free mode: 300 pages in free mode, 5000 otherwise.
     */
    public static int getMaxPages() {
        if (YuGiOhWishlist.isFreeMode()) {
            return MAX_FREE_PAGES;
        }
        return MAX_PAGES;
    }

    public static final int MAX_PAGES = 5000;

    public static final int MAX_FREE_PAGES = 300;

    public static final int CARDS_PER_PAGE  = 30;

    public static final String CONDITION_API_MINT = "M";

    /**
     * Placeholder name given to every new row item; a row that still carries it after all cells
     * are read is not returned.
     */
    public static final String DEFAULT_ITEM_NAME = "DEFAULT_ITEM_NAME";

    private static final String TAG = MagicCardMarket.class.getName();

	/**
	 * Matched as a substring of the class attribute, so any class value that contains it selects
	 * the row.
	 */
	private static final String ROW_VALUE = "row_";

    /**
     * Builds the offers URL for the default game and the requested results page.
     * DeviceNotOnlineException is thrown only by the check before the try block. Any later failure
     * is logged, and the items parsed so far are returned, so callers get a partial or empty list
     * instead of an exception.
     */
    public List<WishlistItem> getCardlistFromPage(String userName, int cardPage) throws DeviceNotOnlineException {

        List<WishlistItem> serverList = new ArrayList<WishlistItem>();

        String url = String.format(
            "https://www.cardmarket.com/en/%s/Users/%s/Offers/Singles?resultsPage=%s&referrer=ExampleApps",
            TcgGames.getDefaultGame(getContext()).getMkmLinkText(),
            userName,
            Integer.toString(cardPage));

        if (!MTGURLHelper.isOnline()) {
            throw new DeviceNotOnlineException();
        }

        try {
            Document tableDoc = MTGURLHelper.getDocumentFromUrl(url);
            
			Elements rows = tableDoc.getElementsByAttributeValueContaining("class", ROW_VALUE);

			for (Element currentRow : rows) {

				Elements children = currentRow.children();
				// Cells are counted from 0; cells 0, 1 and any past 10 are ignored, so a row of 11
				// cells fills the name from cell 2 through the quantity from cell 10.
				int colCount = 0;

				WishlistItem wishlistItem = new WishlistItem(DEFAULT_ITEM_NAME);
				wishlistItem.setInsertionDate(new Date().getTime());

				// Cell order matters, because later cells build on earlier ones. If the quantity
				// is 1 when a Playset marker in cell 7 is read, it becomes 4, and a quantity cell
				// of 2 then gives 8. Notes that the expansion cell wrote ("Black Border") are
				// appended after the comments cell text, giving "Near mint Black Border".
				for (Element currentChild : children) {

					switch (colCount) {
					case 2:
						// CARD NAME
						importCardName(currentChild, wishlistItem);
						break;
					case 3:
						// EXPANSION SET
						importCardExpansionSet(currentChild, wishlistItem);
						break;
					case 4:
						// CARD RARITY
						importCardRarity(currentChild, wishlistItem);
						break;
					case 5:
						// CARD LANGUAGE
						importCardLanguage(currentChild, wishlistItem);
						break;
					case 6:
						// CARD CONDITION
						importCardCondition(currentChild, wishlistItem);
						break;
					case 7:
						// CARD SPECIAL INFO
						importCardSpecial(currentChild, wishlistItem);
						break;
					case 8:
						// CUSTOM COMMENTS
						importCardComments(currentChild, wishlistItem);
						break;
					case 9:
						// CARD PRICE
						importCardPrice(currentChild, wishlistItem);
						break;
					case 10:
						// CARD QUANTITY
						importCardQuantity(currentChild, wishlistItem);
						break;
					default:
						break;
					}
					colCount++;
				}

				// Rows with no anchor in the name cell, such as header rows, keep the placeholder
				// name and are skipped here.
				if (!DEFAULT_ITEM_NAME.equals(wishlistItem.getCardName())) {
					serverList.add(wishlistItem);
				}
			}

        } catch (DeviceNotOnlineException doe) {
            LoggerYuGiOhWishlist.debug("ImportMkm Device not online");
        } catch (IOException ioe) {
            LoggerYuGiOhWishlist.debug("ImportMkm IOException error " + ioe.getMessage());
        } catch (Exception e) {
            // There was an error
            LoggerYuGiOhWishlist.warning("ImportMkm Error gettingCardlistFromPage " + e.getMessage(), e);
        }

        return serverList;
    }

	/**
	 * Checks each image marker in the cell. "Foil" sets the first-edition flag, and "Playset"
	 * multiplies the current quantity by 4, so a quantity of 0 stays 0.
	 */
	private void importCardSpecial(Element currentChild, WishlistItem wishlistItem) {

		Elements imgs = getElementsWithWrappedFunction("img", currentChild);

		for (Element currentImg : imgs) {
			String wrappedValue = getWrappedValue(getWrappingAttributeValue(currentImg));

			if ("Foil".equalsIgnoreCase(wrappedValue)) {
				// FIRST EDITION
				wishlistItem.isFirstEdition(true);
			} else if ("Playset".equalsIgnoreCase(wrappedValue)) {
				// PLAYSET
				int qty = wishlistItem.getQty();
				wishlistItem.setQty(qty * 4);
			} else if ("Signed".equalsIgnoreCase(wrappedValue)) {
				wishlistItem.setSigned(true);
			} else if ("Altered".equalsIgnoreCase(wrappedValue)) {
				wishlistItem.setAltered(true);
			}
		}
	}

	/**
	 * A recognised rarity always replaces the current one. EMPTY is stored only when the item has
	 * no rarity yet, so an unknown code read later does not erase an earlier match.
	 */
	public static void setRarity(WishlistItem wishlistItem, String wrappedValue) {
		Rarity rarity = Rarity.getRarityFromMKMCode(wrappedValue);
		if (Rarity.EMPTY != rarity || (Rarity.EMPTY == rarity && wishlistItem.getRarity() == null)) {
			wishlistItem.setRarity(rarity);
		}
	}

	/**
	 * When the cell has several marker images, the last one with a recognised rarity decides the
	 * result.
	 */
	private void importCardRarity(Element currentChild, WishlistItem wishlistItem) {
		Elements imgs;
		imgs = getElementsWithWrappedFunction("img", currentChild);

		for (Element currentImg : imgs) {
			String wrappedValue = getWrappedValue(getWrappingAttributeValue(currentImg));

			setRarity(wishlistItem, wrappedValue);
		}
	}

	/**
	 * If the cell contains divs (nested ones included), only the text from the last div, after
	 * getPriceWithoutPPU, is used; otherwise the whole trimmed cell text is used.
	 */
	private void importCardPrice(Element currentChild, WishlistItem wishlistItem) {
		String text = "";
		Elements cardPriceElements = currentChild.select("div");
		if (cardPriceElements.size() > 0) {
			text = "";
			for (Element tempDiv : cardPriceElements) {
				text = getPriceWithoutPPU(tempDiv.text());
			}
		} else {
			text = currentChild.text().trim();
		}
		String price = removeCurrency(text);

		// Commas become dots before parsing, so a text left as "1,50" after removeCurrency is
		// parsed as 1.5.
		double value = TCGFormatTypeUtils.setDoubleField(price.replaceAll(",", "."));
		Context context = YuGiOhWishlist.getAppContext();
		// The value is converted from the MKM store currency to the user's custom currency only
		// when one is needed. If conversion fails, the unconverted value is kept.
		if (TCGCurrency.isCustomCurrencyNeeded()) {
			TCGCurrency tcgCurrency = TCGCurrency.getCustomCurrency(context);
			try {
				value = TCGCurrency.getConvertedCurrencyUsingCustom(context, value,
						StoreMode.MKM.getCurrency(), tcgCurrency);
			} catch (TCGWishlistException mkmwe) {
				LoggerYuGiOhWishlist.warning("Error converting Currencies: " + mkmwe.getMessage(), mkmwe);
			}
		}
		wishlistItem.setValue(value);
	}

	/**
	 * Puts the cell text in front of any notes already present, with a single space between them;
	 * this assumes getNotes() never returns null.
	 */
	private static void importCardComments(Element currentChild, WishlistItem wishlistItem) {
		String comments = currentChild.text();
		String actualValue = wishlistItem.getNotes();

		if (actualValue.length() > 0) {
			comments = comments + " " + actualValue;
		}

		wishlistItem.setNotes(comments.trim());
	}

	/**
	 * The parsed count is multiplied by a positive existing quantity, so a playset quantity of 4
	 * and a cell of "3" give 12. Non-numeric text is logged and leaves the quantity unchanged.
	 */
	private static void importCardQuantity(Element currentChild, WishlistItem wishlistItem) {
		try {
			int nQty = Integer.valueOf(currentChild.text());
			int qty = wishlistItem.getQty();
			if (qty > 0) {
				nQty = nQty * qty;
			}
			wishlistItem.setQty(nQty);
		} catch (Exception e) {
			// Something went wrong getting the Qty of the card
			LoggerYuGiOhWishlist.debug("Error getting quantity", e);
		}
	}

	/**
	 * Each marker image overwrites the condition, so the last image in the cell wins.
	 */
	private static void importCardCondition(Element currentChild, WishlistItem wishlistItem) {
		Elements imgs;
		imgs = getElementsWithWrappedFunction("img", currentChild);

		for (Element currentImg : imgs) {
			LoggerYuGiOhWishlist.debug("importMKM tagName: " + currentImg.tagName());
			CardCondition condition = CardCondition.getConditionFromMKMValue(getWrappedValue(getWrappingAttributeValue(currentImg)));
			LoggerYuGiOhWishlist.debug("importMKM condition: " + condition);
			wishlistItem.setCondition(condition);
		}
	}

	/**
	 * Language codes that make the lookup throw are logged and skipped; the last code that
	 * succeeds is the one kept.
	 */
	private static void importCardLanguage(Element currentChild, WishlistItem wishlistItem) {
		Elements spans;
		spans = getElementsWithWrappedFunction("span", currentChild);

		for (Element currentSpan : spans) {

			String langCode = getWrappedValue(getWrappingAttributeValue(currentSpan));
			try {
				wishlistItem.setLanguage(Language.getLanguageFromCode(langCode));
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("Error setting language: " + langCode);
			}
		}
	}

	/**
	 * Only anchors that are direct children of the cell count, and the last one wins. " // " is
	 * collapsed, so "Fire // Ice" becomes "Fire/Ice".
	 */
	private static void importCardName(Element currentChild, WishlistItem wishlistItem) {

		Elements children = currentChild.children();

		for (Element currentChildChild : children) {

			if ("a".equalsIgnoreCase(currentChildChild.tagName())) {
				String currentTitle = currentChildChild.text().replaceAll(" // ", "/");
				
				// Replace the "æ" ligature with "AE".
				if (currentTitle.toLowerCase(Locale.US).contains("æ")) {
					// The whole title is lowercased before replacing, so "Æther Vial" becomes
					// "AEther vial".
					currentTitle = currentTitle.toLowerCase(Locale.US).replace("æ", "AE");
				}
				
				if (currentTitle.toLowerCase(Locale.US).contains("(version")) {
					// Cuts the title at the first "(version", matched case-insensitively, so "Dark
					// Magician (Version 2)" becomes "Dark Magician".
					currentTitle = currentTitle.substring(0, currentTitle.toLowerCase(Locale.US).indexOf("(version")).trim();
				}
				wishlistItem.setCardName(currentTitle);
			}
		}
	}
	
	/**
	 * Uses the same ligature rule as names, so an affected string comes back lowercased apart from
	 * "AE".
	 */
	public static String unescapeMKMString(String toBeUnescaped) {
		String returnValue = toBeUnescaped; 
		if (toBeUnescaped.toLowerCase(Locale.US).contains("æ")) {
			returnValue = toBeUnescaped.toLowerCase(Locale.US).replace("æ", "AE");
		}
		
		// The regex matches one literal backslash, and every one is removed, so "Jaya\'s" becomes
		// "Jaya's".
		returnValue = returnValue.replaceAll("\\\\", "");
		
		return returnValue;
	}

	/**
	 * First renames a few listing names to the expansion they are looked up under, recording the
	 * variant in the notes, and then resolves the expansion by MKM code through the data source. A
	 * lookup failure is logged, and the expansion already set on the item is left as it is.
	 */
	public static void setWishlistItemExpansion(String wrappedValue, WishlistItem wishlistItem) {
		
		if ("Fourth Edition: Black Bordered".equalsIgnoreCase(wrappedValue)) {
			wishlistItem.setNotes("Black Border " + wishlistItem.getNotes());
			// Trimming after prepending means empty notes give "Black Border" with no trailing
			// space.
			wishlistItem.setNotes(wishlistItem.getNotes().trim());
			wrappedValue = "Fourth Edition";
		} else if ("Release Promos".equalsIgnoreCase(wrappedValue)) {
			wrappedValue = "Prerelease Promos";
		} else if ("Foreign White Bordered".equalsIgnoreCase(wrappedValue)) {
			wishlistItem.setNotes("Foreign White Bordered" + wishlistItem.getNotes());
			wishlistItem.setNotes(wishlistItem.getNotes().trim());
			wrappedValue = "Fourth Edition";
		} else if ("Foreign Black Bordered".equalsIgnoreCase(wrappedValue)) {
			wishlistItem.setNotes("Foreign Black Bordered" + wishlistItem.getNotes());
			wishlistItem.setNotes(wishlistItem.getNotes().trim());
			wrappedValue = "Fourth Edition";
		}

		try {
			WishlistCardsDataSource wishlistDS = WishlistCardsDataSource.getInstance(false);
			wishlistItem.setExpansion(wishlistDS.getExpansionFromMKMCode(wrappedValue));
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error setting expansion: " + e.getMessage(), e);
		}
	}

	private static void importCardExpansionSet(Element currentChild, WishlistItem wishlistItem) {
		Elements spans = getElementsWithWrappedFunction("span", currentChild);

		for (Element currentSpan : spans) {
			String wrappedValue = getWrappedValue(getWrappingAttributeValue(currentSpan));

			setWishlistItemExpansion(wrappedValue, wishlistItem);
		}
	}

	/**
	 * Null or empty input gives an empty string. Any other value loses its first 12 and last 2
	 * characters, so it must be at least 14 characters long or substring throws; a 20-character
	 * attribute yields the characters at indices 12 to 17.
	 */
	private static String getWrappedValue(String wrappingAttributeValue) {
		String returnValue = "";

		if (wrappingAttributeValue != null && wrappingAttributeValue.length() != 0) {
			returnValue = wrappingAttributeValue.substring(12, (wrappingAttributeValue.length() - 2));
		}
		returnValue = unescapeMKMString(returnValue);
		return returnValue;
	}

	private static String getWrappingAttributeValue(Element currentSpan) {
		return currentSpan.attr("onmouseover");
	}

	/**
	 * Builds a selector such as "img[onmouseover]", which matches descendants at any depth that
	 * have the attribute, whatever its value.
	 */
	private static Elements getElementsWithWrappedFunction(String tagName, Element currentChild) {
		return currentChild.select(tagName + String.format("[%s]", "onmouseover"));
	}

	/**
	 * Reads the default game's start page, using only tables that contain the text "Weekly
	 * TOP-ITEMS". In these rows, cell 1 is the expansion, cell 2 the name and cell 3 the price.
	 * There is no online check first; any failure is logged and the items gathered so far are
	 * returned.
	 */
	public List<WishlistItem> getTopCardList() {

		List<WishlistItem> serverList = new ArrayList<WishlistItem>();
		
        String urlString = String.format(
            "https://www.cardmarket.com/en/%s?referrer=ExampleApps",
            TcgGames.getDefaultGame(getContext()).getMkmLinkText());

		try {
			Document tableHtmlDom = MTGURLHelper.getDocumentFromUrl(urlString);
			Elements tables = tableHtmlDom.getElementsByTag("table");
			for (Element currentTable : tables) {
				// getElementsContainingText also counts the table itself when any of its
				// descendants holds the text.
				if (currentTable.getElementsContainingText("Weekly TOP-ITEMS").size() != 0) {

					Elements rows = currentTable.getElementsByAttributeValueContaining("class", ROW_VALUE);

					for (Element currentRow : rows) {

						Elements children = currentRow.children();
						int colCount = 0;

						WishlistItem wishlistItem = new WishlistItem(DEFAULT_ITEM_NAME);
						wishlistItem.setInsertionDate(new Date().getTime());

						for (Element currentChild : children) {

							switch (colCount) {
							case 2:
								// CARD NAME
								importCardName(currentChild, wishlistItem);
								break;
							case 1:
								// EXPANSION SET
								importCardExpansionSet(currentChild, wishlistItem);
								break;
							case 3:
								// CARD PRICE
								importCardPrice(currentChild, wishlistItem);
								break;
							default:
								break;
							}

							colCount++;
						}

						if (!DEFAULT_ITEM_NAME.equals(wishlistItem.getCardName())) {
							serverList.add(wishlistItem);
						}
					}
				}
			}

		} catch (DeviceNotOnlineException doe) {
			LoggerYuGiOhWishlist.debug("Device offline");
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug(e);
		}

		return serverList;
	}

	/**
	 * Supplies the application context used to look up the default game when URLs are built.
	 */
	@Override
	protected Context getContext() {
		return YuGiOhWishlist.getAppContext();
    }

    /**
     * Fills the item's MKM data through a client built from the stored access key and secret. The
     * casts require the app's own item and holder subclasses. Only the three listed MKM exceptions
     * are caught and logged, which leaves the item as the client left it; any other exception
     * reaches the caller.
     */
    @Override
    public void setValues(final TCGWishlistItem item, TCGExpansionSetHolder setHolder) {

		try {
			final MKMWishlistClient mkmClient = new MKMWishlistClient(
					YuGiOhWishlistPreferenceUtils.getMkmAccessKey(),
					YuGiOhWishlistPreferenceUtils.getMkmAccessSecret());

			mkmClient.getWishlistItemFromItem((WishlistItem) item, (ExpansionSetHolder) setHolder);
		} catch (ElementNotFound enfe) {
			LoggerYuGiOhWishlist.debug(TAG, "MKM not found element: " + enfe.getMessage(), enfe);
		} catch (MagicCardMarketMissingCredentials mcmcred) {
			LoggerYuGiOhWishlist.debug(TAG, "MKM missing credentials: " + mcmcred.getMessage(), mcmcred);
		} catch (InvalidURLExcepton iurle) {
			LoggerYuGiOhWishlist.debug(TAG, "MKM invalid URL: " + iurle.getMessage(), iurle);
		}
    }

	@Override
	public double getPreferredValue(TCGWishlistItem item, boolean isSortedByMinPrice) {
		double preferredValue = 0;
		WishlistItem yItem = (WishlistItem) item;

		// First-edition items use the average price (isSortedByMinPrice) or the sell price. When that is zero
		// or negative, or the item is not first edition, the low price is used for isSortedByMinPrice and also
		// when no estimate exists; otherwise the estimate is used. For example, first edition,
		// isSortedByMinPrice, avg 0 and low 2.5 gives 2.5.
		if (yItem.isFirstEdition()) {
			if (isSortedByMinPrice) {
                preferredValue = yItem.getMkmAvgPrice();
            } else {
                preferredValue = yItem.getMkmSellPrice();
            }
        }

		// For an item that is not first edition, when not sorting by minimum price and the
		// estimate is 3.0, the estimate of 3.0 is returned.
		if (!yItem.isFirstEdition() || preferredValue <= 0) {
            if (isSortedByMinPrice || yItem.getMkmEstimatedPrice() <= 0) {
                preferredValue = yItem.getMkmLowPrice();
            } else {
                preferredValue = yItem.getMkmEstimatedPrice();
            }
        }

		return preferredValue;
	}

	/**
	 * The view must contain all four price TextViews; each shows one MKM price formatted with the
	 * MKM store currency.
	 */
	@Override
	public void updateActualWishlistView(View v, TCGWishlistItem item) {
		WishlistItem yItem = (WishlistItem) item;

		((TextView) v.findViewById(R.id.detail_mkmLowPriceTitle)).setText(FormatTypeUtils.getValueWithCurrency(
				yItem.getMkmLowPrice(), StoreMode.MKM));
		((TextView) v.findViewById(R.id.detail_mkmestimatedpriceTitle)).setText(FormatTypeUtils.getValueWithCurrency(
				yItem.getMkmEstimatedPrice(), StoreMode.MKM));
		((TextView) v.findViewById(R.id.detail_mkmSellTitle)).setText(FormatTypeUtils.getValueWithCurrency(
				yItem.getMkmSellPrice(), StoreMode.MKM));
		((TextView) v.findViewById(R.id.detail_mkmAvgTitle)).setText(FormatTypeUtils.getValueWithCurrency(
				yItem.getMkmAvgPrice(), StoreMode.MKM));
	}

    /**
     * Fixed preference key under which the MKM top list is stored.
     */
    public static String getTopListPreferenceKey() {
        return "KEY_MKM_TOP_LIST";
    }

    /**
     * Requests stock in blocks that start at 1, 1+cardsPerPage and so on, while the start index is
     * no greater than the count from getCountCards. With 100 per page and a count of 250, it
     * requests 1, 101 and 201. Each item gets the target wishlist id and is inserted or updated,
     * and the running total is returned.
     */
    public static int importUserList(String mkmAccessKey, String mkmAccessSecret, long wishlistId, ImportService importService, String notificationId)
            throws DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
        WishlistCardsDataSource wishlistDS = WishlistCardsDataSource.getInstance(false);
        int itemsRead = 0;
        MKMWishlistClient mkmClient = new MKMWishlistClient(mkmAccessKey, mkmAccessSecret);
        Context context = YuGiOhWishlist.getAppContext();
        int cardsPerPage = context.getResources().getInteger(R.integer.mkm_cards_per_page);
        int maxResults = MagicCardMarketAPI.getCountCards(context, YuGiOhWishlist.isFreeMode());

        for (int i = 1; i <= maxResults; i += cardsPerPage) {

            List<WishlistItem> cardList = mkmClient.getSellsStock(i);

            // An empty block ends the import early, even if the start index is still below the
            // count.
            if (cardList.size() == 0) {
                break;
            }

            UtilsLogger.debug(TAG, "ImportedItem (page) starting at: " + i);

            for (WishlistItem wishlistItem : cardList) {
                wishlistItem.setWishlistId(wishlistId);
                UtilsLogger.debug(TAG, "ImportedItem: " + wishlistItem.getDescribedItem());

                wishlistDS.insertOrUpdateWishlistItem(wishlistItem, false);
                itemsRead++;
            }

            // The notification shows the running total after each block; a null service means
            // progress is not reported.
            if (importService != null) {
                importService.sendNotification(
                    notificationId, context.getString(R.string.imported_cards, itemsRead));
            }

            // The online check runs after a block is saved, so going offline throws only after
            // that block's items are stored, and they stay saved.
            if (!MTGURLHelper.isOnline()) {
                throw new DeviceNotOnlineException();
            }
        }

        return itemsRead;
    }
}
