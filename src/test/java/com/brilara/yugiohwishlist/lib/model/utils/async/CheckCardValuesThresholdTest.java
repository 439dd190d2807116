/*
 * Checks when the price-threshold job raises a notification, by saving cards straight into the
 * database and calling checkAllCards. The first test covers the on/off preference, which cards and
 * stores are named, and the interval that stops a second check; the second sets a custom currency
 * and exchange rates so the comparison happens after conversion. dropDatabase empties the database
 * after each test so cards saved in one do not reach the next.
 */
package com.brilara.yugiohwishlist.lib.model.utils.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.CardJobsTest;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The threshold rule: a card's own value above 0 is its threshold, and each shown store but Custom whose price
 * (in the custom currency when every price is converted) is at or below it is named in the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckCardValuesThresholdTest {

	@After
	public void dropDatabase() {
		WishlistCardsDataSource.getInstance(false).deleteDatabase();
	}

	@Test
	public void namesTheCardsAStoreSellsAtOrBelowTheirValue() throws Exception {
		MainActivity main = AppDriver.startMain();
		// Value 10 against a TCGPlayer price of exactly 10 must match; 10.01 and 12 are above;
		// value 0 sets no threshold; the hidden card's 5 is from a store switched off and its
		// TCGPlayer price of 0 does not count.
		save("At the value", 10, 10, 0);
		save("Above the value", 10, 10.01, 12);
		save("No value", 0, 1, 1);
		save("Hidden store", 10, 0, 5);
		CardJobsTest.setPref(R.string.key_preference_show_magicmadhouse, false);
		// With the check preference off, checkAllCards raises nothing.
		CardJobsTest.setPref(R.string.key_preference_check_price_threshold, false);
		CheckCardValuesThreshold.checkAllCards();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		assertTrue(notifications.getAllNotifications().isEmpty());

		CardJobsTest.setPref(R.string.key_preference_check_price_threshold, true);
		CheckCardValuesThreshold.checkAllCards();
		assertEquals(1, notifications.getAllNotifications().size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("At the value", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The short text lists the names; the big text adds the store and the price that met the
		// threshold.
		assertEquals("At the value (TCGPlayer - 10.00 $)", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		// Clearing the shown notification proves the silence that follows comes from the job
		// skipping a check this soon.
		manager.cancelAll();
		CheckCardValuesThreshold.checkAllCards();
		assertTrue(notifications.getAllNotifications().isEmpty()); // checked within the interval
	}

	@Test
	public void comparesInTheCustomCurrency() throws Exception {
		MainActivity main = AppDriver.startMain();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_preference_convert_all_to_custom_currency), true)
				.putString(main.getString(R.string.key_preference_custom_currency), "JPY").commit();
		Map<String, Double> rates = new LinkedHashMap<>();
		rates.put("USD", 1.0);
		rates.put("GBP", 0.5);
		rates.put("JPY", 100.0);
		TCGCurrency.storeXref(main, rates);
		// The value is read in yen: 25.42 at USD rate 1 and JPY rate 100 becomes 2,542 ¥, not
		// above 3,000, so TCGPlayer is named.
		save("Yen", 3000, 25.42, 19.07);
		CheckCardValuesThreshold.checkAllCards();
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Yen (TCGPlayer - 2,542.00 ¥)", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	/** Saves a card with its value and its TCGPlayer average and Magic Madhouse prices. */
	private static void save(String name, double value, double tcgpAverage, double magicMadhouse) {
		WishlistItem item = new WishlistItem(name);
		item.setValue(value);
		item.setTcgpAvgPrice(tcgpAverage);
		item.setMagicMadhousePrice(magicMadhouse);
		// Saving through the data source puts the card in the database without any screen.
		WishlistCardsDataSource.getInstance(false).createWishlistItem(item);
	}
}
