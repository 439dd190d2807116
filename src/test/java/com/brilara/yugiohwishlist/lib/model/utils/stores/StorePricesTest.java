package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the TCGPlayer and Magic Madhouse lookups of a refresh read the stand-in's answers: which card they ask
 * for, and the values of a card the store does not know or a lookup that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePricesTest {

	@After
	public void dropDatabase() {
		WishlistCardsDataSource.getInstance(false).deleteDatabase();
	}

	/** By set number with the card's data, else by set and name; an unknown card is "N/A", a failed lookup "Error". */
	@Test
	public void tcgPlayerPricesNotFoundAndErrors() throws Exception {
		MainActivity main = AppDriver.startMain();
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		ExpansionSetHolder lob = ds.getExpansionFromExpansionCode("LOB");
		TCGStoreMode tcgp = StoreMode.TCGP.getTcgStoreMode();
		WishlistItem byNumber = new WishlistItem("Dark Magician");
		tcgp.setValues(byNumber, lob, ds.getCardHolderListFromAllCards("Dark Magician").get(0));
		WishlistItem byName = new WishlistItem("Dark Magician");
		tcgp.setValues(byName, lob, null);
		for (WishlistItem item : Arrays.asList(byNumber, byName)) {
			assertEquals(Arrays.asList(15.25, 25.42, 53.38, 76.26), tcgpPrices(item));
			assertEquals("http://store.tcgplayer.com/yugioh/product/show?productname=Dark+Magician", item.getTcgpLink());
		}

		WishlistItem unknown = priced("No Such Card");
		tcgp.setValues(unknown, lob, null);
		assertEquals(Arrays.asList(-4.0, -4.0, -4.0, -4.0), tcgpPrices(unknown));
		assertEquals(Arrays.asList(WishlistItem.DEFAULT_TCGP_ID, WishlistItem.DEFAULT_TCGP_LINK), Arrays.asList(unknown.getTcgpId(), unknown.getTcgpLink()));
		assertEquals("N/A", FormatTypeUtils.getValueWithCurrency(unknown, StoreMode.TCGP));
		// a name the store cannot read ("%" goes into the query as it is): the store answers with an error
		WishlistItem refused = priced("100% Proof");
		tcgp.setValues(refused, lob, null);
		assertEquals(Arrays.asList(-2.0, -2.0, -2.0, -2.0), tcgpPrices(refused));
		assertEquals("Error", FormatTypeUtils.getValueWithCurrency(refused, StoreMode.TCGP));

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WishlistItem offline = priced("No Such Card");
		tcgp.setValues(offline, lob, null);
		assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0), tcgpPrices(offline));
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/**
	 * A row of the card's number wins; without it the last title holding the name; none gives 0; a hidden store keeps its
	 * price. The feed's first row (Tri-Horned Dragon) has no price and is passed over.
	 */
	@Test
	public void magicMadhouseRows() throws Exception {
		MainActivity main = AppDriver.startMain();
		CardHolder darkMagician = (CardHolder) WishlistCardsDataSource.getInstance(false).getCardHolderListFromAllCards("Dark Magician").get(0);
		TCGStoreMode madhouse = StoreMode.MAGICMADHOUSE.getTcgStoreMode();
		WishlistItem item = new WishlistItem("Magician");
		madhouse.setValues(item, null, darkMagician);
		assertEquals(19.07, item.getMagicMadhousePrice(), 0);
		madhouse.setValues(item, null, null);
		assertEquals(1.01, item.getMagicMadhousePrice(), 0); // "Magician of Faith" comes after "Dark Magician"
		WishlistItem unknown = new WishlistItem("No Such Card");
		unknown.setMagicMadhousePrice(5);
		madhouse.setValues(unknown, null, null);
		assertEquals(0, unknown.getMagicMadhousePrice(), 0);

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_preference_show_magicmadhouse), false).commit();
		madhouse.setValues(unknown, null, darkMagician);
		assertEquals(0, unknown.getMagicMadhousePrice(), 0);
	}

	/** A card with other TCGPlayer prices, to tell a reset from an untouched card. */
	private static WishlistItem priced(String name) {
		WishlistItem item = new WishlistItem(name);
		item.setTcgpLowPrice(1.0);
		item.setTcgpAvgPrice(2.0);
		item.setTcgpHighPrice(3.0);
		item.setTCGPAvgFoilPrice(4.0);
		item.setTcgpId(12);
		item.setTcgpLink("http://store.tcgplayer.com/x");
		return item;
	}

	private static List<Double> tcgpPrices(WishlistItem item) {
		return Arrays.asList(item.getTcgpLowPrice(), item.getTcgpAvgPrice(), item.getTcgpHighPrice(), item.getTCGPAvgFoilPrice());
	}
}
