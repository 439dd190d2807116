/*
 * Runs the file jobs end to end under Robolectric, the way a user reaches them from MainActivity's
 * menus. Each case starts on a fresh database through start() and writes its input files into the
 * export folder. It then walks the menus with chooseFile, openSetImport and clickItem. Robolectric
 * only records started services, so runService takes the matching start intent from the activity's
 * shadow and runs that IntentService on the test thread. Results are read from the notification
 * text, from the rows stored in WishlistCardsDataSource through cards(), and, after a CSV import,
 * from the screen of a restarted MainActivity. Steps must follow the order menu, dialog item,
 * started screen, import button, then service.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.PreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.yugiohwishlist.lib.model.io.ExportService;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.brilara.yugiohwishlist.lib.CardJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of files: import CSV and YDK files, import an expansion set,
 * export, run from MainActivity's menus as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportJobsTest {

	/**
	 * Quotes every column name that CardListOpenHelper gives without the id and joins them with
	 * "," between quotes, so columns a and b give "a","b" and a newline. Data lines written after
	 * it give values in that column order, and a line may stop early, as the three-value Raigeki
	 * line does.
	 */
	private static final String HEADER = "\"" + String.join("\",\"", CardListOpenHelper.getAllColumnsWithoutId()) + "\"\n";

	@Test
	public void importCsvFileShowsTheCardsAfterTheRestart() throws Exception {
		MainActivity main = start();
		write("mine.csv", HEADER + "\"Dark Magician\",\"ULTRARARE\",\"3\",\"0.0\",\"trade\",\"LOB\"\n\"Raigeki\",\"SUPERRARE\",\"1\"\n");

		ImportFileActivity screen = importFile(main, "CSV files (zip)", "mine.csv");

		assertEquals("YuGiOh Wishlist: Import finished\n2 cards imported", notification(main, 2));
		// Hands ImportFileActivity's result to MainActivity as the framework would for request
		// code 33, which the chooser opened the screen with.
		main.onActivityResult(33, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(main.isFinishing());
		// The restart is the intent MainActivity started before finishing; setup() runs the whole
		// lifecycle, so the new screen loads its list from the database.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The list can only be read once the master fragment and its adapter both exist, so this
		// waits for both.
		AppDriver.waitFor(() -> restarted.getMasterFragmentImpl() != null && restarted.getMasterFragmentImpl().getWishlistItemArrayAdapter() != null);
		List<String> texts = AppDriver.texts(restarted.getWindow().getDecorView());
		// The footer adds quantities, not rows: 3 Dark Magician plus 1 Raigeki gives 4 cards in 2
		// rows. UR is the short form the row shows for ULTRARARE.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Dark Magician", "LOB", "UR", "3", "Raigeki", "2 rows, 4 cards")));
	}

	@Test
	public void importYdkZipFillsTheListNamedAfterEachEntry() throws Exception {
		MainActivity main = start();
		// The name must match the entry chooseFile selects in ImportFileActivity. The zip goes
		// into the export folder that start() created.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(exportDir(), "yugohwishlist-deck.zip")))) {
			zip.putNextEntry(new ZipEntry("Deck.ydk"));
			zip.write("#created by ...\n#main\n89631139\n89631139\n#extra\n45231177\n!side\n46986414\n".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("Wishlist.ydk"));
			zip.write("#main\n6368038\n".getBytes(StandardCharsets.UTF_8));
		}

		importFile(main, "YDK deck files (zip)", "yugohwishlist-deck.zip");

		assertEquals("YuGiOh Wishlist: Import finished\n4 cards imported", notification(main, 2));
		assertEquals(Arrays.asList("Wishlist: 1 Gaia The Fierce Knight main", "Deck: 2 Blue-Eyes White Dragon main",
				"Deck: 1 Flame Swordsman extra", "Deck: 1 Dark Magician side"), cards(false));
	}

	@Test
	public void importExpansionSetPutsTheSetInTheChosenList() throws Exception {
		MainActivity main = start();
		// The target list must exist before the set screen opens, so its spinner can offer it.
		WishlistCardsDataSource.getInstance(false).insertWishlistRow("Sets");

		ImportExpansionSetActivity screen = openSetImport(main);
		select(screen.findViewById(R.id.detail_wishlistImport), "Sets");
		select(screen.findViewById(R.id.detail_expansionSetImport), "Legend of Blue Eyes White Dragon");
		((Spinner) screen.findViewById(R.id.detail_languageImport)).setSelection(Language.GERMAN.ordinal());
		((EditText) screen.findViewById(R.id.detail_quantityImport)).setText("2");
		((CheckBox) screen.findViewById(R.id.import_firstTitle)).setChecked(true);
		confirmSetImport(screen);
		// The set import uses the same ImportService, started from the set screen once the
		// confirmation dialog is accepted.
		runService(screen, ImportService.class);

		// 34 is the result code the set screen is expected to finish with after starting the
		// import.
		assertEquals(34, shadowOf(screen).getResultCode());
		assertEquals("YuGiOh Wishlist: Import finished\n20 cards imported", notification(main, 2));
		List<TCGWishlistItem> items = WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(
				WishlistCardsDataSource.getInstance(false).getWishlistRowFromName("Sets").getId());
		assertEquals(20, items.size());
		for (TCGWishlistItem item : items) {
			WishlistItem card = (WishlistItem) item;
			// The card name is the assertion message, so a failing card is named in the report.
			assertEquals(card.getCardName(), "2 LOB GERMAN true false", card.getQty() + " " + card.getExpansion() + " " + card.getLanguage().name() + " " + card.isFirstEdition() + " " + card.isSigned());
		}
		assertEquals(1, PreferenceUtils.getPreferenceInt(main, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0));
	}

	@Test
	public void setImportTakesOneForAnEmptyQuantityAndStopsAtTheFreeLimit() throws Exception {
		MainActivity main = start();
		ImportExpansionSetActivity screen = openSetImport(main);
		select(screen.findViewById(R.id.detail_expansionSetImport), "Metal Raiders");
		((EditText) screen.findViewById(R.id.detail_quantityImport)).setText("");
		confirmSetImport(screen);
		Intent service = runService(screen, ImportService.class);
		// -1 as the default tells a missing QUANTITY extra apart from the expected 1.
		assertEquals(1, service.getIntExtra("QUANTITY", -1));
		assertEquals("MRD", service.getStringExtra("EXPANSION_SET_MWS"));

		// Four set imports done: the free app refuses the next one.
		PreferenceUtils.putPreferenceInt(main, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 4);
		screen = openSetImport(main);
		select(screen.findViewById(R.id.detail_expansionSetImport), "Metal Raiders");
		confirmSetImport(screen);
		assertEquals("YuGiOh Wishlist imports up to 3 expansion sets. Get YuGiOh Wishlist Pro to import all of them.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// nextService has drained every queued start, so null means no ImportService start was
		// queued.
		assertNull(nextService(screen, ImportService.class));
	}

	@Test
	public void exportedCsvZipImportsBackToTheSameCards() throws Exception {
		MainActivity main = start();
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		WishlistItem card = new WishlistItem("Dark Magician");
		card.setQty(2);
		card.setRarity(Rarity.ULTRARARE);
		card.setExpansion("LOB");
		card.setNotes("trade");
		card.setValue(4.25);
		card.isFirstEdition(true);
		card.setCondition(CardCondition.PLAYED);
		card.setSigned(true);
		card.setTcgpLowPrice(1.5);
		card.setTcgpAvgPrice(2.5);
		card.setMkmAvgPrice(3.25);
		ds.insertOrUpdateWishlistItem(card, true);
		card = new WishlistItem("Raigeki");
		// insertWishlistRow returns the new list's id, which places Raigeki in Trade.
		card.setWishlistId(ds.insertWishlistRow("Trade"));
		card.setNotes("");
		ds.insertOrUpdateWishlistItem(card, true);
		List<String> before = cards(true);

		shadowOf(main).clickMenuItem(R.id.menu_export);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "CSV files (zip)");
		Intent service = runService(main, ExportService.class);

		// The zip is located from the timestamp extra the export service was started with. The
		// notification below must name that same path.
		File zipFile = CsvReaderWriter.getExportFileForDate(service.getLongExtra("timestamp", 0));
		assertEquals("YuGiOh Wishlist: Export finished\n2 of 2 cards exported\n" + zipFile.getAbsolutePath(), notification(main, 3));
		try (ZipFile zip = new ZipFile(zipFile)) {
			// One CSV entry per list, each named after its list.
			assertEquals(2, zip.size());
			assertTrue(zip.getEntry("Wishlist.csv") != null && zip.getEntry("Trade.csv") != null);
		}
		// The cards are deleted first, so that matching before afterwards shows the import alone
		// restored them.
		ds.deleteAllWishlistItems();
		importFile(main, "CSV files (zip)", zipFile.getName());
		assertEquals(before, cards(true));
	}

	@Test
	public void importOfAnUnreadableFileEndsInTheErrorNotification() throws Exception {
		MainActivity main = start();
		write("broken.csv", HEADER + "\"Dark Magician,ULTRARARE,3\n");
		write("mine.csv", HEADER + "\"Raigeki\",\"SUPERRARE\",\"1\"\n");

		// The service is built here, not through runService, so the same object stays at hand for
		// the second run below.
		ImportService service = Robolectric.buildIntentService(ImportService.class,
				nextService(chooseFile(main, "CSV files (zip)", "broken.csv"), ImportService.class)).create().handleIntent().get();

		assertTrue(notification(main, 2), notification(main, 2).startsWith("YuGiOh Wishlist: Import failed\n"));
		assertEquals(Collections.emptyList(), cards(false));
		// The same living service then takes a readable file: it reports only its own result.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, nextService(chooseFile(main, "CSV files (zip)", "mine.csv"), ImportService.class)));
		// Notification id 2 now holds the second run's success, with no trace of the earlier
		// failure.
		assertEquals("YuGiOh Wishlist: Import finished\n1 cards imported", notification(main, 2));
	}

	/** Starts the app on a new database, with the export folder. */
	private static MainActivity start() throws Exception {
		MainActivity main = AppDriver.startMain();
		// mkdirs makes the folder that input files are written to and the export zip is read from;
		// it is harmless when the folder exists.
		exportDir().mkdirs();
		return main;
	}

	private static File exportDir() {
		return CsvReaderWriter.getExportDir();
	}

	private static void write(String name, String text) throws Exception {
		// Writes the text as UTF-8 into the export folder, replacing any file of that name.
		try (FileOutputStream out = new FileOutputStream(new File(exportDir(), name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** menu_import, the mode, then the file in ImportFileActivity; runs the import service it starts. */
	private static ImportFileActivity importFile(MainActivity main, String mode, String fileName) throws Exception {
		ImportFileActivity screen = chooseFile(main, mode, fileName);
		runService(screen, ImportService.class);
		return screen;
	}

	/** menu_import, the mode, then the file in ImportFileActivity, whose import button starts the import service. */
	private static ImportFileActivity chooseFile(MainActivity main, String mode, String fileName) throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_import);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), mode);
		// The import screen is started for a result, and 33 is the request code that MainActivity
		// later receives in onActivityResult.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(33, started.requestCode);
		// setup() runs create, start and resume, so the screen's views exist before they are used.
		ImportFileActivity screen = Robolectric.buildActivity(ImportFileActivity.class, started.intent).setup().get();
		select(screen.findViewById(R.id.import_file), fileName);
		screen.findViewById(R.id.import_dialog_import_button).performClick();
		return screen;
	}

	private static ImportExpansionSetActivity openSetImport(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_import);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "Expansion set");
		// The set screen is read as a plain started activity, with no request code check.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ImportExpansionSetActivity.class, intent).setup().get();
	}

	private static void confirmSetImport(ImportExpansionSetActivity screen) throws Exception {
		screen.findViewById(R.id.import_dialog_import_button).performClick();
		// The import button opens a confirmation AlertDialog. Waiting until it shows keeps the
		// click from reaching an older dialog.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> true);
	}

	private static void clickItem(AlertDialog dialog, String label) {
		// Compares the label with each adapter item's toString and clicks the first match, failing
		// the case if nothing matches.
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			if (label.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	private static Intent nextService(Activity activity, Class<?> service) {
		Intent intent;
		// Drains the activity's queue of started services, dropping starts of other classes until
		// one for the wanted class appears. Each call consumes what it passes, so a later call
		// sees only later starts.
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Runs the last start of the service as the system would. */
	public static Intent runService(Activity activity, Class<? extends android.app.IntentService> service) {
		Intent intent = nextService(activity, service);
		// create() and handleIntent() run the service's onCreate and onHandleIntent on the test
		// thread, so its results exist on return.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
		return intent;
	}

	private static String notification(Context context, int id) {
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Title and text are joined with a newline, so the assertions compare both in one string.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** The cards of every list as "list: qty name notes" (all saved fields when full). */
	private static List<String> cards(boolean full) {
		// Lists come in the order getWishlistRows returns them, and cards in each list's stored
		// order, so comparisons rely on those orders.
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		List<String> cards = new ArrayList<>();
		for (WishlistRow row : ds.getWishlistRows()) {
			for (TCGWishlistItem item : ds.getWishlistCardsFromWishlistRowId(row.getId())) {
				WishlistItem card = (WishlistItem) item;
				String text = row.getName() + ": " + card.getQty() + " " + card.getCardName() + " " + card.getNotes();
				if (full) {
					// The full form adds every field the CSV round trip must keep, insertion date
					// included.
					text += " " + card.getRarity().name() + " " + card.getExpansion() + " " + card.getValue() + " " + card.isFirstEdition()
							+ " " + card.getCondition() + " " + card.isSigned() + " " + card.isAltered() + " " + card.getTcgpLowPrice()
							+ " " + card.getTcgpAvgPrice() + " " + card.getMkmAvgPrice() + " " + card.getInsertionDate();
				}
				cards.add(text);
			}
		}
		return cards;
	}
}
