/*
 * Runs end-to-end card jobs under Robolectric through AppDriver. Each test starts MainActivity as
 * a new process, then clicks menu items, fills in dialogs and detail views, and checks both what
 * the screen shows and what WishlistCardsDataSource stored. Detail activities are built by hand
 * from the intent MainActivity asked to start, and their results are passed back with
 * receiveResult, since separately built activities do not exchange results on their own.
 * AppDriver.waitFor spins the main looper until background loading is done. Preferences set before
 * startMain shape the screens, and the database is deleted after each test.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of one card, run from MainActivity as a user would: add a card, open its detail (one and
 * two panes), edit it there, search a card by name and add it, search the card database by
 * criteria.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	@After
	public void dropDatabase() {
		// Drops the stored cards so the next test begins with an empty wishlist.
		WishlistCardsDataSource.getInstance(false).deleteDatabase();
	}

	/** The add menu item, the name picked from the German autocomplete, control-list fields, price "2,50". */
	@Test
	@Config(qualifiers = "de")
	public void addCardWithTheLocalNameFromTheMenu() throws Exception {
		// Both preferences are committed before startMain so the screens it builds already use
		// them.
		setPref(R.string.key_preference_show_localized_name, true);
		setPref(R.string.key_preference_control_list_mode, true);
		MainActivity main = AppDriver.startMain();
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AutoCompleteTextView name = dialog.findViewById(R.id.insertCardName);
		// A German prefix; suggestions are filled in the background, so the test waits for the
		// adapter to hold any.
		name.setText("Weißer");
		AppDriver.waitFor(() -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
		// Builds the first suggestion's row view with a throwaway parent, to read its text and to
		// pass it to the click below.
		View row = name.getAdapter().getView(0, null, new FrameLayout(main));
		assertEquals("Weißer Drache mit eiskaltem Blick", ((TextView) row.findViewById(R.id.list_item)).getText().toString());
		// Picking the suggestion is what gives the card its English name, set LOB and rarity Ultra
		// Rare checked below; none of these are typed.
		name.getOnItemClickListener().onItemClick(null, row, 0, 0);
		((EditText) dialog.findViewById(R.id.insertQty)).setText("2");
		((EditText) dialog.findViewById(R.id.insertValue)).setText("2,50");
		((EditText) dialog.findViewById(R.id.insertNotes)).setText("for the deck");
		((CheckBox) dialog.findViewById(R.id.insertFirstTitle)).setChecked(true);
		CheckBox signed = dialog.findViewById(R.id.insertSignedTitle);
		// The signed box shows here because control-list mode is on; the next test, without it,
		// finds it GONE.
		assertEquals(View.VISIBLE, signed.getVisibility());
		signed.setChecked(true);
		((Spinner) dialog.findViewById(R.id.insertConditionTitle)).setSelection(CardCondition.NEAR_MINT.ordinal());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Read from the data source, not the screen, to prove the card was saved.
		List<TCGWishlistItem> saved = WishlistCardsDataSource.getInstance(false).getWishlistCards();
		assertEquals(1, saved.size());
		WishlistItem item = (WishlistItem) saved.get(0);
		assertEquals("Blue-Eyes White Dragon", item.getCardName());
		assertEquals(2, item.getQty());
		assertEquals(2.5, item.getValue(), 0);
		assertEquals("LOB", item.getExpansion());
		assertEquals(Rarity.ULTRARARE, item.getRarity());
		assertEquals("for the deck", item.getNotes());
		assertTrue(item.isFirstEdition() && item.isSigned() && !item.isAltered());
		assertEquals(CardCondition.NEAR_MINT, item.getCondition());
		// The new card is also the first row of the list.
		assertEquals(item.getId(), main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0).getId());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Blue-Eyes White Dragon"));
	}

	/** One pane: a row opens DetailFragmentActivity with the card data, set, rarity, store prices, links and dates. */
	@Test
	public void openCardFromTheList() throws Exception {
		MainActivity main = AppDriver.startMain();
		// Price "3" is shown as "3.0" below.
		addCard(main, "Dark Magician", "1", "3");
		DetailFragmentActivity detail = openDetail(main, 0);
		View view = detailView(detail);
		assertEquals("Dark Magician", text(view, R.id.detail_cardNameTitle));
		assertEquals("3.0", text(view, R.id.detail_valueTitle));
		// Attribute, set and rarity come from the card's data, not from the add dialog.
		assertEquals("DARK", text(view, R.id.detail_attributeTitle));
		assertEquals("LOB", ((ExpansionSetHolder) spinner(view, R.id.detail_expansionTitle).getSelectedItem()).getExpansionCode());
		assertEquals(Rarity.ULTRARARE, spinner(view, R.id.detail_rarityTitle).getSelectedItem());
		assertEquals(View.GONE, view.findViewById(R.id.detail_signedTitle).getVisibility());
		assertNotNull(spinner(view, R.id.detail_languageTitle).getSelectedItem());
		assertTrue(text(view, R.id.detail_tcgpAvgTitle).contains("25.42"));
		assertTrue(view.findViewById(R.id.detail_tcgpImage).hasOnClickListeners());
		assertTrue(text(view, R.id.detail_otherStoresLabel).contains("Dark Magician"));
		assertTrue(view.findViewById(R.id.detail_ebayImage).hasOnClickListeners());
		// A saved card shows its insertion date and hides the add button; a searched card is the
		// reverse.
		assertEquals(View.VISIBLE, view.findViewById(R.id.detail_insertionDateLabel).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.detailAddCard).getVisibility());
	}

	/** Two panes: a row opens the card in the detail pane beside the list. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void openCardInTheDetailPane() throws Exception {
		MainActivity main = AppDriver.startMain();
		assertTrue(main.isTwoPane());
		addCard(main, "Kuriboh", "1", "");
		addCard(main, "Jinzo", "1", "");
		// No detail activity is started; the card opens in the pane beside the list.
		clickRow(main, 1);
		AppDriver.waitFor(() -> isLoaded(main.getDetailFragmentImpl()));
		TCGDetailFragment pane = main.getDetailFragmentImpl();
		String shown = pane.getItem().getCardName();
		assertEquals(shown, text(((Fragment) pane).getView(), R.id.detail_cardNameTitle));
		// The card at index 1 depends on the list's sort, so the test compares with the adapter
		// rather than a fixed name.
		assertEquals(((WishlistItem) main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(1)).getCardName(), shown);
		assertTrue(main.findViewById(R.id.content_frame).isShown());
	}

	/** Every field edited in the detail screen is saved, the toast shows, and back updates the list row. */
	@Test
	public void editCardInTheDetailScreen() throws Exception {
		// Control-list mode is needed for the signed box to be visible in the detail.
		setPref(R.string.key_preference_control_list_mode, true);
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "");
		DetailFragmentActivity detail = openDetail(main, 0);
		View view = detailView(detail);
		((EditText) view.findViewById(R.id.detail_qtyTitle)).setText("3");
		spinner(view, R.id.detail_rarityTitle).setSelection(Rarity.SUPERRARE.ordinal());
		((EditText) view.findViewById(R.id.detail_valueTitle)).setText("4.5");
		((EditText) view.findViewById(R.id.detail_notesTitle)).setText("trade");
		((CheckBox) view.findViewById(R.id.detail_firstTitle)).setChecked(true);
		((CheckBox) view.findViewById(R.id.detail_alteredTitle)).setChecked(true);
		CheckBox signed = view.findViewById(R.id.detail_signedTitle);
		assertEquals(View.VISIBLE, signed.getVisibility());
		signed.setChecked(true);
		spinner(view, R.id.detail_conditionTitle).setSelection(CardCondition.PLAYED.ordinal());
		spinner(view, R.id.detail_languageTitle).setSelection(Language.GERMAN.ordinal());
		// Back saves the edits, shows the toast and sets the result.
		detail.onBackPressed();
		assertEquals(detail.getString(R.string.cardUpdateToastText, "Dark Magician"), ShadowToast.getTextOfLatestToast());
		ShadowActivity result = shadowOf(detail);
		// The result code the detail sets after saving; openDetail asked with request code 11.
		assertEquals(12, result.getResultCode());
		// Hands the result to MainActivity as the system would, which updates the list row.
		shadowOf(main).receiveResult(new Intent(main, DetailFragmentActivity.class), result.getResultCode(), result.getResultIntent());

		WishlistItem row = (WishlistItem) main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0);
		WishlistItem stored = WishlistCardsDataSource.getInstance(false).getWishlistItem(row.getId());
		// Both the list row and the stored record must carry every edit.
		for (WishlistItem item : new WishlistItem[] {row, stored}) {
			assertEquals(3, item.getQty());
			assertEquals(Rarity.SUPERRARE, item.getRarity());
			assertEquals(4.5, item.getValue(), 0);
			assertEquals("trade", item.getNotes());
			assertTrue(item.isFirstEdition() && item.isAltered() && item.isSigned());
			assertEquals(CardCondition.PLAYED, item.getCondition());
			assertEquals(Language.GERMAN, item.getLanguage());
		}
	}

	/** A name in the search box opens its unsaved detail; its add button puts it in the current list. */
	@Test
	public void searchCardByNameAndAddIt() throws Exception {
		MainActivity main = AppDriver.startMain();
		((AutoCompleteTextView) main.findViewById(R.id.search_box)).setText("Kuriboh");
		// With a name in the box, the search icon opens that card's detail.
		main.findViewById(R.id.listViewSearchIcon).performClick();
		// A search by name counts one paid search in the preferences.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("Kuriboh", intent.getStringExtra("CARD_NAME"));
		// Built by hand from the requested intent, as the system would start it.
		DetailFragmentActivity detail = startDetail(intent);
		View view = detailView(detail);
		assertEquals("Kuriboh", text(view, R.id.detail_cardNameTitle));
		// An unsaved card shows no insertion date and offers the add button.
		assertEquals(View.GONE, view.findViewById(R.id.detail_insertionDateLabel).getVisibility());
		View add = view.findViewById(R.id.detailAddCard);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The add button hides once the card is added.
		assertEquals(View.GONE, add.getVisibility());
		detail.onBackPressed();
		shadowOf(main).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		List<TCGWishlistItem> saved = WishlistCardsDataSource.getInstance(false).getWishlistCards();
		assertEquals(1, saved.size());
		assertEquals("Kuriboh", saved.get(0).getCardName());
		// The set MRD comes from the card's data; nothing set it by hand.
		assertEquals("MRD", saved.get(0).getExpansion());
		// The list refreshes in the background, so the test waits for the new row.
		AppDriver.waitFor(() -> main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount() == 1);
		assertEquals(saved.get(0).getId(), main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0).getId());
	}

	/** An empty search box opens the criteria dialog; its search lists the matching cards of the whole database. */
	@Test
	public void searchCardDatabaseByCriteria() throws Exception {
		MainActivity main = AppDriver.startMain();
		// An empty search box makes the same icon open the criteria dialog instead.
		main.findViewById(R.id.listViewSearchIcon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.filterLanguage).getVisibility());
		// Entries are chosen by their shown text through select().
		select(dialog.findViewById(R.id.filterAttribute), "LIGHT");
		select(dialog.findViewById(R.id.filterLevel), "4");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the master fragment has been replaced by one carrying the filter-search
		// argument and its adapter exists.
		AppDriver.waitFor(() -> main.getMasterFragmentImpl() != null && main.getMasterFragmentImpl().getArguments() != null
				&& main.getMasterFragmentImpl().getArguments().containsKey("CARD_FILTER_SEARCH")
				&& main.getMasterFragmentImpl().getWishlistItemArrayAdapter() != null);
		assertEquals(main.getString(R.string.searchResults), main.getTitle().toString());
		TCGWishlistItem found = main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0);
		// LIGHT with level 4 matches exactly one card in the card database.
		assertEquals(1, main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount());
		assertEquals("Mystical Elf", found.getCardName());
		// A criteria search counts as one paid search, like a search by name.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));
		// The match is not saved: its detail opens by name, with the add button.
		View view = detailView(openDetail(main, 0));
		assertEquals("Mystical Elf", text(view, R.id.detail_cardNameTitle));
		assertEquals(View.VISIBLE, view.findViewById(R.id.detailAddCard).getVisibility());
		// Opening the match's detail saves nothing to the wishlist.
		assertTrue(WishlistCardsDataSource.getInstance(false).getWishlistCards().isEmpty());
	}

	/** Adds a card through the add dialog of the menu. */
	public static void addCard(MainActivity main, String name, String qty, String price) {
		// The name is typed, not picked from suggestions; an empty price is accepted, as the
		// two-pane test shows.
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) dialog.findViewById(R.id.insertCardName)).setText(name);
		((EditText) dialog.findViewById(R.id.insertQty)).setText(qty);
		((EditText) dialog.findViewById(R.id.insertValue)).setText(price);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Clicks the card at the position of the list (the header row comes first). */
	public static void clickRow(MainActivity main, int position) {
		ListView list = main.getMasterFragmentImpl().getListView();
		// Adds the header count so position 0 means the first card, not the header.
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
	}

	/** Clicks a card of the list and starts the detail activity it asks for. */
	public static DetailFragmentActivity openDetail(MainActivity main, int position) throws Exception {
		clickRow(main, position);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 11 is the request code MainActivity uses to open a card's detail.
		assertEquals(11, started.requestCode);
		return startDetail(started.intent);
	}

	/** Starts the detail activity and waits until its card and prices are loaded. */
	public static DetailFragmentActivity startDetail(Intent intent) throws Exception {
		// Fails early if the intent targets another activity.
		assertEquals(DetailFragmentActivity.class.getName(), intent.getComponent().getClassName());
		// Built with the intent so the detail reads the card from its extras.
		DetailFragmentActivity detail = Robolectric.buildActivity(DetailFragmentActivity.class, intent).setup().get();
		AppDriver.waitFor(() -> isLoaded(detail.getDetailFragmentImpl()));
		return detail;
	}

	public static boolean isLoaded(TCGDetailFragment fragment) {
		// FINISHED is set only after the refresh task's post-execute step has run, so its results
		// are already on the screen.
		return fragment != null && fragment.getItem() != null && fragment.getRefreshActivity() != null
				&& fragment.getRefreshActivity().getStatus() == AsyncTask.Status.FINISHED;
	}

	public static View detailView(DetailFragmentActivity detail) {
		// The detail fragment is reached through its interface, so it is cast to Fragment to get
		// its view.
		return ((Fragment) detail.getDetailFragmentImpl()).getView();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static Spinner spinner(View view, int id) {
		return (Spinner) view.findViewById(id);
	}

	/** Selects the entry of the spinner that shows the text. */
	public static void select(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compares each entry's toString with the shown text, so enum and string entries both
			// work.
			if (text.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
		// Fails loudly when no entry shows the text, rather than leaving the old selection.
		throw new AssertionError("no " + text);
	}

	public static void setPref(int keyId, boolean value) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is stored before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(keyId), value).commit();
	}
}
