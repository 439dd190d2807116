package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

/**
 * Cardmarket (MKM), priced in EUR. Its prices come from the MKM API; the refresh with a card
 * goes to setValues(item, expansion set).
 */
public abstract class TcgMagicCardMarket extends TcgPricedStore {

	private static final String LABEL = "MKM";

	private static final String SEARCH_LINK = "https://www.cardmarket.com/en/%s/Products/Search?searchString=%s";

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, SEARCH_LINK, TcgGames.getDefaultGame(getContext()).getMkmLinkText(), item.getCardNameEncodedUTF8());
	}

	@Override
	public void resetValue(TCGWishlistItem wishlistItem, Double value) {
		wishlistItem.resetMKMValues(value);
	}

	/**
	 * A price text without its per-unit part, e.g. "2,00 € (PPU: 0,50 €)" gives "2,00 €".
	 */
	protected static String getPriceWithoutPPU(String price) {
		int ppuStart = price.indexOf('(');
		return (ppuStart < 0 ? price : price.substring(0, ppuStart)).trim();
	}

	/**
	 * A price text with only its digits and separators, e.g. "2,00 €" gives "2,00".
	 */
	protected static String removeCurrency(String price) {
		return price.replaceAll("[^0-9,.]", "");
	}

	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_mkm;
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_mkmImage;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_mkm;
	}

	@Override
	public String getStringToMatch() {
		return "cardmarket";
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeMKM;
	}

	@Override
	public int getLinearLayoutId() {
		return R.id.detailLinearLayoutMKM;
	}

	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorMKM;
	}
}
