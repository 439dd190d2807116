/*
 * Tests the sort comparators shared by the list. Each sort orders three fixed items by its own
 * field, switching sense reverses that order and flips the icon, and the selected sort is stored
 * by class name and restored as the same singleton. AppDriver.newProcess runs before each test
 * because the comparators are singletons held in static fields, so a sense switched in one test
 * would otherwise carry into the next.
 */
package com.brilara.tcgutils.model.comparator;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.PreferenceUtils;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemPriceComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The sort rules of the list: the order of each sort, the reversed direction (compareSense) and the sort
 * kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistComparatorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Clears the comparator singletons so every sort starts in its default sense.
	 */
	@Before
	public void newProcess() throws InterruptedException {
		AppDriver.newProcess();
	}

	@Test
	public void eachSortOrdersByItsFieldAndSwitchingSenseReversesIt() {
		// The values make each sort give a distinct order: names and notes mix upper and lower
		// case, counts are 2, 3, 1, insert times 20, 10, 30 and values 3, 1, 2.
		WishlistItem a = item("jinzo", 2, "b", Rarity.SECRETRARE, 3);
		WishlistItem b = item("Harpie Lady", 3, "C", Rarity.COMMON, 1);
		WishlistItem c = item("Pot of Greed", 1, "a", null, 2);
		a.setInsertionDate(20);
		b.setInsertionDate(10);
		c.setInsertionDate(30);
		// With the store set to Custom, the expected price order follows the values passed to
		// item(): a (3), c (2), b (1).
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.key_preference_store_to_sort), "Custom").commit();
		// Default icons before any switch: the name sort starts ascending, the price sort
		// descending.
		assertEquals(R.drawable.ic_action_sort_up, WishlistItemCardNameComparator.getInstance().getImageId());
		assertEquals(R.drawable.ic_action_sort_by_price_down, WishlistItemPriceComparator.getInstance().getImageId());
		// Name and notes orders are case-insensitive: "Harpie Lady" before "jinzo", and notes "a",
		// "b", "C".
		Object[][] sorts = {
				{WishlistItemCardNameComparator.getInstance(), b, a, c},
				{WishlistItemCountComparator.getInstance(), c, a, b},
				{WishlistItemNotesComparator.getInstance(), c, a, b},
				{WishlistItemInsertTimeComparator.getInstance(), b, a, c},
				// No rarity sorts first.
				{WishlistItemRarityComparator.getInstance(), c, b, a},
				// Price starts reversed: the most expensive first.
				{WishlistItemPriceComparator.getInstance(), a, c, b}};
		for (Object[] sort : sorts) {
			WishlistComparator comparator = (WishlistComparator) sort[0];
			// Elements 1 to 3 of the row are the expected order.
			List<Object> order = Arrays.asList(sort).subList(1, 4);
			// The icon is recorded before the switch so the flip can be checked below.
			int up = comparator.getImageId();
			// The input order b, c, a differs from every expected order, so a comparator that
			// leaves the list as it is fails; getGATag labels the failing sort.
			assertEquals(comparator.getGATag(), order, sorted(comparator, b, c, a));
			comparator.switchSense();
			List<Object> reversed = new ArrayList<>(order);
			Collections.reverse(reversed);
			// A different input order (a, b, c) shows the reversal comes from the comparator, not
			// from the input.
			assertEquals(comparator.getGATag(), reversed, sorted(comparator, a, b, c));
			// Whichever of the up and down icons was shown before, the other must be shown now.
			assertEquals(up == comparator.getImageIdUp() ? comparator.getImageIdDown() : comparator.getImageIdUp(), comparator.getImageId());
		}
	}

	@Test
	public void theSelectedSortIsKeptByItsClassAndRestoredAsTheSameInstance() {
		// Robolectric gives each test fresh preferences, so nothing is selected yet.
		assertNull(WishlistComparator.getSelected(context));
		WishlistItemNotesComparator notes = WishlistItemNotesComparator.getInstance();
		// Switched before selecting, so the restored instance must carry the descending sense
		// checked below.
		notes.switchSense();
		notes.select(context);
		assertEquals(WishlistItemNotesComparator.class.getName(),
				PreferenceUtils.getPreferenceString(context, WishlistComparator.KEY_COMPARATOR_CLASS_NAME, ""));
		// assertSame: restoring returns the existing singleton, not a new comparator.
		assertSame(notes, WishlistComparator.getSelected(context));
		assertEquals(R.drawable.ic_action_sort_down, WishlistComparator.getSelected(context).getImageId());

		// A stored name that names no sort, or a sort without getInstance, restores nothing.
		PreferenceUtils.putPreferenceString(context, WishlistComparator.KEY_COMPARATOR_CLASS_NAME, "com.brilara.NoSort");
		// A stored class name that does not exist restores nothing rather than throwing.
		assertNull(WishlistComparator.getSelected(context));
		// A plain instance of a sort with no getInstance is stored but cannot be restored.
		new WishlistItemUpdateTimeComparator().select(context);
		assertNull(WishlistComparator.getSelected(context));
	}

	private static WishlistItem item(String name, int qty, String notes, Rarity rarity, double value) {
		// Every item uses set "LOB"; the constructor takes the rarity and value before the notes.
		return new WishlistItem(name, qty, rarity, value, notes, "LOB");
	}

	private static List<Object> sorted(WishlistComparator comparator, TCGWishlistItem... items) {
		// Copies the items so the sort works on a fresh list; returning List<Object> lets it equal
		// the expected sublist.
		List<TCGWishlistItem> list = new ArrayList<>(Arrays.asList(items));
		list.sort(comparator);
		return new ArrayList<Object>(list);
	}
}
