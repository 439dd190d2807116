package com.brilara.yugiohwishlist.lib.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.MainScreenJobsTest;
import com.brilara.yugiohwishlist.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter rules of the list: the search text and every criterion of the filter dialog must hold, "any"
 * criteria and an incomplete price leave the list as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistItemArrayAdapterTest {

	@Test
	public void aCardIsShownWhenItMeetsTheTextAndEveryCriterion() throws Exception {
		MainActivity activity = start();
		TCGWishlistItemArrayAdapter adapter = activity.getMasterFragmentImpl().getWishlistItemArrayAdapter();
		List<String> all = Arrays.asList("Dark Magician", "Mystical Elf", "Harpie Lady", "Pot of Greed");

		WishlistItemArrayAdapter.FilterHolder any = holder("", "");
		assertTrue(any.isEmpty());
		assertEquals(all, filtered(adapter, "", any));
		assertFalse(adapter.isFiltered());
		assertEquals(Arrays.asList("Dark Magician", "Mystical Elf", "Harpie Lady"), filtered(adapter, "A", any));
		assertEquals(Collections.singletonList("Dark Magician"), filtered(adapter, "MAGICIAN", any));

		WishlistItemArrayAdapter.FilterHolder level = holder("", "");
		level.level = "4";
		assertFalse(level.isEmpty());
		assertEquals(Arrays.asList("Mystical Elf", "Harpie Lady"), filtered(adapter, "", level));
		assertEquals(Collections.singletonList("Harpie Lady"), filtered(adapter, "harp", level));
		assertTrue(adapter.isFiltered());
		level.attribute = "LIGHT";
		assertEquals(Collections.singletonList("Mystical Elf"), filtered(adapter, "", level));
		// A spell has no level: a level criterion leaves it out.
		WishlistItemArrayAdapter.FilterHolder rare = holder("", "");
		rare.rarity = "R";
		assertEquals(Collections.singletonList("Pot of Greed"), filtered(adapter, "", rare));
		rare.level = "4";
		assertEquals(Collections.emptyList(), filtered(adapter, "", rare));

		// The price in the sort store (Custom: the card's own value) against the value.
		assertEquals(Arrays.asList("Mystical Elf", "Harpie Lady"), filtered(adapter, "", holder("<=", "2")));
		assertEquals(Collections.singletonList("Harpie Lady"), filtered(adapter, "", holder("<", "2")));
		assertEquals(Collections.singletonList("Pot of Greed"), filtered(adapter, "", holder("=", "5")));
		assertEquals(Arrays.asList("Dark Magician", "Pot of Greed"), filtered(adapter, "", holder(">=", "5")));
		assertEquals(Collections.singletonList("Dark Magician"), filtered(adapter, "", holder(">", "5")));
		// A price without a number, or without a condition, does not filter.
		assertEquals(all, filtered(adapter, "", holder("<", "two")));
		assertTrue(holder("<", "").isEmpty());
		assertEquals(all, filtered(adapter, "", holder("", "2")));

		((WishlistItemArrayAdapter.WishlistItemFilter) adapter.getFilter()).filter("", level);
		((WishlistItemArrayAdapter.WishlistItemFilter) adapter.getFilter()).clearFilter();
		AppDriver.waitFor(() -> names(adapter).equals(all));
		assertFalse(adapter.isFiltered());
	}

	/** The criteria as the filter dialog gives them with every spinner on "any", and the price. */
	private static WishlistItemArrayAdapter.FilterHolder holder(String priceCondition, String priceValue) {
		WishlistItemArrayAdapter.FilterHolder holder = new WishlistItemArrayAdapter.FilterHolder();
		holder.attribute = "Any";
		holder.level = "Any";
		holder.rarity = "Any";
		holder.language = "Any language";
		holder.condition = "Any condition";
		holder.priceCondition = priceCondition;
		holder.priceValue = priceValue;
		return holder;
	}

	/** Filters the list and waits for the shown cards. */
	private static List<String> filtered(TCGWishlistItemArrayAdapter adapter, String text, WishlistItemArrayAdapter.FilterHolder holder)
			throws InterruptedException {
		WishlistItemArrayAdapter.WishlistItemFilter filter = (WishlistItemArrayAdapter.WishlistItemFilter) adapter.getFilter();
		filter.filter(text, holder);
		boolean[] done = {false};
		// The same filter again, told when it is published.
		filter.filter(text, count -> done[0] = true);
		AppDriver.waitFor(() -> done[0]);
		return names(adapter);
	}

	private static List<String> names(TCGWishlistItemArrayAdapter adapter) {
		return MainScreenJobsTest.cardNames(adapter.getFilteredItems());
	}

	/** A new start of the app with four cards added through the add dialog, priced in the Custom store. */
	private static MainActivity start() throws Exception {
		MainActivity activity = AppDriver.startMain();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.key_preference_store_to_sort), "Custom").commit();
		String[][] cards = {{"Dark Magician", "10"}, {"Mystical Elf", "2"}, {"Harpie Lady", "0.5"}, {"Pot of Greed", "5"}};
		for (String[] card : cards) {
			assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_add)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.insertCardName)).setText(card[0]);
			((EditText) dialog.findViewById(R.id.insertValue)).setText(card[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		AppDriver.waitFor(() -> activity.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount() == cards.length);
		return activity;
	}
}
