package com.brilara.tcgutils.stores.link;

import android.app.Activity;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.R;

import java.util.List;
import java.util.Locale;

/**
 * TCGPlayer, priced in USD. Its links carry the partner key; its checkout fills the store's
 * cart through the mass entry with the selected cards.
 */
public abstract class TcgPlayer extends TcgPricedStore {

	private static final String LABEL = "TCGP";

	private static final String PARTNER_KEY = "YOUR_TCGP_PARTNER_KEY";

	/**
	 * The cards are "qty name" lines joined by "||".
	 */
	private static final String MASS_ENTRY_LINK = "http://store.tcgplayer.com/massentry?partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s&c=%s";

	/**
	 * Opens the url from the activity.
	 */
	protected abstract void openUrl(Activity activity, String url);

	/**
	 * @return the search link with four %s: card name, partner, utm_medium and utm_source
	 */
	protected abstract String getGenericSearchUrlToBeFormatted();

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, getGenericSearchUrlToBeFormatted(), item.getCardNameEncodedUTF8(), PARTNER_KEY, PARTNER_KEY, PARTNER_KEY);
	}

	@Override
	public void resetValue(TCGWishlistItem wishlistItem, Double value) {
		wishlistItem.resetTcgpValues(value);
	}

	/**
	 * Opens the store's cart with the cards and their quantities.
	 */
	@Override
	public void checkout(Activity activity, List<TCGWishlistItem> cardsToCheckout) {
		StringBuilder cards = new StringBuilder();
		for (TCGWishlistItem card : cardsToCheckout) {
			cards.append(cards.length() == 0 ? "" : "||").append(card.getQty()).append(' ').append(card.getCardName());
		}
		openUrl(activity, String.format(Locale.US, MASS_ENTRY_LINK, PARTNER_KEY, PARTNER_KEY, PARTNER_KEY,
				URLUtils.getUTF8Url(cards.toString())));
	}

	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_tcgp;
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_tcgpImage;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_tcgplayer;
	}

	@Override
	public String getStringToMatch() {
		return "tcgplayer";
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeTCGPlayer;
	}

	@Override
	public int getLinearLayoutId() {
		return R.id.detailLinearLayoutTCGP;
	}

	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorTCGP;
	}
}
