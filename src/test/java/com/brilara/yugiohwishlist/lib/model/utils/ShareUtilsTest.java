/*
 * Checks the share texts against exact strings: one list row, a whole list with its summary
 * header, and the full card text. Each test starts from the default share preferences and switches
 * parts through set, so later assertions in a test see every earlier switch. darkMagician supplies
 * quantity, set, rarity, first edition and TCGPlayer and Cardmarket prices so each switched part
 * has something to print.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The share texts: the list rows and header that the share_* preferences switch, and the card text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void listRowsHoldThePartsThePreferencesSwitchOn() {
		WishlistItem card = darkMagician();
		// The link comes from the store itself, so the expected row does not hard-code it.
		String link = StoreMode.TCGP.getLink(card);

		// With the default preferences a row holds quantity, name, set, rarity, first edition, the
		// TCGPlayer prices with two decimals and the store link.
		assertEquals("2 Dark Magician [LOB] (Ultra Rare) (1st Edition)\nTCGPlayer: \nLow: 1.50 $ | Average: 2.50 $ | High: 3.50 $ | \n"
				+ link + "\n\n\t\t", ShareUtils.getShareRowList(context, card));

		set(false, R.string.key_preference_share_qty, R.string.key_preference_share_expansion, R.string.key_preference_share_rarity,
				R.string.key_preference_share_foil, R.string.key_preference_share_tcgp, R.string.key_preference_share_store_link);
		// The foil key is what hides the 1st Edition part; with these six parts off only the name
		// and its newline remain.
		assertEquals("Dark Magician\n", ShareUtils.getShareRowList(context, card));

		set(true, R.string.key_preference_share_custom, R.string.key_preference_share_mkm);
		// Cardmarket shows four figures; only the average sell was set, so the other three print
		// as 0.00 €.
		assertEquals("Dark Magician\nValue: " + FormatTypeUtils.getValueWithCurrency(card, StoreMode.CUSTOM)
				+ "\n\tCardmarket (MKM): \nTrend: 0.00 € | From: 0.00 € | Average sell: 3.25 € | Sell: 0.00 €\n\n\t\t",
				ShareUtils.getShareRowList(context, card));
	}

	@Test
	public void listHeaderCountsTheRowsAndTotalsThePricedCards() {
		WishlistItem raigeki = new WishlistItem("Raigeki", 3, Rarity.SUPERRARE, 0, "", "LOB");
		raigeki.setTcgpAvgPrice(1.0);
		List<TCGWishlistItem> list = Arrays.<TCGWishlistItem>asList(darkMagician(), new WishlistItem("Pot of Greed"), raigeki);

		String text = ShareUtils.getListAsString(list, context);
		// The count includes Pot of Greed with no prices; the total is quantity times TCGPlayer
		// average: 2 × 2.50 + 3 × 1.00 + 0 = 8.00 $.
		assertTrue(text, text.startsWith("\nCards: 3\nTotal value (TCGPlayer): 8.00 $\n--------------------\n2 Dark Magician [LOB]"));
		// Each row, priced or not, carries its own TCGPlayer block, so the separator occurs three
		// times.
		assertEquals(3, text.split("\nTCGPlayer: \n").length - 1);

		set(false, R.string.key_preference_share_header);
		assertTrue(ShareUtils.getListAsString(list, context).startsWith("2 Dark Magician [LOB]"));
	}

	@Test
	public void cardTextHoldsTheCardAndThePersonalDetailsOnRequest() {
		WishlistItem card = darkMagician();
		card.setAltered(true);
		card.setSigned(true);
		card.setCondition(CardCondition.PLAYED);
		CardHolder holder = new CardHolder();
		holder.setAttribute("DARK");
		holder.setCardType("Normal Monster");
		holder.setMonsterType("Spellcaster");
		holder.setText("The ultimate wizard.");
		holder.setAtk("2500");

		// Passing true adds the personal details: the condition and the Altered and Signed marks
		// after 1st Edition.
		String text = ShareUtils.getShareItem(context, card, holder, null, true);
		String start = "Name: Dark Magician\nAttribute: DARK | Type: Normal Monster\nMonster type: Spellcaster | Expansion set: LOB\n"
				+ "Text: The ultimate wizard.\nATK: 2500\nCondition: Played\n1st Edition | Altered | Signed\nAdded: ";
		assertTrue(text, text.startsWith(start));
		assertTrue(text, text.contains("\n--------------------\n\nTCGPlayer: \nLow: 1.50 $ | Average: 2.50 $ | High: 3.50 $ | \n"));
		assertTrue(text, text.contains("YuGiOh Wishlist "));

		holder = new CardHolder();
		holder.setCardType("Spell Card");
		text = ShareUtils.getShareItem(context, card, holder, null, false);
		// Without an attribute the line after the name holds only the type, unset holder fields
		// print as null, and with false no condition or altered and signed marks appear.
		assertTrue(text, text.startsWith("Name: Dark Magician\nType: Spell Card\nMonster type: null | Expansion set: LOB\nText: null\n1st Edition | \nAdded: "));
		assertFalse(text.contains("Condition"));
	}

	private static WishlistItem darkMagician() {
		WishlistItem card = new WishlistItem("Dark Magician", 2, Rarity.ULTRARARE, 4.25, "", "LOB");
		card.isFirstEdition(true);
		card.setTcgpLowPrice(1.5);
		card.setTcgpAvgPrice(2.5);
		card.setTcgpHighPrice(3.5);
		card.setMkmAvgPrice(3.25);
		return card;
	}

	/**
	 * commit writes synchronously, so the next ShareUtils call reads the new value.
	 */
	private void set(boolean value, int... keys) {
		for (int key : keys) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), value).commit();
		}
	}
}
