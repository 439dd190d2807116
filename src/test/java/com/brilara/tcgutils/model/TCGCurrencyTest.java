/*
 * Checks TCGCurrency conversion under Robolectric. Before any rates are stored, a conversion
 * between two currencies throws while one within the same currency returns the amount unchanged.
 * After storing units-per-euro rates, an amount is divided by the source rate and multiplied by
 * the target rate, with the euro at 1. Switching the custom currency to one with no stored rate
 * makes restoring report false and its conversions throw.
 */
package com.brilara.tcgutils.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.yugiohwishlist.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Conversion between currencies through the stored euro rates (units of each currency per euro).
 */
@RunWith(RobolectricTestRunner.class)
public class TCGCurrencyTest {

	@Test
	public void convertsThroughTheStoredEuroRates() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertThrows(TCGWishlistException.class, () -> TCGCurrency.getConvertedCurrency(context, 1, TCGCurrency.USD, TCGCurrency.GBP));
		assertEquals(5, TCGCurrency.getConvertedCurrency(context, 5, TCGCurrency.GBP, TCGCurrency.GBP), 0);

		Map<String, Double> rates = new LinkedHashMap<>();
		rates.put("USD", 1.25);
		rates.put("GBP", 0.5);
		assertTrue(TCGCurrency.storeXref(context, rates));
		// 10 USD / 1.25 = 8 EUR, and 8 EUR × 0.5 = 4 GBP.
		assertEquals(4, TCGCurrency.getConvertedCurrency(context, 10, TCGCurrency.USD, TCGCurrency.GBP), 1e-9);
		// The euro has no stored entry and acts as rate 1: 10 × 1.25 = 12.5 USD.
		assertEquals(12.5, TCGCurrency.getConvertedCurrency(context, 10, TCGCurrency.EUR, TCGCurrency.USD), 1e-9);
		// 10 GBP / 0.5 = 20 EUR.
		assertEquals(20, TCGCurrency.getConvertedCurrency(context, 10, TCGCurrency.GBP, TCGCurrency.EUR), 1e-9);
		// the custom currency (USD by default) through its stored divisor
		assertEquals(25, TCGCurrency.getConvertedCurrencyUsingCustom(context, 10, TCGCurrency.GBP, TCGCurrency.USD), 1e-9);

		// The preference is stored in lower case; getCustomCurrency still returns JPY.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.key_preference_custom_currency), "jpy").commit();
		TCGCurrency yen = TCGCurrency.getCustomCurrency(context);
		assertEquals("JPY", yen.toString());
		// Restoring reports false once the custom currency is JPY, which the stored map of USD and
		// GBP lacks.
		assertFalse(TCGCurrency.setCurrencyValuesFromStoredXref(context));
		assertThrows(TCGWishlistException.class, () -> TCGCurrency.getConvertedCurrency(context, 1, TCGCurrency.USD, yen));
	}
}
