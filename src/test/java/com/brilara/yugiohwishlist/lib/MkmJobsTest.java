/*
 * Runs the Cardmarket jobs end to end through Robolectric, the way a user would: exporting the
 * local list as a wants list, importing wants lists, and importing stock. Each test starts the
 * main screen, opens the job's screen from a menu dialog and presses its button. It then completes
 * the sign-in with signIn, which follows the sign-in link's redirect into the web view's client
 * and hands the web view's result back to the waiting screen. Only after that does it run the
 * job's service. The outcome is checked three ways: the posted notification, the remote data read
 * with mkm, and the local lists read with localCards.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.io.ExportWebService;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.brilara.yugiohwishlist.lib.CardJobsTest.addCard;
import static com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest.id;
import static com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest.mkm;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MKM (Cardmarket) jobs as a user does them against the MKM stand-in: export the lists as wants lists,
 * import the wants lists, import the stock; each signs in on MKM on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class MkmJobsTest {

	/** Export asks for the sign-in, then sends the list: a card of a known set as a product want, an unknown card named as failed. */
	@Test
	public void exportWantsSignsInAndSendsEveryList() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "2", "3.5");
		// The unknown name, with an empty value, is the card expected to fail; the notification
		// later reports 1 of 2 exported and appends this name.
		addCard(main, "No Such Card", "1", "");
		shadowOf(main).clickMenuItem(R.id.menu_export);
		// Item 1 of the export dialog is the entry whose started activity is built next as the
		// export screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MKMExportWantsActivity export = Robolectric.buildActivity(MKMExportWantsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((CheckBox) export.findViewById(R.id.mkm_export_expansion)).setChecked(true);
		export.findViewById(R.id.export_dialog_import_button).performClick();
		AppDriver.waitFor(() -> true);
		// Confirms the dialog that the export button opened; the sign-in request is only looked
		// for after this.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> true);
		signIn(export);

		ImportExportJobsTest.runService(export, ExportWebService.class);
		// Notification id 1 carries the export result, while both imports below read id 2.
		assertEquals(main.getString(R.string.exported_cards, 1, 2) + " No Such Card", notification(main, 1));
		JsonArray lists = mkm("GET", "wantslist", null, null).getAsJsonArray("wantslist");
		assertEquals(1, lists.size());
		assertEquals("Wishlist", lists.get(0).getAsJsonObject().get("name").getAsString());
		JsonArray wants = mkm("GET", "wantslist/" + lists.get(0).getAsJsonObject().get("idWantsList").getAsString(), null, null)
				.getAsJsonObject("wantslist").getAsJsonArray("item");
		assertEquals(1, wants.size());
		JsonObject want = wants.get(0).getAsJsonObject();
		// Joins type, product id, count and wish price into one string, so a single assertion
		// checks all four against "product <id> 2 3.5".
		assertEquals("product " + id("product", "Dark Magician") + " 2 3.5", want.get("type").getAsString() + " "
				+ want.get("idProduct").getAsString() + " " + want.get("count").getAsString() + " " + want.get("wishPrice").getAsString());
	}

	/** Each wants list of the game becomes the local list of its name (the existing one is reused), each want a card. */
	@Test
	public void importWantsFillsAListPerWantsList() throws Exception {
		MainActivity main = AppDriver.startMain();
		// Mode 2 of the import dialog opens the wants import screen.
		Activity screen = openImport(main, MKMImportWantsActivity.class, 2);
		screen.findViewById(R.id.import_dialog_import_button).performClick();
		signIn(screen);
		// Creates three remote lists: two of game 3 (Decks, Wishlist) and one of game 1 (Magic);
		// the created array keeps this order for addWant's index.
		JsonArray created = mkm("POST", "wantslist", null, "<request><wantslist><idGame>3</idGame><name>Decks</name></wantslist>"
				+ "<wantslist><idGame>1</idGame><name>Magic</name></wantslist><wantslist><idGame>3</idGame><name>Wishlist</name></wantslist></request>")
				.getAsJsonArray("wantslist");
		addWant(created, 0, "<product><idProduct>" + id("product", "Blue-Eyes White Dragon") + "</idProduct><count>1</count></product>");
		// Kuriboh goes into the game 1 list, and the expected local lists hold no Kuriboh.
		addWant(created, 1, "<product><idProduct>" + id("product", "Kuriboh") + "</idProduct><count>1</count></product>");
		// A metaproduct want; the expected result shows it locally as 2 Dark Magician of set LOB.
		addWant(created, 2, "<metaproduct><idMetaproduct>" + id("metaproduct", "Dark Magician") + "</idMetaproduct><count>2</count></metaproduct>");

		ImportExportJobsTest.runService(screen, ImportService.class);
		assertEquals(main.getString(R.string.imported_cards, 3), notification(main, 2));
		// Wishlist comes before Decks, matching the row order of getWishlistRows with the existing
		// Wishlist row reused.
		assertEquals("[Wishlist: 2 Dark Magician LOB, Decks: 1 Blue-Eyes White Dragon LOB]", localCards().toString());
	}

	/** The stock goes into the chosen list with its price, condition and comments. */
	@Test
	public void importSellsReadsTheStockIntoTheChosenList() throws Exception {
		MainActivity main = AppDriver.startMain();
		// Adds a second local list, so it sits at position 1 of the list spinner and is read back
		// by row id 2.
		WishlistCardsDataSource.getInstance(false).insertWishlistRow("Stock");
		Activity screen = openImport(main, MKMImportSellsActivity.class, 1);
		((Spinner) screen.findViewById(R.id.import_wishlist)).setSelection(1);
		screen.findViewById(R.id.import_dialog_import_button).performClick();
		signIn(screen);
		// Condition "EX" is expected to come back as CardCondition.EXCELLENT, and the comments as
		// the card's notes.
		mkm("POST", "stock", null, "<request><article><idProduct>" + id("product", "Dark Magician") + "</idProduct><count>3</count>"
				+ "<price>4.5</price><condition>EX</condition><comments>boxed</comments></article></request>");

		ImportExportJobsTest.runService(screen, ImportService.class);
		assertEquals(main.getString(R.string.imported_cards, 1), notification(main, 2));
		assertEquals("[Stock: 3 Dark Magician LOB]", localCards().toString());
		WishlistItem card = (WishlistItem) WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(2).get(0);
		assertEquals(4.5, card.getValue(), 0);
		assertEquals(CardCondition.EXCELLENT, card.getCondition());
		assertEquals("boxed", card.getNotes());
	}

	/** Picks the import mode in the import dialog and opens its screen. */
	private static Activity openImport(MainActivity main, Class<? extends Activity> screen, int mode) {
		shadowOf(main).clickMenuItem(R.id.menu_import);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
		// Import screens are started for a result, so their intent is taken from the for-result
		// queue.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Signs in on the stand-in's sign-in for the web view the activity opened, and hands its result back. */
	private static void signIn(Activity activity) throws Exception {
		ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
		// Skips other started-for-result intents until the one with request code 222, which
		// carries the sign-in link.
		while (auth.requestCode != 222) {
			auth = shadowOf(activity).getNextStartedActivityForResult();
		}
		TCGWebViewActivity web = Robolectric.buildActivity(TCGWebViewActivity.class, auth.intent).setup().get();
		HttpURLConnection connection = (HttpURLConnection) new URL(auth.intent.getStringExtra("LINK_URL")).openConnection();
		// Redirects are not followed, so the Location header of the sign-in response can be read
		// directly.
		connection.setInstanceFollowRedirects(false);
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Passes the redirect target to the web view's client as if the view were loading it; the
		// client then sets the web activity's result.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, connection.getHeaderField("Location"));
		// Delivers that result to the waiting screen as the answer to the 222 request.
		shadowOf(activity).receiveResult(auth.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
	}

	/** The text of the app's notification of that id. */
	public static String notification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the text extra; String.valueOf turns a missing text into "null" rather than
		// throwing.
		return String.valueOf(shadowOf(manager).getNotification(id).extras.getCharSequence("android.text"));
	}

	/** "list: qty name set" of every card of every local list. */
	private static List<String> localCards() {
		List<String> cards = new ArrayList<>();
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		for (WishlistRow row : ds.getWishlistRows()) {
			for (TCGWishlistItem card : ds.getWishlistCardsFromWishlistRowId(row.getId())) {
				cards.add(row.getName() + ": " + card.getQty() + " " + card.getCardName() + " " + card.getExpansion());
			}
		}
		return cards;
	}

	private static void addWant(JsonArray lists, int list, String want) throws Exception {
		// A PUT with action addItem appends the want to the list found at that index of the
		// created array.
		mkm("PUT", "wantslist/" + lists.get(list).getAsJsonObject().get("idWantsList").getAsString(), null,
				"<request><action>addItem</action>" + want + "</request>");
	}
}
