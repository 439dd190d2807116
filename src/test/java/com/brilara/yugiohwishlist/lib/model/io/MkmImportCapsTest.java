package com.brilara.yugiohwishlist.lib.model.io;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free mode's limits on the MKM imports: at most 4 lists, and three pages of the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class MkmImportCapsTest {

	@Before
	public void newProcess() {
		WishlistCardsDataSource last = ReflectionHelpers.getStaticField(WishlistCardsDataSource.class, "dataSource");
		if (last != null) {
			last.close();
		}
		ReflectionHelpers.setStaticField(WishlistCardsDataSource.class, "dataSource", null);
	}

	/** Five wants lists beside the one local list give three new lists and the limit notice; 301 articles give 300 cards. */
	@Test
	public void freeModeCapsListsAtFourAndStockAtThreePages() throws Exception {
		AppDriver.startMain();
		Context c = YuGiOhWishlist.getAppContext();
		signIn(c);
		mkm("POST", "wantslist", "<request><wantslist><name>A</name></wantslist><wantslist><name>B</name></wantslist>"
				+ "<wantslist><name>C</name></wantslist><wantslist><name>D</name></wantslist><wantslist><name>E</name></wantslist></request>");
		Robolectric.buildIntentService(ImportService.class, new Intent(c, ImportService.class).putExtra(ImportService.MKM_WANTS, true))
				.create().handleIntent();
		List<String> names = new ArrayList<>();
		for (WishlistRow row : WishlistCardsDataSource.getInstance(false).getWishlistRows()) {
			names.add(row.getName());
		}
		assertEquals("[Wishlist, A, B, C]", names.toString());
		assertEquals(c.getString(R.string.imported_cards, 0) + "\n"
				+ c.getString(R.string.dialogMaxCountListReached, 4, c.getString(R.string.app_name_upgraded)), notification(c));

		String idProduct = mkm("GET", "products/find", Map.of("search", "Dark Magician", "exact", "true"), null)
				.getAsJsonArray("product").get(0).getAsJsonObject().get("idProduct").getAsString();
		StringBuilder stock = new StringBuilder("<request>");
		for (int i = 0; i < MagicCardMarketAPI.getCountCards(c, true) + 1; i++) {
			stock.append("<article><idProduct>").append(idProduct).append("</idProduct><count>1</count><price>1</price></article>");
		}
		mkm("POST", "stock", stock.append("</request>").toString());
		Robolectric.buildIntentService(ImportService.class, new Intent(c, ImportService.class).putExtra(ImportService.MKM_SELLS, true)
				.putExtra(ImportService.WISHLIST_ROW_ID, 1L)).create().handleIntent();
		assertEquals(c.getString(R.string.imported_cards, 3 * c.getResources().getInteger(R.integer.mkm_cards_per_page)), notification(c));
	}

	private static String notification(Context c) {
		return String.valueOf(shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2)
				.extras.getCharSequence("android.text"));
	}

	/** Signs in as the stand-in's sign-in page would and stores the access as the sign-in screen does. */
	private static void signIn(Context c) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.cardmarket.com/ws/v2.0/authenticate/"
				+ c.getString(R.string.mkm_app_token)).openConnection();
		connection.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(connection.getHeaderField("Location"));
		AuthenticateImpl.storeAccess(c, new Intent().putExtra(AuthenticateImpl.EXTRA_ACCESS_KEY, callback.getQueryParameter("access_token"))
				.putExtra(AuthenticateImpl.EXTRA_ACCESS_SECRET, callback.getQueryParameter("access_secret")));
	}

	private static JsonObject mkm(String method, String resource, String body) throws Exception {
		return mkm(method, resource, null, body);
	}

	/** A request to the MKM stand-in signed with the stored access, as the app signs its own. */
	private static JsonObject mkm(String method, String resource, Map<String, String> query, String body) throws Exception {
		Context c = YuGiOhWishlist.getAppContext();
		return new MagicCardMarketAPI(TCGWishlistPreferenceUtils.getMkmAccessKey(c), TCGWishlistPreferenceUtils.getMkmAccessSecret(c), c) {
			JsonObject send() throws InvalidURLExcepton {
				return request(method, resource, query, body);
			}
		}.send();
	}
}
