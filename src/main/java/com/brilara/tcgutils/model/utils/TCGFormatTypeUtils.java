package com.brilara.tcgutils.model.utils;

import android.content.Context;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing and display of prices and dates.
 */
public final class TCGFormatTypeUtils {

	private static final String TAG = TCGFormatTypeUtils.class.getName();

	/**
	 * Price status codes: the price could not be read, is still unknown, or was not found.
	 */
	private static final double VALUE_ERROR = -2.0;
	private static final double VALUE_UNKNOWN = -3.0;
	private static final double VALUE_NOT_FOUND = -4.0;

	private TCGFormatTypeUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * @return the number written in the text ("12.50"), 0 when it is blank or not a number
	 */
	public static double setDoubleField(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			UtilsLogger.debug(TAG, "Not a number: " + value);
			return 0;
		}
	}

	/**
	 * @return the date and time in the user's format
	 */
	public static String getFormattedDate(long millis, Context context) {
		Date date = new Date(millis);
		return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * @return the date in the pattern ("yyyy_MM_dd")
	 */
	public static String getFormattedDate(String pattern, long millis, Context context) {
		DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.format(new Date(millis));
	}

	/**
	 * Formats a price with its currency; with "convert all to custom currency" on, the price is
	 * shown converted into the custom currency. Status codes are shown as their meaning.
	 */
	public static String getValueWithCurrency(Context context, double value, TCGCurrency currency) {
		if (value == VALUE_ERROR) {
			return context.getString(R.string.valueError);
		} else if (value == VALUE_UNKNOWN) {
			return context.getString(R.string.valueUnknown);
		} else if (value == VALUE_NOT_FOUND) {
			return context.getString(R.string.valueNotFound);
		}
		TCGCurrency shownCurrency = currency;
		if (TCGCurrency.isCustomCurrencyNeeded()) {
			try {
				TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(context);
				value = TCGCurrency.getConvertedCurrency(context, value, currency, customCurrency);
				shownCurrency = customCurrency;
			} catch (Exception e) {
				UtilsLogger.debug(TAG, "Price shown unconverted: " + e.getMessage());
			}
		}
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(value) + " " + shownCurrency.getSymbol(context);
	}
}
