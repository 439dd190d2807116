package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.CardJobsTest;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.brilara.yugiohwishlist.lib.CardJobsTest.select;
import static com.brilara.yugiohwishlist.lib.CardJobsTest.spinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the card jobs (FragmentUtils): the add dialog's refusal of unknown names, the free-mode count
 * of searches, the edit detection of the detail screen, the empty and fruitless criteria searches; the checkout
 * stores, the order of sets and the description of a card back from a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

	@After
	public void dropDatabase() {
		WishlistCardsDataSource.getInstance(false).deleteDatabase();
	}

	/** From a tap on the empty list: an empty or unknown name is refused; with custom cards allowed the unknown one is kept. */
	@Test
	public void unknownNameIsRefusedUnlessCustomCardsAreAllowed() throws Exception {
		MainActivity main = AppDriver.startMain();
		CardJobsTest.setPref(R.string.key_preference_allow_custom_cards, false);
		AlertDialog dialog = addFromEmptyList(main, "");
		assertEquals(main.getString(R.string.cardNameEmptyToastText), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		addFromEmptyList(main, "Card Nobody Printed");
		assertEquals(main.getString(R.string.cardNameNotExistsToastText), ShadowToast.getTextOfLatestToast());
		assertTrue(WishlistCardsDataSource.getInstance(false).getWishlistCards().isEmpty());

		CardJobsTest.setPref(R.string.key_preference_allow_custom_cards, true);
		addFromEmptyList(main, "Card Nobody Printed");
		List<TCGWishlistItem> saved = WishlistCardsDataSource.getInstance(false).getWishlistCards();
		assertEquals(1, saved.size());
		assertEquals(Rarity.EMPTY, ((WishlistItem) saved.get(0)).getRarity());
		assertEquals(1, main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount());
	}

	/** Free mode: 40 searches a week; the 41st shows the upgrade dialog and opens nothing; a new week starts over. */
	@Test
	public void freeModeAllowsFortySearchesAWeek() throws Exception {
		MainActivity main = AppDriver.startMain();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		prefs.edit().putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 39).putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP",
				System.currentTimeMillis()).commit();
		((AutoCompleteTextView) main.findViewById(R.id.search_box)).setText("Kuriboh");
		View searchIcon = main.findViewById(R.id.listViewSearchIcon);
		searchIcon.performClick();
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(40, prefs.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));

		searchIcon.performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
		assertTrue(shadowOf(upgrade).getMessage().toString().contains("40"));
		assertEquals(40, prefs.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));

		prefs.edit().putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit();
		searchIcon.performClick();
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(1, prefs.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));
	}

	/** updateActualWishlistItemFromView: same number is no edit, leaving the automatic EMPTY rarity is none; a set change is one. */
	@Test
	public void editDetectionComparesTheViewWithTheItem() throws Exception {
		MainActivity main = AppDriver.startMain();
		CardJobsTest.addCard(main, "Dark Magician", "1", "2.5");
		TCGDetailFragment known = CardJobsTest.openDetail(main, 0).getDetailFragmentImpl();
		View view = known.getView();
		assertFalse(FragmentUtils.updateActualWishlistItemFromView(known));
		((EditText) view.findViewById(R.id.detail_valueTitle)).setText("2.50");
		assertFalse(FragmentUtils.updateActualWishlistItemFromView(known));
		((EditText) view.findViewById(R.id.detail_notesTitle)).setText("binder");
		assertTrue(FragmentUtils.updateActualWishlistItemFromView(known));
		assertEquals("binder", ((WishlistItem) known.getItem()).getNotes());

		// A custom card: no rarity from the database, and every set on offer.
		CardJobsTest.addCard(main, "Card Nobody Printed", "1", "");
		int row = 0;
		while (!"Card Nobody Printed".equals(main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(row).getCardName())) {
			row++;
		}
		TCGDetailFragment custom = CardJobsTest.openDetail(main, row).getDetailFragmentImpl();
		view = custom.getView();
		spinner(view, R.id.detail_rarityTitle).setSelection(Rarity.RARE.ordinal());
		assertFalse(FragmentUtils.updateActualWishlistItemFromView(custom));
		assertEquals(Rarity.RARE, ((WishlistItem) custom.getItem()).getRarity());
		spinner(view, R.id.detail_rarityTitle).setSelection(Rarity.SUPERRARE.ordinal());
		assertTrue(FragmentUtils.updateActualWishlistItemFromView(custom));
		select(spinner(view, R.id.detail_expansionTitle), "Spell Ruler");
		assertTrue(FragmentUtils.updateActualWishlistItemFromView(custom));
		assertEquals("SRL", custom.getItem().getExpansion());
		assertEquals("SRL", ((ExpansionSetHolder) spinner(view, R.id.detail_expansionTitle).getSelectedItem()).getExpansionCode());
	}

	/** The criteria search: no criterion only tells so; criteria that match nothing tell so and show the current list. */
	@Test
	public void criteriaSearchNeedsACriterionAndFallsBackWhenNothingMatches() throws Exception {
		MainActivity main = AppDriver.startMain();
		CardJobsTest.addCard(main, "Kuriboh", "1", "");
		View searchIcon = main.findViewById(R.id.listViewSearchIcon);
		searchIcon.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(main.getString(R.string.searchCriteriaSelection), ShadowToast.getTextOfLatestToast());
		assertFalse(main.getMasterFragmentImpl().getArguments().containsKey("CARD_FILTER_SEARCH"));

		searchIcon.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		select(dialog.findViewById(R.id.filterAttribute), "DIVINE");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> main.getMasterFragmentImpl().getArguments().containsKey("CARD_FILTER_SEARCH")
				&& main.getMasterFragmentImpl().getWishlistItemArrayAdapter() != null);
		assertEquals(main.getString(R.string.noResultsFound), ShadowToast.getTextOfLatestToast());
		assertEquals("Kuriboh", main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0).getCardName());
	}

	/** The checkout dialog of the list's menu offers each store once. */
	@Test
	public void checkOutOffersEachStoreOnce() throws Exception {
		MainActivity main = AppDriver.startMain();
		shadowOf(main).clickMenuItem(R.id.menu_checkOut);
		ListAdapter stores = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		Set<Object> offered = new HashSet<>();
		for (int i = 0; i < stores.getCount(); i++) {
			assertTrue(offered.add(stores.getItem(i)));
		}
		assertTrue(offered.contains(StoreMode.TCGP));
	}

	/** A set with no name sorts before a named one; a card back from a Parcel, with no language, describes itself. */
	@Test
	public void setsWithNoNameSortFirstAndAParcelledCardDescribesItself() {
		ExpansionSetHolder named = new ExpansionSetHolder();
		named.setExpansionName("Metal Raiders");
		ExpansionSetHolder unnamed = new ExpansionSetHolder();
		unnamed.setExpansionName(null);
		List<ExpansionSetHolder> sets = new ArrayList<>(Arrays.asList(named, unnamed));
		Collections.sort(sets);
		assertTrue(sets.get(0) == unnamed && sets.get(1) == named);

		Parcel parcel = Parcel.obtain();
		new WishlistItem("Kuriboh").writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertTrue(WishlistItem.CREATOR.createFromParcel(parcel).getDescribedItem().endsWith("Language: ENGLISH"));
	}

	/** Taps the empty list and adds the name in the dialog it opens. */
	private static AlertDialog addFromEmptyList(MainActivity main, String name) {
		main.findViewById(android.R.id.empty).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) dialog.findViewById(R.id.insertCardName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}
}
