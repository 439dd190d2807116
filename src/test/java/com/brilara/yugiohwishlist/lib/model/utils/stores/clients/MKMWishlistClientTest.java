package com.brilara.yugiohwishlist.lib.model.utils.stores.clients;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.StoreUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the MKM client under the export, the imports and the refresh: product or metaproduct wants,
 * overwrite, playsets, MKM's language ids and localized names.
 */
@RunWith(RobolectricTestRunner.class)
public class MKMWishlistClientTest {

	@Before
	public void startSignedIn() throws Exception {
		AppDriver.startMain();
		signIn(YuGiOhWishlist.getAppContext());
	}

	/**
	 * With the set included, a card whose set MKM has is a product want, other cards metaproduct wants, unknown
	 * cards errors; overwrite empties the wants list before sending, without it the wants add up.
	 */
	@Test
	public void sendWishlistChoosesProductOrMetaproductAndOverwriteEmptiesFirst() throws Exception {
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		WishlistItem magician = card("Dark Magician", "LOB");
		magician.setLanguage(Language.FRENCH);
		ds.insertOrUpdateWishlistItem(magician, false);
		ds.insertOrUpdateWishlistItem(card("Blue-Eyes White Dragon", "MRD"), false);
		ds.insertOrUpdateWishlistItem(card("No Such Card", "LOB"), false);
		WishlistRow row = ds.getWishlistRowFromId(1);
		MKMWishlistClient client = client();

		ImportExportResults results = client.sendWishlist(row, true, false);
		assertEquals(2, results.getProcessedCount());
		assertEquals("No Such Card", results.getErroredItems().get(0).getCardName());
		assertEquals("[product " + id("product", "Dark Magician") + " 2, metaproduct " + id("metaproduct", "Blue-Eyes White Dragon") + " null]",
				wants().toString());

		client.sendWishlist(row, false, true);
		assertEquals("[metaproduct " + id("metaproduct", "Dark Magician") + " 2, metaproduct " + id("metaproduct", "Blue-Eyes White Dragon") + " null]",
				wants().toString());
		client.sendWishlist(row, false, false);
		assertEquals(4, wants().size());
	}

	/**
	 * Stock: a playset is four cards at a quarter of the price; wants: a playset is four cards at the wished
	 * price. MKM's language ids 2 to 5 are French, German, Spanish and Italian.
	 */
	@Test
	public void importReadsPlaysetsAndLanguages() throws Exception {
		StringBuilder stock = new StringBuilder("<request>");
		String[] names = {"Blue-Eyes White Dragon", "Dark Magician", "Kuriboh", "Jinzo"};
		for (int i = 0; i < names.length; i++) {
			stock.append("<article><idProduct>").append(id("product", names[i])).append("</idProduct><idLanguage>").append(i + 2)
					.append("</idLanguage><count>2</count><price>10</price><isPlayset>").append(i == 0).append("</isPlayset></article>");
		}
		mkm("POST", "stock", null, stock.append("</request>").toString());
		String list = mkm("POST", "wantslist", null, "<request><wantslist><idGame>3</idGame><name>Decks</name></wantslist></request>")
				.getAsJsonArray("wantslist").get(0).getAsJsonObject().get("idWantsList").getAsString();
		mkm("PUT", "wantslist/" + list, null, "<request><action>addItem</action><product><idProduct>" + id("product", "Jinzo")
				+ "</idProduct><count>3</count><wishPrice>2.0</wishPrice><isPlayset>true</isPlayset><idLanguage>5</idLanguage></product></request>");
		MKMWishlistClient client = client();

		List<String> read = new ArrayList<>();
		for (WishlistItem item : client.getSellsStock(1)) {
			read.add(item.getQty() + " " + item.getCardName() + " " + item.getValue() + " " + item.getLanguage() + " " + item.getNotes());
		}
		assertEquals("[8 Blue-Eyes White Dragon 2.5 FRENCH Playset, 2 Dark Magician 10.0 GERMAN , 2 Kuriboh 10.0 SPANISH , 2 Jinzo 10.0 ITALIAN ]",
				read.toString());
		WishlistItem want = client.getWishlistItemsFromWishlistName("decks").get(0);
		assertEquals("12 Jinzo 2.0 ITALIAN", want.getQty() + " " + want.getCardName() + " " + want.getValue() + " " + want.getLanguage());
	}

	/** The refresh takes MKM's prices, image and localized names of the card's printing; a set MKM lacks changes nothing. */
	@Test
	public void refreshSetsMkmPricesImageAndLocalizedNames() throws Exception {
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		Context context = YuGiOhWishlist.getAppContext();
		WishlistItem card = new WishlistItem("Blue-Eyes White Dragon");
		StoreUtils.setStoreValues(context, card, ds.getExpansionFromExpansionCode("LOB"), StoreMode.MKM, null);
		assertEquals("12.47 19.28 18.14", card.getMkmLowPrice() + " " + card.getMkmAvgPrice() + " " + card.getMkmSellPrice());
		assertEquals("https://api.cardmarket.com/img/items/5/LOB/blue_eyes_white_dragon.jpg", card.getCardImageLink());
		assertEquals("Dragon Blanc aux Yeux Bleus|Weißer Drache mit eiskaltem Blick|Dragón Blanco de Ojos Azules|Drago Bianco Occhi Blu",
				card.getCardNameFr() + "|" + card.getCardNameDe() + "|" + card.getCardNameEs() + "|" + card.getCardNameIt());

		WishlistItem elsewhere = new WishlistItem("Blue-Eyes White Dragon");
		StoreUtils.setStoreValues(context, elsewhere, ds.getExpansionFromExpansionCode("MRD"), StoreMode.MKM, null);
		assertEquals(0, elsewhere.getMkmLowPrice(), 0);
	}

	private static WishlistItem card(String name, String set) {
		WishlistItem card = new WishlistItem(name, 2, Rarity.ULTRARARE, 0, "", set);
		card.setWishlistId(1);
		return card;
	}

	private static MKMWishlistClient client() throws Exception {
		Context c = YuGiOhWishlist.getAppContext();
		return new MKMWishlistClient(TCGWishlistPreferenceUtils.getMkmAccessKey(c), TCGWishlistPreferenceUtils.getMkmAccessSecret(c));
	}

	/** "type id language" of each want of the user's only wants list. */
	private static List<String> wants() throws Exception {
		String list = mkm("GET", "wantslist", null, null).getAsJsonArray("wantslist").get(0).getAsJsonObject().get("idWantsList").getAsString();
		List<String> wants = new ArrayList<>();
		for (JsonElement want : mkm("GET", "wantslist/" + list, null, null).getAsJsonObject("wantslist").getAsJsonArray("item")) {
			JsonObject w = want.getAsJsonObject();
			String id = w.has("idProduct") ? w.get("idProduct").getAsString() : w.get("idMetaproduct").getAsString();
			wants.add(w.get("type").getAsString() + " " + id + " " + (w.has("language") ? w.getAsJsonObject("language").get("idLanguage") : null));
		}
		return wants;
	}

	/** Signs in as the stand-in's sign-in page would and stores the access as the sign-in screen does. */
	public static void signIn(Context c) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.cardmarket.com/ws/v2.0/authenticate/"
				+ c.getString(R.string.mkm_app_token)).openConnection();
		connection.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(connection.getHeaderField("Location"));
		AuthenticateImpl.storeAccess(c, new Intent().putExtra(AuthenticateImpl.EXTRA_ACCESS_KEY, callback.getQueryParameter("access_token"))
				.putExtra(AuthenticateImpl.EXTRA_ACCESS_SECRET, callback.getQueryParameter("access_secret")));
	}

	/** The id of the product or metaproduct of the exact English name. */
	public static String id(String type, String name) throws Exception {
		return mkm("GET", type + "s/find", Map.of("search", name, "exact", "true"), null).getAsJsonArray(type).get(0)
				.getAsJsonObject().get(type.equals("product") ? "idProduct" : "idMetaproduct").getAsString();
	}

	/** A request to the MKM stand-in signed with the stored access, as the app signs its own. */
	public static JsonObject mkm(String method, String resource, Map<String, String> query, String body) throws Exception {
		Context c = YuGiOhWishlist.getAppContext();
		return new MagicCardMarketAPI(TCGWishlistPreferenceUtils.getMkmAccessKey(c), TCGWishlistPreferenceUtils.getMkmAccessSecret(c), c) {
			JsonObject send() throws InvalidURLExcepton {
				return request(method, resource, query, body);
			}
		}.send();
	}
}
