package com.brilara.tcgutils.model;

import android.content.Context;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.utils.PreferenceUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A currency, named by its ISO 4217 code. The stores price in USD, EUR or GBP; the user may pick
 * any other currency (R.string.key_preference_custom_currency) and have every price converted
 * into it (R.string.key_preference_convert_all_to_custom_currency). Conversions go through the
 * euro reference rates that CurrencySaver stores in the default SharedPreferences.
 */
public final class TCGCurrency {

	public static final TCGCurrency USD = new TCGCurrency("USD");
	public static final TCGCurrency EUR = new TCGCurrency("EUR");
	public static final TCGCurrency GBP = new TCGCurrency("GBP");

	/** Stored euro rates, as "USD=1.0842;GBP=0.8561;...": units of each currency per euro. */
	private static final String KEY_CURRENCY_XREF = "KEY_CURRENCY_XREF";
	/** Stored units of the custom currency per euro, -1 while unknown. */
	private static final String KEY_CUSTOM_CURRENCY_DIVISOR = "KEY_CUSTOM_CURRENCY_DIVISOR";

	private final String code;

	private TCGCurrency(String code) {
		this.code = code;
	}

	/**
	 * The currency chosen in the preferences.
	 */
	public static TCGCurrency getCustomCurrency(Context context) {
		return new TCGCurrency(PreferenceUtils.getPreferenceString(context,
				context.getString(R.string.key_preference_custom_currency),
				context.getString(R.string.default_preference_custom_currency)).trim().toUpperCase(Locale.US));
	}

	/**
	 * True when store prices are to be converted into the custom currency.
	 */
	public static boolean isCustomCurrencyNeeded() {
		Context context = YuGiOhWishlist.getAppContext();
		return PreferenceUtils.getPreferenceBoolean(context,
				context.getString(R.string.key_preference_convert_all_to_custom_currency),
				context.getResources().getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
	}

	/**
	 * Converts the value through the stored euro rates.
	 *
	 * @throws TCGWishlistException when no rate is stored for one of the currencies
	 */
	public static double getConvertedCurrency(Context context, double value, TCGCurrency from, TCGCurrency to)
			throws TCGWishlistException {
		if (from.equals(to)) {
			return value;
		}
		Map<String, Double> rates = getStoredRates(context);
		return value / getRate(rates, from) * getRate(rates, to);
	}

	/**
	 * Converts the value into the custom currency {@code to} through the stored custom divisor.
	 *
	 * @throws TCGWishlistException while the divisor or the rate of {@code from} is unknown
	 */
	public static double getConvertedCurrencyUsingCustom(Context context, double value, TCGCurrency from,
			TCGCurrency to) throws TCGWishlistException {
		if (from.equals(to)) {
			return value;
		}
		double divisor = Double.parseDouble(PreferenceUtils.getPreferenceString(context, KEY_CUSTOM_CURRENCY_DIVISOR, "-1"));
		if (divisor <= 0) {
			throw new TCGWishlistException("No exchange rate stored for " + to);
		}
		return value / getRate(getStoredRates(context), from) * divisor;
	}

	/**
	 * Sets the custom divisor from the stored rates and the chosen custom currency.
	 *
	 * @return false when no rates are stored or none for the custom currency
	 */
	public static boolean setCurrencyValuesFromStoredXref(Context context) {
		Map<String, Double> rates = getStoredRates(context);
		if (rates.isEmpty()) {
			return false;
		}
		try {
			setFromCustomCurrencyToEuroDivisorCurrency(context, getRate(rates, getCustomCurrency(context)));
			return true;
		} catch (TCGWishlistException e) {
			return false;
		}
	}

	/**
	 * Stores the units of the custom currency per euro; -1 marks it unknown.
	 */
	public static void setFromCustomCurrencyToEuroDivisorCurrency(Context context, double divisor) {
		PreferenceUtils.putPreferenceString(context, KEY_CUSTOM_CURRENCY_DIVISOR, Double.toString(divisor));
	}

	/**
	 * Stores freshly fetched euro rates (units per euro by currency code) and sets the custom
	 * divisor from them.
	 *
	 * @return false when nothing was stored or the custom currency has no rate
	 */
	public static boolean storeXref(Context context, Map<String, Double> euroRates) {
		if (euroRates.isEmpty()) {
			return false;
		}
		StringBuilder xref = new StringBuilder();
		for (Map.Entry<String, Double> rate : euroRates.entrySet()) {
			xref.append(rate.getKey()).append('=').append(rate.getValue()).append(';');
		}
		PreferenceUtils.putPreferenceString(context, KEY_CURRENCY_XREF, xref.toString());
		return setCurrencyValuesFromStoredXref(context);
	}

	private static Map<String, Double> getStoredRates(Context context) {
		Map<String, Double> rates = new HashMap<>();
		for (String pair : PreferenceUtils.getPreferenceString(context, KEY_CURRENCY_XREF, "").split(";")) {
			int separator = pair.indexOf('=');
			if (separator > 0) {
				rates.put(pair.substring(0, separator), Double.valueOf(pair.substring(separator + 1)));
			}
		}
		return rates;
	}

	private static double getRate(Map<String, Double> rates, TCGCurrency currency) throws TCGWishlistException {
		if (EUR.equals(currency)) {
			return 1.0;
		}
		Double rate = rates.get(currency.code);
		if (rate == null || rate <= 0) {
			throw new TCGWishlistException("No exchange rate stored for " + currency);
		}
		return rate;
	}

	/**
	 * The currency's symbol in the context's locale, or its code when the code is unknown.
	 */
	public String getSymbol(Context context) {
		try {
			return Currency.getInstance(code).getSymbol(context.getResources().getConfiguration().getLocales().get(0));
		} catch (IllegalArgumentException e) {
			return code;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TCGCurrency && code.equals(((TCGCurrency) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	/**
	 * The ISO 4217 code.
	 */
	@Override
	public String toString() {
		return code;
	}
}
