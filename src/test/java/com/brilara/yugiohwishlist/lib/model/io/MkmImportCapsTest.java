/*
 * Checks the free mode's caps on two MKM imports. It signs in, creates wants lists and then stock
 * articles through the MKMWishlistClientTest helpers, and runs ImportService directly through
 * Robolectric's intent-service controller for each import. After each run it reads the list names
 * from the database and the text of notification 2, and compares them with the expected limits.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.content.Context;
import android.content.Intent;

import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.brilara.yugiohwishlist.lib.MkmJobsTest.notification;
import static com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest.id;
import static com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest.mkm;
import static com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClientTest.signIn;
import static org.junit.Assert.assertEquals;

/**
 * The free mode's limits on the MKM imports: at most 4 lists, and three pages of the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class MkmImportCapsTest {

	/** Five wants lists beside the one local list give three new lists and the limit notice; 301 articles give 300 cards. */
	@Test
	public void freeModeCapsListsAtFourAndStockAtThreePages() throws Exception {
		AppDriver.startMain();
		Context c = YuGiOhWishlist.getAppContext();
		signIn(c);
		// Five wants lists, A to E, are created; with the existing Wishlist the cap of 4 leaves
		// room for only A, B and C, in that order.
		mkm("POST", "wantslist", null, "<request><wantslist><name>A</name></wantslist><wantslist><name>B</name></wantslist>"
				+ "<wantslist><name>C</name></wantslist><wantslist><name>D</name></wantslist><wantslist><name>E</name></wantslist></request>");
		// handleIntent runs the import on the test thread, so the database and the notification
		// can be checked as soon as it returns.
		Robolectric.buildIntentService(ImportService.class, new Intent(c, ImportService.class).putExtra(ImportService.MKM_WANTS, true))
				.create().handleIntent();
		List<String> names = new ArrayList<>();
		for (WishlistRow row : WishlistCardsDataSource.getInstance(false).getWishlistRows()) {
			names.add(row.getName());
		}
		assertEquals("[Wishlist, A, B, C]", names.toString());
		// Zero imported cards, because the new lists hold no cards, followed by the limit notice
		// filled with 4 and the upgraded app name.
		assertEquals(c.getString(R.string.imported_cards, 0) + "\n"
				+ c.getString(R.string.dialogMaxCountListReached, 4, c.getString(R.string.app_name_upgraded)), notification(c, 2));

		String idProduct = id("product", "Dark Magician");
		StringBuilder stock = new StringBuilder("<request>");
		// Posts one article more than getCountCards(c, true), so the import has to stop short of
		// the full stock.
		for (int i = 0; i < MagicCardMarketAPI.getCountCards(c, true) + 1; i++) {
			stock.append("<article><idProduct>").append(idProduct).append("</idProduct><count>1</count><price>1</price></article>");
		}
		mkm("POST", "stock", null, stock.append("</request>").toString());
		// This sells import is aimed at the list with row id 1.
		Robolectric.buildIntentService(ImportService.class, new Intent(c, ImportService.class).putExtra(ImportService.MKM_SELLS, true)
				.putExtra(ImportService.WISHLIST_ROW_ID, 1L)).create().handleIntent();
		// The expected count is three pages of mkm_cards_per_page; the test's own comment puts
		// this at 300 cards from 301 articles.
		assertEquals(c.getString(R.string.imported_cards, 3 * c.getResources().getInteger(R.integer.mkm_cards_per_page)), notification(c, 2));
	}
}
