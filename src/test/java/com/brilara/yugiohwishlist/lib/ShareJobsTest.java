/*
 * Checks both share paths end to end. A menu click opens the share dialog, the chosen option
 * starts an ACTION_CHOOSER that wraps an ACTION_SEND, and the test then reads back the text extra
 * or the PNG that the stream extra points to. startWithCards fills the database with one priced
 * card and some filler cards, then builds a fresh MainActivity so its list loads them. The helpers
 * share and image are used in that order, because image needs the send intent that share returns.
 * Native graphics mode makes drawing produce real pixels, so the decoded image has a size that can
 * be measured.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of sharing: share the list and share a card, as text or as an image, from the
 * menus as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

	@Test
	public void shareListSendsTheFilteredListAsTextAndTheWholeListAsAnImage() throws Exception {
		MainActivity main = startWithCards(12);
		// master owns the adapter and the list view that the later checks compare against.
		TCGMasterFragment master = main.getMasterFragmentImpl();
		((EditText) main.findViewById(R.id.search_box)).setText("Dark");
		// Searching for "Dark" narrows the adapter to the single Dark Magician row; the text share
		// must follow this filter.
		AppDriver.waitFor(() -> master.getWishlistItemArrayAdapter().getCount() == 1);

		Intent send = share(main, "As text");
		assertEquals("text/plain", send.getType());
		assertEquals("Wishlist", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text equals what ShareUtils builds from the adapter's filtered items, so
		// sharing formats the list's current filtered view.
		assertEquals(ShareUtils.getListAsString(master.getWishlistItemArrayAdapter().getFilteredItems(), main), text);
		assertTrue(text, text.startsWith("\nCards: 1\nTotal value (TCGPlayer): 5.00 $\n"));
		assertTrue(text, text.contains("2 Dark Magician [LOB] (Ultra Rare)\nTCGPlayer: \nLow: 1.50 $ | Average: 2.50 $ | High: 3.50 $ | \n"));
		// No filler card may appear in the text, which shows that the filter reached the share.
		assertFalse(text, text.contains("Card 1"));

		((EditText) main.findViewById(R.id.search_box)).setText("");
		// Waiting for all twelve rows makes sure the image is taken from the unfiltered list.
		AppDriver.waitFor(() -> master.getWishlistItemArrayAdapter().getCount() == 12);
		send = share(main, "As an image");
		assertEquals("image/png", send.getType());
		Bitmap image = image(main, send);
		ListView list = master.getListView();
		// Every row, not only those on the screen.
		assertEquals(list.getWidth(), image.getWidth());
		// The second visible child's height is used as the height of one row; an image taller than
		// the list plus four such rows can only come from drawing rows beyond the visible ones.
		assertTrue(image.getHeight() + " > " + list.getHeight(), image.getHeight() > list.getHeight() + list.getChildAt(1).getHeight() * 4);
	}

	@Test
	public void shareCardSendsItsTextAndAScreenshotOfTheWholeCard() throws Exception {
		MainActivity main = startWithCards(1);
		// Opens the detail screen for the first list row.
		DetailFragmentActivity detail = CardJobsTest.openDetail(main, 0);

		Intent send = share(detail, "As text");
		// The subject joins the app name and the card name.
		assertEquals("YuGiOh Wishlist: Dark Magician", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Name: Dark Magician\nAttribute: DARK | Type: Normal Monster\n"
				+ "Monster type: Spellcaster | Expansion set: Legend of Blue Eyes White Dragon\nText: The ultimate wizard"));

		View otherStores = detail.findViewById(R.id.detailLinearLayoutOtherStores);
		// The other-stores section's visibility is saved before the image share and compared after
		// it, so any layout change the screenshot makes must be undone.
		int visibility = otherStores.getVisibility();
		send = share(detail, "As an image");
		assertEquals("image/png", send.getType());
		Bitmap image = image(detail, send);
		// The scroll view's first child holds the whole card; the image must be as wide as that
		// child and taller than it, and that child is taller than the scroll view, so the
		// screenshot includes the part scrolled out of view.
		View content = ((android.view.ViewGroup) detail.findViewById(R.id.scroll_view)).getChildAt(0);
		assertEquals(content.getWidth(), image.getWidth());
		assertTrue(image.getHeight() + " > " + content.getHeight(), image.getHeight() > content.getHeight());
		assertTrue(content.getHeight() > detail.findViewById(R.id.scroll_view).getHeight());
		assertEquals(visibility, otherStores.getVisibility());
	}

	/** Starts the app on a new database with Dark Magician and count - 1 more cards in the list. */
	private static MainActivity startWithCards(int count) throws Exception {
		// The main screen started here is not returned; the one built after the inserts is, so the
		// list it loads already holds the new cards.
		AppDriver.startMain();
		WishlistItem card = new WishlistItem("Dark Magician", 2, Rarity.ULTRARARE, 0, "", "LOB");
		card.setTcgpLowPrice(1.5);
		card.setTcgpAvgPrice(2.5);
		card.setTcgpHighPrice(3.5);
		WishlistCardsDataSource.getInstance(false).insertOrUpdateWishlistItem(card, true);
		// Runs count - 1 times, so startWithCards(1) gives only Dark Magician, and
		// startWithCards(12) adds the filler cards Card 1 to Card 11.
		for (int i = 1; i < count; i++) {
			WishlistCardsDataSource.getInstance(false).insertOrUpdateWishlistItem(new WishlistItem("Card " + i), true);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the list has laid out more than one row, because the image test reads
		// getChildAt(1).
		AppDriver.waitFor(() -> main.getMasterFragmentImpl() != null && main.getMasterFragmentImpl().getWishlistItemArrayAdapter() != null
				&& main.getMasterFragmentImpl().getListView().getChildCount() > 1);
		return main;
	}

	/** menu_share, then the option; returns the intent the share chooser offers. */
	private static Intent share(Activity activity, String option) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists the image option first and the text option second; the option string is
		// turned into that index.
		assertEquals("As an image", dialog.getListView().getAdapter().getItem(0));
		assertEquals("As text", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(option.equals("As an image") ? 0 : 1);
		// Polled rather than read at once, so a chooser started later by posted or background work
		// is still caught.
		AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** The PNG the share intent offers through the app's file provider (read as its file). */
	private static Bitmap image(Activity activity, Intent send) throws Exception {
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI must name the screenshots path of the app's file provider; the file itself is
		// read from the external cache directory under the URI's last segment.
		assertEquals("content://com.brilara.yugiohwishlist.lib.fileprovider/screenshots/screenshot.png", uri.toString());
		try (InputStream in = new FileInputStream(new File(activity.getExternalCacheDir(), uri.getLastPathSegment()))) {
			// decodeStream returns null for data it cannot decode, so a bad file fails at the size
			// checks that follow.
			return BitmapFactory.decodeStream(in);
		}
	}
}
