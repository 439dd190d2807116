/*
 * Drives MainActivity's main screen through its real views under Robolectric: drawer taps and long
 * presses, the add dialog, the search box, the filter dialog, the sort menu and the list's
 * multi-choice action bar. Each case starts through AppDriver.startMain on a fresh database and
 * builds its data with addCard and createList. It then checks both what the screen shows, through
 * names, listRow and drawerTexts, and what WishlistCardsDataSource stores. Many actions swap the
 * master fragment or finish later, so helpers such as tapDrawer and addCard wait on a condition
 * before the next step runs. The default Wishlist list has id 1 throughout.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.PreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the main screen as a user does them: the card database at the first start, the drawer of
 * wishlists, the list rows, search and filter, sort, and removing, moving and copying cards.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	@Test
	public void firstStartBuildsTheCardDatabaseUnderAProgressDialogAndTellsTheList() throws Exception {
		MainActivity activity = AppDriver.startMain();

		ProgressDialog progress = null;
		// All shown dialogs are scanned and the last ProgressDialog kept, so other dialogs shown
		// along the way do not matter.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		assertNotNull(progress);
		assertEquals("Card database", shadowOf(progress).getTitle().toString());
		assertFalse(progress.isShowing());
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		assertEquals(assetLines(activity, "insert_all_cards.csv.001"), ds.getCountAllDBCards());
		assertEquals(assetLines(activity, "expansion_set_init.csv"), ds.getExpansionSetsList().size());
		assertEquals(Collections.singletonList("Wishlist"), rowNames(ds));
		// Every step of the start waits for the load; only its end initialises the list.
		assertTrue(fragment(activity).isInitPerformed());
		// A visible android.R.id.empty shows the list was set up and found no cards.
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void drawerListsTheWishlistsAndATapShowsThatListAndKeepsIt() throws Exception {
		MainActivity activity = AppDriver.startMain();
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.left_drawer)));
		addCard(activity, "Dark Magician", "1", "", "");
		createList(activity, "Trade");
		assertEquals(Arrays.asList("Wishlist", "Trade", "Add list"), drawerTexts(activity));

		// tapDrawer waits for a new fragment, so the title and names read after it belong to the
		// list just opened.
		tapDrawer(activity, 1);
		assertEquals("Trade", activity.getTitle().toString());
		assertEquals(Collections.emptyList(), names(activity));
		addCard(activity, "Kuriboh", "1", "", "");
		tapDrawer(activity, 0);
		assertEquals("Wishlist", activity.getTitle().toString());
		assertEquals(Collections.singletonList("Dark Magician"), names(activity));

		tapDrawer(activity, 1);
		// A second activity built without extras must reopen Trade, the list tapped last, and keep
		// the drawer closed.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.waitFor(() -> fragment(again) != null && fragment(again).getWishlistItemArrayAdapter() != null);
		assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(again.findViewById(R.id.left_drawer)));
		assertEquals("Trade", again.getTitle().toString());
		assertEquals(Collections.singletonList("Kuriboh"), names(again));
	}

	@Test
	public void drawerFooterCreatesAListButNotWithoutANameAndNotAFifthInFreeMode() throws Exception {
		MainActivity activity = AppDriver.startMain();
		tapDrawer(activity, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Type a name for the list", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.insertWishlistLabel)).setText("Trade");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Wishlist", "Trade", "Add list"), drawerTexts(activity));

		createList(activity, "Deck");
		createList(activity, "Side");
		assertEquals(Arrays.asList("Wishlist", "Trade", "Deck", "Side"), rowNames(WishlistCardsDataSource.getInstance(false)));
		// Position 4 is the footer once four lists are in the drawer.
		tapDrawer(activity, 4);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialogMaxCountListReached, 4, activity.getString(R.string.app_name_upgraded)),
				shadowOf(upgrade).getMessage().toString());
		assertNull(upgrade.findViewById(R.id.insertWishlistLabel));
		assertEquals(4, rowNames(WishlistCardsDataSource.getInstance(false)).size());
	}

	@Test
	public void longPressRenamesOrDeletesAListWithItsCardsButNotTheDefaultOne() throws Exception {
		MainActivity activity = AppDriver.startMain();
		addCard(activity, "Dark Magician", "1", "", "");
		createList(activity, "Trade");
		tapDrawer(activity, 1);
		addCard(activity, "Kuriboh", "1", "", "");
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		long tradeId = ds.getWishlistRowFromName("Trade").getId();

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longPressDrawer(activity, 0);
		assertEquals("The default list cannot be deleted", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the one from before the press, so the press opened no new
		// dialog.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

		longPressDrawer(activity, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.insertWishlistLabel);
		assertEquals("Trade", name.getText().toString());
		name.setText("Trades");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The title follows the rename once the screen reloads, and waiting on it keeps the drawer
		// from being read too early.
		AppDriver.waitFor(() -> "Trades".equals(activity.getTitle().toString()));
		assertEquals(Arrays.asList("Wishlist", "Trades", "Add list"), drawerTexts(activity));
		assertEquals("Trades", ds.getWishlistRowFromId(tradeId).getName());

		longPressDrawer(activity, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirm();
		AppDriver.waitFor(() -> "Wishlist".equals(activity.getTitle().toString()));
		assertEquals(Arrays.asList("Wishlist", "Add list"), drawerTexts(activity));
		assertEquals(Collections.singletonList("Wishlist"), rowNames(ds));
		assertTrue(ds.getWishlistCardsFromWishlistRowId(tradeId).isEmpty());
		assertEquals(1, PreferenceUtils.getPreferenceLong(activity, "KEY_WISHLIST_ROW", -1));
		assertEquals(Collections.singletonList("Dark Magician"), names(activity));
	}

	@Test
	public void listRowsShowTheColumnsThePreferencesAskWithHeaderAndFooterTotals() throws Exception {
		MainActivity activity = AppDriver.startMain();
		addCard(activity, "Dark Magician", "2", "", "for the deck");
		addCard(activity, "Harpie Lady", "3", "", "");
		int[] columns = {R.id.rowExpansionTitle, R.id.rowRarityTitle, R.id.rowLanguageTitle, R.id.rowNotesTitle, R.id.rowFirstTitle,
				R.id.rowAlteredTitle, R.id.rowSignedTitle, R.id.rowQtyTitle, R.id.rowValueTitle};
		int[] headers = {R.id.rowExpansionTitleHeader, R.id.rowRarityTitleHeader, R.id.rowLanguageTitleHeader, R.id.rowNotesTitleHeader,
				R.id.rowFirstTitleHeader, R.id.rowAlteredTitleHeader, R.id.rowSignedTitleHeader, R.id.rowQtyTitleHeader,
				R.id.rowValueTitleHeader};
		tapDrawer(activity, 0);
		assertEquals("110010011", shown(listRow(activity, 1), columns));
		assertEquals("110010011", shown(listRow(activity, 0), headers));
		assertEquals("Dark Magician", AppDriver.texts(listRow(activity, 1)).get(0));
		// The footer adds quantities: 2 + 3 = 5 cards in 2 rows.
		assertEquals(Collections.singletonList("2 rows, 5 cards"), AppDriver.texts(listRow(activity, 3)));

		// Free mode: no total price in the footer, whatever the preference says.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(activity.getString(R.string.key_preference_show_list_notes), true)
				.putBoolean(activity.getString(R.string.key_preference_show_list_qty), false)
				.putBoolean(activity.getString(R.string.key_preference_show_total_value), true).commit();
		// Tapping the current list again builds a new fragment, which makes the changed
		// preferences take effect.
		tapDrawer(activity, 0);
		// Notes on and quantity off turn 110010011 into 110110001.
		assertEquals("110110001", shown(listRow(activity, 1), columns));
		assertEquals("110110001", shown(listRow(activity, 0), headers));
		assertTrue(AppDriver.texts(listRow(activity, 1)).contains("for the deck"));
		assertEquals(Collections.singletonList("2 rows, 5 cards"), AppDriver.texts(listRow(activity, 3)));

		// Columns kept for landscape are hidden in portrait; value and quantity follow their own preference.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(activity.getString(R.string.key_preference_show_list_landscape), true).commit();
		tapDrawer(activity, 0);
		// Only value is left, as quantity was switched off by the previous preference change.
		assertEquals("000000001", shown(listRow(activity, 1), columns));
		assertEquals("000000001", shown(listRow(activity, 0), headers));
	}

	@Test
	public void searchBoxFiltersTheListAsTheUserTypesAndItsClearButtonShowsAllAgain() throws Exception {
		MainActivity activity = AppDriver.startMain();
		addCard(activity, "Dark Magician", "1", "", "");
		addCard(activity, "Mystical Elf", "1", "", "");
		addCard(activity, "Harpie Lady", "1", "", "");
		EditText search = fragment(activity).getView().findViewById(R.id.search_box);
		search.setText("ma");
		AppDriver.waitFor(() -> names(activity).equals(Collections.singletonList("Dark Magician")));
		// The footer counts only the filtered rows, and with one card shown it sits at position 2.
		assertEquals(Collections.singletonList("1 rows, 1 cards"), AppDriver.texts(listRow(activity, 2)));
		search.setText("L");
		AppDriver.waitFor(() -> names(activity).equals(Arrays.asList("Mystical Elf", "Harpie Lady")));

		TCGMasterFragment searched = fragment(activity);
		// The clear button replaces the fragment. Comparing against the one seen before the click
		// tells when the swap is done.
		search.getRootView().findViewById(R.id.searchClear).performClick();
		AppDriver.waitFor(() -> fragment(activity) != searched && fragment(activity).getWishlistItemArrayAdapter() != null);
		assertEquals(Arrays.asList("Dark Magician", "Mystical Elf", "Harpie Lady"), names(activity));
		assertEquals("", ((EditText) fragment(activity).getView().findViewById(R.id.search_box)).getText().toString());
	}

	@Test
	public void filterDialogFiltersByEachCriterionKeepsItAndItsClearButtonShowsAllAgain() throws Exception {
		MainActivity activity = AppDriver.startMain();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.key_preference_store_to_sort), "Custom").commit();
		addCard(activity, "Dark Magician", "1", "10", "");
		addCard(activity, "Mystical Elf", "1", "2", "");
		addCard(activity, "Harpie Lady", "1", "0.5", "");
		addCard(activity, "Pot of Greed", "1", "5", "");
		List<String> all = names(activity);
		// Edited as the detail screen saves them.
		WishlistItem elf = card(activity, "Mystical Elf");
		elf.setCondition(CardCondition.PLAYED);
		WishlistCardsDataSource.getInstance(false).updateWishlistItemEditable(elf);
		WishlistItem harpie = card(activity, "Harpie Lady");
		harpie.setLanguage(Language.FRENCH);
		WishlistCardsDataSource.getInstance(false).updateWishlistItemEditable(harpie);

		Object[][] criteria = {
				{R.id.filterAttribute, R.array.attributeValues, "DARK", Collections.singletonList("Dark Magician")},
				{R.id.filterLevel, R.array.levelValues, "4", Arrays.asList("Mystical Elf", "Harpie Lady")},
				{R.id.filterRarity, R.array.rarityFilterValues, "C", Collections.singletonList("Harpie Lady")},
				{R.id.filterLanguage, R.array.languageValues, "French", Collections.singletonList("Harpie Lady")},
				{R.id.filterCondition, R.array.conditionsValues, "Played", Collections.singletonList("Mystical Elf")},
				{R.id.filterExpansionSet, 0, "Metal Raiders", Collections.singletonList("Harpie Lady")},
				{R.id.filterPriceCondition, R.array.filterNumberCondition, "<", Collections.singletonList("Harpie Lady")},
				{R.id.filterPriceCondition, R.array.filterNumberCondition, ">=", Arrays.asList("Dark Magician", "Pot of Greed")}};
		for (Object[] criterion : criteria) {
			AlertDialog dialog = openFilterDialog(activity);
			Spinner spinner = dialog.findViewById((Integer) criterion[0]);
			// Entries with array 0 find the text in the spinner's own adapter, since they have no
			// resource array to search.
			int position = (Integer) criterion[1] == 0 ? spinnerPosition(spinner, (String) criterion[2])
					: Arrays.asList(activity.getResources().getStringArray((Integer) criterion[1])).indexOf(criterion[2]);
			spinner.setSelection(position);
			((EditText) dialog.findViewById(R.id.filterPriceValue)).setText(criterion[2].equals("<") ? "1" : "5");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.waitFor(() -> names(activity).equals(criterion[3]));

			dialog = openFilterDialog(activity);
			// Reopening must show the kept position. The neutral button then clears the filter.
			assertEquals(criterion[2].toString(), position, ((Spinner) dialog.findViewById((Integer) criterion[0])).getSelectedItemPosition());
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			AppDriver.waitFor(() -> names(activity).equals(all));
		}
	}

	@Test
	public void sortMenuSortsByEachItemBothWaysAndTheListKeepsTheSort() throws Exception {
		MainActivity activity = AppDriver.startMain();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.key_preference_store_to_sort), "Custom").commit();
		addCard(activity, "Jinzo", "2", "1", "b");
		addCard(activity, "Harpie Lady", "3", "5", "c");
		addCard(activity, "Pot of Greed", "1", "3", "a");
		String harpie = "Harpie Lady", jinzo = "Jinzo", pot = "Pot of Greed";
		Object[][] sorts = {
				{R.id.menu_sortByName, harpie, jinzo, pot},
				{R.id.menu_sortByQty, pot, jinzo, harpie},
				{R.id.menu_sortByNotes, pot, jinzo, harpie},
				{R.id.menu_sortByInsertDate, jinzo, harpie, pot},
				{R.id.menu_sortByAttribute, pot, jinzo, harpie},
				{R.id.menu_sortByCardType, jinzo, harpie, pot},
				{R.id.menu_sortBySet, pot, harpie, jinzo},
				{R.id.menu_sortByRarity, harpie, pot, jinzo},
				// The most expensive first, then the cheapest.
				{R.id.menu_sortByPrice, harpie, pot, jinzo}};
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (Object[] sort : sorts) {
			// Items 1 to 3 of each row are the order after the first tap; the same list reversed
			// is expected after the second.
			List<Object> order = new ArrayList<>(Arrays.asList(sort).subList(1, 4));
			assertTrue(activity.onOptionsItemSelected(menu.findItem((Integer) sort[0])));
			assertEquals(order, new ArrayList<Object>(names(activity)));
			assertTrue(activity.onOptionsItemSelected(menu.findItem((Integer) sort[0])));
			Collections.reverse(order);
			assertEquals(order, new ArrayList<Object>(names(activity)));
		}

		tapDrawer(activity, 0);
		assertEquals(Arrays.asList(jinzo, pot, harpie), names(activity));
	}

	@Test
	public void selectedCardsAreRemovedAndClearListEmptiesOnlyTheCurrentList() throws Exception {
		MainActivity activity = AppDriver.startMain();
		createList(activity, "Trade");
		tapDrawer(activity, 1);
		addCard(activity, "Kuriboh", "1", "", "");
		tapDrawer(activity, 0);
		addCard(activity, "Dark Magician", "1", "", "");
		addCard(activity, "Mystical Elf", "2", "", "");
		addCard(activity, "Harpie Lady", "1", "", "");
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);

		selectAndAct(activity, R.id.multiChoiceRemove, "Dark Magician", "Harpie Lady");
		confirm();
		assertEquals(Collections.singletonList("Mystical Elf"), names(activity));
		assertEquals(Collections.singletonList("Mystical Elf"), cardNames(ds.getWishlistCardsFromWishlistRowId(1)));
		// Mystical Elf has quantity 2, so one row makes 2 cards, and the footer sits at position
		// 2.
		assertEquals(Collections.singletonList("1 rows, 2 cards"), AppDriver.texts(listRow(activity, 2)));

		assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_clearList)));
		confirm();
		assertEquals(Collections.emptyList(), names(activity));
		assertTrue(ds.getWishlistCardsFromWishlistRowId(1).isEmpty());
		assertEquals(Collections.singletonList("Kuriboh"), cardNames(ds.getWishlistCardsFromWishlistRowId(ds.getWishlistRowFromName("Trade").getId())));
	}

	@Test
	public void selectedCardsAreMovedOrCopiedToAnotherList() throws Exception {
		MainActivity activity = AppDriver.startMain();
		createList(activity, "Trade");
		createList(activity, "Deck");
		addCard(activity, "Dark Magician", "1", "", "");
		addCard(activity, "Mystical Elf", "1", "", "");
		addCard(activity, "Harpie Lady", "1", "", "");
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		long trade = ds.getWishlistRowFromName("Trade").getId();
		long deck = ds.getWishlistRowFromName("Deck").getId();

		selectAndAct(activity, R.id.multiChoiceMove, "Dark Magician");
		assertEquals(Arrays.asList("Trade", "Deck"), dialogItems(ShadowAlertDialog.getLatestAlertDialog()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("Mystical Elf", "Harpie Lady"), names(activity));
		assertEquals(Collections.singletonList("Dark Magician"), cardNames(ds.getWishlistCardsFromWishlistRowId(trade)));
		// After the move, two cards of quantity 1 are left, so the footer reads 2 rows, 2 cards.
		assertEquals(Collections.singletonList("2 rows, 2 cards"), AppDriver.texts(listRow(activity, 3)));

		selectAndAct(activity, R.id.multiChoiceCopy, "Mystical Elf");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Cards copied", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Mystical Elf", "Harpie Lady"), names(activity));
		assertEquals(Collections.singletonList("Mystical Elf"), cardNames(ds.getWishlistCardsFromWishlistRowId(deck)));
		// The card shown in this list is still this list's own card, not the copy.
		selectAndAct(activity, R.id.multiChoiceRemove, "Mystical Elf");
		confirm();
		assertEquals(Collections.singletonList("Harpie Lady"), cardNames(ds.getWishlistCardsFromWishlistRowId(1)));
		assertEquals(Collections.singletonList("Mystical Elf"), cardNames(ds.getWishlistCardsFromWishlistRowId(deck)));
	}

	/** Taps the positive button of the dialog shown last. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the click posted, before any results are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the cards in the list's multi-choice mode and taps the action in its bar. */
	private static void selectAndAct(MainActivity activity, int action, String... cards) {
		ListView list = fragment(activity).getListView();
		for (String card : cards) {
			// ListView positions count the header rows, so the header count is added to the card's
			// index among the names.
			list.setItemChecked(names(activity).indexOf(card) + list.getHeaderViewsCount(), true);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (String card : names(activity)) {
			// Only the selected rows are marked, by their activated background.
			Drawable mark = list.getChildAt(names(activity).indexOf(card) + list.getHeaderViewsCount()).getBackground().getCurrent();
			assertEquals(card, Arrays.asList(cards).contains(card), ((ColorDrawable) mark).getAlpha() > 0);
		}
		// The action mode is held in a private field of AbsListView with no public getter, so it
		// is read by reflection.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		assertEquals(cards.length + " selected", mode.getTitle().toString());
		// performIdentifierAction runs the action as a tap on its menu item would, and returns
		// true when it was handled.
		assertTrue(mode.getMenu().performIdentifierAction(action, 0));
	}

	private static List<String> dialogItems(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static AlertDialog openFilterDialog(MainActivity activity) {
		fragment(activity).getView().findViewById(R.id.filterImage).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int spinnerPosition(Spinner spinner, String text) {
		// Returns the first position whose item text equals the given text, or -1.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	private static WishlistItem card(MainActivity activity, String name) {
		// Reads the adapter item at the name's index in the order the list shows.
		return (WishlistItem) fragment(activity).getWishlistItemArrayAdapter().getItem(names(activity).indexOf(name));
	}

	/** The names of the cards, in order. */
	public static List<String> cardNames(List<TCGWishlistItem> items) {
		List<String> names = new ArrayList<>();
		items.forEach(item -> names.add(item.getCardName()));
		return names;
	}

	/** The view the list shows at the position, header and footer included. */
	private static View listRow(MainActivity activity, int position) {
		ListView list = fragment(activity).getListView();
		// getView with no view to reuse builds a fresh row, and the list's adapter covers header
		// and footer positions as well.
		return list.getAdapter().getView(position, null, list);
	}

	/** 1 for each view shown, 0 for each hidden. */
	private static String shown(View root, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// For ids a, b and c with only b hidden, the result is "101".
			shown.append(root.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
		}
		return shown.toString();
	}

	/** The name of each list in the drawer, then the text of its footer row. */
	private static List<String> drawerTexts(MainActivity activity) {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// The texts of every row are appended, so a list row contributes its name and the
			// footer its label.
			texts.addAll(AppDriver.texts(drawer.getAdapter().getView(i, null, drawer)));
		}
		return texts;
	}

	private static List<String> rowNames(WishlistCardsDataSource ds) {
		List<String> names = new ArrayList<>();
		ds.getWishlistRows().forEach(row -> names.add(row.getName()));
		return names;
	}

	private static TCGMasterFragment fragment(MainActivity activity) {
		return activity.getMasterFragmentImpl();
	}

	/** The card names the list shows, in order. */
	private static List<String> names(MainActivity activity) {
		// Reads the filtered items, so search and filter show in the result.
		return cardNames(fragment(activity).getWishlistItemArrayAdapter().getFilteredItems());
	}

	/** Taps a drawer row (the footer is the row after the lists) and waits for what it opens. */
	private static void tapDrawer(MainActivity activity, int position) throws InterruptedException {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		ListAdapter adapter = drawer.getAdapter();
		TCGMasterFragment shown = fragment(activity);
		drawer.performItemClick(adapter.getView(position, null, drawer), position, adapter.getItemId(position));
		// The last drawer row is the footer, which opens a dialog rather than a new fragment, so
		// there is nothing to wait for.
		if (position < adapter.getCount() - 1) {
			AppDriver.waitFor(() -> fragment(activity) != shown && fragment(activity).getWishlistItemArrayAdapter() != null);
		}
	}

	private static void longPressDrawer(MainActivity activity, int position) {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		// Calls the drawer's long-click listener directly, passing a row that the adapter builds.
		drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getAdapter().getView(position, null, drawer), position,
				drawer.getAdapter().getItemId(position));
	}

	private static void createList(MainActivity activity, String name) throws InterruptedException {
		// Each drawer row gives one text, so the last index of drawerTexts is the footer's
		// position.
		tapDrawer(activity, drawerTexts(activity).size() - 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.insertWishlistLabel)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Adds a card to the current list through the add dialog of the menu. */
	private static void addCard(MainActivity activity, String name, String qty, String value, String notes) throws InterruptedException {
		// The count before the add lets the wait tell when the new card has reached the adapter.
		int count = fragment(activity).getWishlistItemArrayAdapter().getCount();
		assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_add)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.insertCardName)).setText(name);
		((EditText) dialog.findViewById(R.id.insertQty)).setText(qty);
		((EditText) dialog.findViewById(R.id.insertValue)).setText(value);
		((EditText) dialog.findViewById(R.id.insertNotes)).setText(notes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> fragment(activity).getWishlistItemArrayAdapter().getCount() == count + 1);
		// Keeps consecutive adds at least 2 ms apart, so cards added one after another differ in
		// insertion time, as the insert-date sort expects.
		Thread.sleep(2);
	}

	private static int assetLines(MainActivity activity, String asset) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(asset), "UTF-8"))) {
			// Empty lines are not counted, so a trailing blank line does not change the expected
			// count.
			return (int) in.lines().filter(line -> !line.isEmpty()).count();
		}
	}
}
