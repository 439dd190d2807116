package com.brilara.yugiohwishlist.lib.model.sql;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertEquals;

/**
 * The card database as the app opens it: the upgrade of an old install, the first start in a language with other
 * digits, the English name of a card named in the device's language.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDatabaseTest {

	/** A database of version 4 is upgraded at the start: the cards are loaded again and the listed card gets its names. */
	@Test
	public void upgradeFromVersionFourReloadsTheCards() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("yugiohwishlist.db");
		SQLiteDatabase db = app.openOrCreateDatabase("yugiohwishlist.db", Context.MODE_PRIVATE, null);
		String cards = CardListOpenHelper.AllCardsColumns.ALL_CARDS_TABLE_CREATE;
		for (String added : new String[] {"CARD_NAME_PT", "CARD_NAME_JP", "CARD_NAME_KO", "CARD_NAME_ZH", "SERIAL_NUMBER", "EFFECTS"}) {
			cards = cards.replace(added + " TEXT collate nocase, ", "");
		}
		db.execSQL(WishlistTable.TABLE_CREATE);
		db.execSQL(WishlistTable.getTableFirstInsert(app));
		db.execSQL(CardListOpenHelper.ExpansionSetColumns.EXPANSION_TABLE_CREATE);
		db.execSQL(cards);
		db.execSQL(CardListOpenHelper.WishlistColumns.LISTED_CARDS_TABLE_CREATE.replace(", MAGIC_MADHOUSE_PRICE REAL", ""));
		db.execSQL("insert into wishlist_cards (CARD_NAME, RARITY, CONDITION) values ('Blue-Eyes White Dragon', 'ULTRARARE', 'MINT')");
		db.setVersion(4);
		db.close();

		AppDriver.startMain();
		AppDriver.waitFor(() -> !WishlistCardsDataSource.isDBHelperRunning());
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		assertEquals("Weißer Drache mit eiskaltem Blick", ((WishlistItem) ds.getWishlistCards().get(0)).getCardNameDe());
		assertEquals(1, ds.getCardHolderListFromAllCards("Dark Magician").size());
	}

	/** The first start in Persian, whose digits are not ASCII, finds the numbered card files. */
	@Test
	@Config(qualifiers = "fa")
	public void firstStartInPersianLoadsTheCards() throws Exception {
		AppDriver.startMain();
		assertEquals(1, WishlistCardsDataSource.getInstance(false).getCardHolderListFromAllCards("Dark Magician").size());
	}

	/** In German the English name of a German card name is found, an unknown name gives none, and no cursor stays open. */
	@Test
	@Config(qualifiers = "de")
	public void englishNameLookupClosesItsCursors() throws Exception {
		AppDriver.startMain();
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals("Blue-Eyes White Dragon", ds.getEnglishCardNameByLocalItem(new WishlistItem("Weißer Drache mit eiskaltem Blick")));
		assertEquals("", ds.getEnglishCardNameByLocalItem(new WishlistItem("Kein Name")));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}
}
