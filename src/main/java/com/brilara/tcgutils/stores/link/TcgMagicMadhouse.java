package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Magic Madhouse, priced in GBP. Its prices come from the store's CSV product feed of all games,
 * whose rows carry the game as brand.
 */
public abstract class TcgMagicMadhouse extends TcgPricedStore {

	private static final String LABEL = "MagicMadhouse";

	private static final String SEARCH_LINK = "https://www.magicmadhouse.co.uk/search.php?search_query=%s";

	/**
	 * Columns: id, title, price ("12.50 GBP"), brand, mpn; a header line first.
	 */
	private static final String CSV_FEED_URL = "https://www.magicmadhouse.co.uk/feeds/products.csv";

	/**
	 * @return the feed's brand of the app's game
	 */
	protected abstract String getBrand();

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

	@Override
	public void resetValue(TCGWishlistItem wishlistItem, Double value) {
		wishlistItem.resetMagicMadhouseValues(value);
	}

	/**
	 * Downloads the product feed; the caller closes the stream.
	 */
	protected InputStream getMagicMadhouseInputStream() throws IOException {
		return URLUtils.openConnection(CSV_FEED_URL).getInputStream();
	}

	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_magicmadhouse;
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_magicMadhouseImage;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_magicmadhouse;
	}

	@Override
	public String getStringToMatch() {
		return "magicmadhouse";
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeMagicMadhouse;
	}

	@Override
	public int getLinearLayoutId() {
		return R.id.detailLinearLayoutMagicMadhouse;
	}

	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorMagicMadhouse;
	}
}
