/*
 * Fills a wishlist item's Magic Madhouse price by streaming the store's product CSV from
 * getMagicMadhouseInputStream. It skips the header row and keeps only rows whose brand is exactly
 * "Yu-Gi-Oh!". Each row's MPN and lowercased title are compared with the item's card number and
 * name. A card-number match stores that row's price and stops; a name-only match stores the price
 * and keeps reading, so a later name match overwrites an earlier one. The view and preferred-value
 * methods only read back the stored price.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.entities.MagicMadhouseCsvRow;
import com.brilara.tcgutils.stores.link.TcgMagicMadhouse;
import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.Optional;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * MagicMadhouse has a lot of interesting csv file that can be downloaded containing card information
 * it does not provide an individual way of getting that data
 * it provide a link and loop until find the card
 */
public final class MagicMadhouse extends TcgMagicMadhouse {

	@Override
	public boolean isDisplayed() {
		return StoreMode.MAGICMADHOUSE.isDisplayed();
	}

	@Override
	protected Context getContext() {
		return YuGiOhWishlist.getAppContext();
	}

	/**
	 * Compared with String.equals against each row's brand, so any difference in case or spacing
	 * excludes the row.
	 */
	@Override protected String getBrand() {
		return "Yu-Gi-Oh!";
	}


	@Override
	public void setValues(TCGWishlistItem tcgWishlistItem, TCGExpansionSetHolder tcgExpansionSetHolder, TCGCardHolder tcgCardHolder) {
		// The cast runs before the try block, so an item that is not a WishlistItem throws
		// ClassCastException to the caller instead of being logged.
		WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
		// Returning here skips the reset below, so a hidden store leaves the item's existing price
		// untouched.
		if (!StoreMode.MAGICMADHOUSE.isDisplayed()) {
			return;
		}
		// Zeroing first means a scan that matches no row ends at 0.0 rather than at a price from
		// an earlier lookup.
		wishlistItem.resetMagicMadhouseValues(0.0);
		// Strict quotes make opencsv ignore characters outside quoted fields, and the NUL escape
		// character leaves backslashes inside fields as ordinary text.
		CSVParser csvParser = new CSVParserBuilder().withQuoteChar('"').withSeparator(',').withStrictQuotes(true).withEscapeChar('\0').build();
		try {
			// The first line is skipped as a header; a record spanning more than three lines makes
			// opencsv throw, which the outer catch logs, ending the scan.
			try (InputStream csvStream = getMagicMadhouseInputStream();
				 InputStreamReader inputStreamReader = new InputStreamReader(csvStream);
				 CSVReader csvReader = new CSVReaderBuilder(inputStreamReader)
						 .withCSVParser(csvParser).withSkipLines(1).withMultilineLimit(3).build()
			) {
				// A null holder, as passed by the two-argument overload, gives "", which turns off
				// the card-number branch below.
				String cardNumber = Optional.ofNullable(tcgCardHolder).map(TCGCardHolder::getCardNumber).orElse("");
				String cardName = wishlistItem.getCardName().toLowerCase();
				String[] row;
				while ((row = csvReader.readNext()) != null) {
					// A short row ends the scan
					if (row.length <= 4) {
						break;
					}
					MagicMadhouseCsvRow magicMadhouseCsvRow = MagicMadhouseCsvRow.fromCsvLine(row);
					String title = magicMadhouseCsvRow.getTitle().toLowerCase();
					if (!magicMadhouseCsvRow.getBrand().equals(getBrand())) {
						continue;
					}
					String price = magicMadhouseCsvRow.getPrice();
					// A price of "12.50 GBP" becomes 12.5. A row whose price will not parse, such
					// as an empty one, is skipped and the scan goes on.
					double cardValue;
					try {
						cardValue = Double.valueOf(price.replace(" GBP", ""));
					} catch (NumberFormatException e) {
						continue;
					}
					// With card number "LOB-001", an MPN of "lob-001" or a title "lob-001
					// blue-eyes white dragon" matches; an exact name match counts here only when a
					// card number is known.
					if (!TextUtils.isEmpty(cardNumber) && (cardNumber.equalsIgnoreCase(magicMadhouseCsvRow.getMpn()) || title.startsWith(cardNumber.toLowerCase()) || title.equals(cardName))) {
						wishlistItem.setMagicMadhousePrice(cardValue);
						break;
					} else if (title.equals(cardName) || title.contains(cardName)) {
						wishlistItem.setMagicMadhousePrice(cardValue);
					}
				}
			}
		} catch (Exception e) {
			// A failure mid-scan leaves the price at 0.0 or at the last row already matched.
			LoggerYuGiOhWishlist.error("Error on Magic Madhouse setStoreValues: " + e.getMessage(), e);
		}
	}

	@Override
	public void setValues(TCGWishlistItem tcgWishlistItem, TCGExpansionSetHolder tcgExpansionSetHolder) {
		setValues(tcgWishlistItem, tcgExpansionSetHolder, null);
	}

	/**
	 * isSortedByMinPrice is ignored because only one price is stored for this store.
	 */
	@Override
	public double getPreferredValue(TCGWishlistItem wishlistItem, boolean isSortedByMinPrice) {
		return wishlistItem.getMagicMadhousePrice();
	}

	@Override
	public void updateActualWishlistView(View view, TCGWishlistItem wishlistItem) {
		TextView priceTextView = view.findViewById(R.id.detailMagicMadhousePrice);
		priceTextView.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getMagicMadhousePrice(), StoreMode.MAGICMADHOUSE));

		TextView priceTextFoilView = view.findViewById(R.id.detailMagicMadhouseFoilPrice);
		// The foil row is given a fixed 0 instead of a stored price, and the foil TextView's text
		// is not set here.
		FragmentUtils.setViewVisibilityBasedOnValue(priceTextFoilView, view.findViewById(R.id.detailMagicMadhouseFoilRow), 0d, StoreMode.MAGICMADHOUSE);
	}
}
