package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.io.RefreshService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest;
import com.brilara.yugiohwishlist.lib.receiver.ConnectionReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.brilara.yugiohwishlist.lib.CardJobsTest.detailView;
import static com.brilara.yugiohwishlist.lib.CardJobsTest.openDetail;
import static com.brilara.yugiohwishlist.lib.CardJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The price jobs, run from MainActivity against the web stand-in: refresh from the list, the detail and the
 * background service, the price-threshold notification, exchange rates, card images, store
 * links and checkout. Prices are those of stubs/server/standin/prices.csv.
 */
@RunWith(RobolectricTestRunner.class)
public class PricesJobsTest {

	@After
	public void dropDatabase() {
		WishlistCardsDataSource.getInstance(false).deleteDatabase();
	}

	/** List: offline the menu only says so; online each shown store's prices are saved and shown, "N/A" when unknown. */
	@Test
	public void refreshPricesFromTheListMenu() throws Exception {
		MainActivity main = AppDriver.startMain();
		NetworkInfo network = setOffline(main);
		addCard(main, "Dark Magician", "1", "");
		addCard(main, "No Such Card", "2", "");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(main.getString(R.string.message_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved("Dark Magician").getTcgpAvgPrice(), 0);

		shadowOf(connectivity(main)).setActiveNetworkInfo(network);
		MKMWishlistClientTest.signIn(main);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		AppDriver.waitFor(() -> main.getRefreshMenuItem().isEnabled());
		WishlistItem known = saved("Dark Magician");
		assertEquals(Arrays.asList(15.25, 25.42, 53.38, 76.26),
				Arrays.asList(known.getTcgpLowPrice(), known.getTcgpAvgPrice(), known.getTcgpHighPrice(), known.getTCGPAvgFoilPrice()));
		assertEquals(13.98, known.getMkmLowPrice(), 0);
		assertEquals(19.07, known.getMagicMadhousePrice(), 0);
		WishlistItem unknown = saved("No Such Card");
		assertEquals(-4.0, unknown.getTcgpAvgPrice(), 0);
		assertEquals(0, unknown.getMagicMadhousePrice(), 0);
		List<String> texts = AppDriver.texts(main.getMasterFragmentImpl().getListView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("25.42 $", "N/A", "2 rows, 3 cards")));
	}

	/** Detail: a card opened offline shows no prices; the detail's refresh fills every store row. */
	@Test
	public void refreshPricesInTheDetail() throws Exception {
		MainActivity main = AppDriver.startMain();
		NetworkInfo network = setOffline(main);
		addCard(main, "Dark Magician", "1", "");
		DetailFragmentActivity detail = openDetail(main, 0);
		View view = detailView(detail);
		assertEquals("0.00 $", text(view, R.id.detail_tcgpAvgTitle));

		shadowOf(connectivity(main)).setActiveNetworkInfo(network);
		shadowOf(detail).clickMenuItem(R.id.menu_refresh);
		AppDriver.waitFor(() -> detail.getDetailFragmentImpl().getRefreshActivity().getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("15.25 $", text(view, R.id.detail_tcgpLowTitle));
		assertEquals("25.42 $", text(view, R.id.detail_tcgpAvgTitle));
		assertEquals("19.07 £", text(view, R.id.detailMagicMadhousePrice));
		assertEquals(25.42, saved("Dark Magician").getTcgpAvgPrice(), 0);
	}

	/**
	 * Background: the service started at start (and by the connection receiver) refreshes the out-of-date
	 * cards oldest first up to the first fresh one, stores their images, drops items of deleted lists and unused
	 * images.
	 */
	@Test
	public void backgroundRefreshService() throws Exception {
		MainActivity main = AppDriver.startMain();
		Intent atStart = shadowOf(main).getNextStartedService();
		assertEquals(RefreshService.class.getName(), atStart.getComponent().getClassName());
		new ConnectionReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		assertEquals(RefreshService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		NetworkInfo network = setOffline(main);
		addCard(main, "Dark Magician", "1", "");
		addCard(main, "Kuriboh", "1", "");
		shadowOf(connectivity(main)).setActiveNetworkInfo(network);
		addCard(main, "Pot of Greed", "1", "");
		long fresh = saved("Pot of Greed").getRealUpdateDate();
		WishlistItem orphan = new WishlistItem("Jinzo");
		orphan.setWishlistId(99);
		WishlistCardsDataSource.getInstance(false).createWishlistItem(orphan);
		try (FileOutputStream out = main.openFileOutput("img_pic_99", Context.MODE_PRIVATE)) {
			out.write(1);
		}

		Robolectric.buildIntentService(RefreshService.class, atStart).create().handleIntent();
		assertEquals(25.42, saved("Dark Magician").getTcgpAvgPrice(), 0);
		assertEquals(3.22, saved("Kuriboh").getMagicMadhousePrice(), 0);
		assertEquals(fresh, saved("Pot of Greed").getRealUpdateDate());
		assertNull(saved("Jinzo"));
		List<String> files = Arrays.asList(main.fileList());
		assertTrue(files.toString(), files.contains(saved("Kuriboh").getImgPath()));
		assertFalse(files.contains("img_pic_99"));
	}

	/** The background check lists, in one notification, the cards whose value a shown store's price reaches. */
	@Test
	public void priceThresholdNotification() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "19.07");
		addCard(main, "Kuriboh", "1", "1");
		addCard(main, "Pot of Greed", "1", "");

		Robolectric.buildIntentService(RefreshService.class, new Intent(main, RefreshService.class)).create().handleIntent();
		List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals(main.getString(R.string.thresholdChangeNotificationTitle), notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Dark Magician", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Dark Magician (Magic Madhouse - 19.07 £)", notifications.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	/** Exchange rates: choosing to see every price in yen fetches the rates, and the prices show converted. */
	@Test
	public void pricesInTheCustomCurrency() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "");
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		YuGiOhWishlistPreferenceActivity settings = Robolectric.buildActivity(YuGiOhWishlistPreferenceActivity.class, started.intent).setup().get();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_preference_convert_all_to_custom_currency), true)
				.putString(main.getString(R.string.key_preference_custom_currency), "JPY").commit();
		settings.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// 25.42 USD at 1.085 USD and 161.20 JPY a euro
		AppDriver.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("KEY_CURRENCY_XREF"));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		AppDriver.waitFor(() -> main.getRefreshMenuItem().isEnabled());
		assertTrue(AppDriver.texts(main.getMasterFragmentImpl().getListView()).contains("3,776.69 ¥"));
	}

	/**
	 * Each row shows its card's picture from the image host, stored in the app's files, or the card back; the
	 * detail shows the stored picture and a tap enlarges it; after a new start the rows read the stored pictures, and
	 * one that no longer decodes is fetched and stored anew.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardImages() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "");
		addCard(main, "No Such Card", "1", "");
		ListView list = main.getMasterFragmentImpl().getListView();
		AppDriver.waitFor(() -> rowImage(list, 0) != null && rowImage(list, 1) != null);
		assertEquals(0xFF8B5A2B, rowImage(list, 0).getPixel(2, 2));
		Bitmap back = rowImage(list, 1);
		assertEquals(0xFF6B3F1D, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
		assertFalse(main.getFileStreamPath(saved("No Such Card").getImgPath()).exists());

		ImageView image = openDetail(main, 0).getDetailFragmentImpl().getImageView();
		assertEquals(0xFF8B5A2B, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2));
		image.performClick();
		Dialog enlarged = ShadowDialog.getLatestDialog();
		Bitmap large = ((BitmapDrawable) ((ImageView) ((ViewGroup) enlarged.findViewById(android.R.id.content)).getChildAt(0))
				.getDrawable()).getBitmap();
		assertEquals(Arrays.asList(160, 233, 0xFF8B5A2B), Arrays.asList(large.getWidth(), large.getHeight(), large.getPixel(2, 2)));

		ListView restarted = AppDriver.startMain().getMasterFragmentImpl().getListView();
		AppDriver.waitFor(() -> rowImage(restarted, 0) != null);
		assertEquals(0xFF8B5A2B, rowImage(restarted, 0).getPixel(2, 2));

		// a stored picture that no longer decodes is downloaded again and written in its place
		String path = saved("Dark Magician").getImgPath();
		try (FileOutputStream out = main.openFileOutput(path, Context.MODE_PRIVATE)) {
			out.write(1);
		}
		ListView again = AppDriver.startMain().getMasterFragmentImpl().getListView();
		AppDriver.waitFor(() -> rowImage(again, 0) != null);
		assertNotNull(BitmapFactory.decodeFile(main.getFileStreamPath(path).getPath()));
	}

	/** The detail's store logos open the card at the store; free mode blocks the 16th paid click; the in-app browser. */
	@Test
	public void storeLinks() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "");
		DetailFragmentActivity detail = openDetail(main, 0);
		View view = detailView(detail);
		while (shadowOf(detail).getNextStartedActivity() != null) {
			// drops what was started before
		}
		view.findViewById(R.id.detail_tcgpImage).performClick();
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString()
				.startsWith("http://store.tcgplayer.com/yugioh/product/show?productname=Dark+Magician&partner="));
		for (int i = 0; i < 15; i++) {
			view.findViewById(R.id.detail_trollAndToadImage).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
		}
		view.findViewById(R.id.detail_trollAndToadImage).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Upgrade"));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_preference_open_internal_link), true).commit();
		view.findViewById(R.id.detail_tcgpImage).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(TCGWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("LINK_URL").contains("productname=Dark+Magician"));
	}

	/**
	 * Check out in the list's menu sends the cards the list shows, in the detail's menu the one card, with their
	 * quantities, to the one checkout store's cart.
	 */
	@Test
	public void checkOutAtTheStore() throws Exception {
		MainActivity main = AppDriver.startMain();
		addCard(main, "Dark Magician", "1", "");
		addCard(main, "Kuriboh", "3", "");
		shadowOf(main).clickMenuItem(R.id.menu_checkOut);
		assertEquals("1 Dark Magician||3 Kuriboh", cart(main));

		DetailFragmentActivity detail = openDetail(main, 0);
		shadowOf(detail).clickMenuItem(R.id.menu_checkOut);
		assertEquals("1 Dark Magician", cart(detail));

		((EditText) main.getMasterFragmentImpl().getView().findViewById(R.id.search_box)).setText("ku");
		AppDriver.waitFor(() -> main.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount() == 1);
		shadowOf(main).clickMenuItem(R.id.menu_checkOut);
		assertEquals("3 Kuriboh", cart(main));
	}

	/** Picks the store in the checkout dialog and returns the cards of the store's cart that opens. */
	private static String cart(Activity activity) {
		AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, stores.getListView().getAdapter().getCount());
		shadowOf(stores).clickOnItem(0);
		Intent cart = shadowOf(activity).getNextStartedActivity();
		while (!Intent.ACTION_VIEW.equals(cart.getAction())) {
			cart = shadowOf(activity).getNextStartedActivity();
		}
		assertTrue(cart.getDataString().startsWith("http://store.tcgplayer.com/massentry?"));
		return Uri.parse(cart.getDataString()).getQueryParameter("c");
	}

	/** Adds a card through the add dialog of the menu and waits for its price refresh. */
	private static void addCard(MainActivity main, String name, String qty, String value) throws InterruptedException {
		CardJobsTest.addCard(main, name, qty, value);
		AppDriver.waitFor(() -> main.getMasterFragmentImpl().getRefreshActivity().getStatus() == AsyncTask.Status.FINISHED);
	}

	/** The saved card of that name, or null. */
	private static WishlistItem saved(String name) {
		for (TCGWishlistItem item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			if (item.getCardName().equals(name)) {
				return (WishlistItem) item;
			}
		}
		return null;
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the device offline and returns its network, to be put back. */
	private static NetworkInfo setOffline(Context context) {
		NetworkInfo network = connectivity(context).getActiveNetworkInfo();
		shadowOf(connectivity(context)).setActiveNetworkInfo(null);
		return network;
	}

	/** The bitmap the row of the card at the position shows, or null while it loads. */
	private static Bitmap rowImage(ListView list, int position) {
		ImageView image = list.getChildAt(position + list.getHeaderViewsCount()).findViewById(R.id.rowImgIcon);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
