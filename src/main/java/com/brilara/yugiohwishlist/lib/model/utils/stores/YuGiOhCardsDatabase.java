/*
 * Builds a search link into the Yu-Gi-Oh card database for a wishlist item, choosing the card name
 * and request locale from the app's own locale string. Japanese, Spanish, French, German and
 * Italian locales use the matching localized name. Any other locale, or an empty localized name,
 * falls back to getCardNameGatherer with the English locale. The remaining methods return fixed
 * resource ids and the match string.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import java.util.Locale;

public final class YuGiOhCardsDatabase implements SiteLink {
	private static final String YUGIOHCARDS_STRING_TO_MATCH = "www.db.yugioh-card.com";
	/**
	 * The first %s takes the request_locale value and the second the keyword.
	 */
	private static final String YUGIOHCARDS_URL = "http://www.db.yugioh-card.com/yugiohdb/card_search.action?&request_locale=%s&ope=1&sess=1&keyword=%s&stype=1&ctype=&starfr=&starto=&atkfr=&atkto=&deffr=&defto=&othercon=2";

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_yugiohcardImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeYuGiOhCards;
	}

	@Override public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_yugiohcardcom;
	}

	public String getLink(TCGWishlistItem item) {
		// The cast requires the Yu-Gi-Oh WishlistItem, which provides the localized-name getters
		// used below.
		WishlistItem wishlistItem = (WishlistItem) item;
		String storeLanguage = YuGiOhWishlist.getAppContext().getString(R.string.locale);
		Context context = YuGiOhWishlist.getAppContext();
		String cardName = "";
		// storeLocale keeps the app locale unless the fallback below replaces it.
		String storeLocale = storeLanguage;
		String localeJapanese = context.getString(R.string.locale_ja);
		String localeEnglish = context.getString(R.string.locale_en);
		String localeSpanish = context.getString(R.string.locale_es);
		String localeFrench = context.getString(R.string.locale_fr);
		String localeGerman = context.getString(R.string.locale_de);
		String localeItalian = context.getString(R.string.locale_it);
		// An app locale equal to locale_en matches none of these branches, so cardName stays empty
		// and the fallback supplies both name and locale. For example, a French locale with an
		// empty French name yields the Gatherer name with locale_en.
		if (storeLanguage.equals(localeJapanese)) {
			cardName = wishlistItem.getCardNameJa();
		} else if (storeLanguage.equals(localeSpanish)) {
			cardName = wishlistItem.getCardNameEs();
		} else if (storeLanguage.equals(localeFrench)) {
			cardName = wishlistItem.getCardNameFr();
		} else if (storeLanguage.equals(localeGerman)) {
			cardName = wishlistItem.getCardNameDe();
		} else if (storeLanguage.equals(localeItalian)) {
			cardName = wishlistItem.getCardNameIt();
		}

		// Fall back to the English name and locale when no localized name is available
		if (TextUtils.isEmpty(cardName)) {
			cardName = wishlistItem.getCardNameGatherer();
			storeLocale = localeEnglish;
		} else {
			// A localized name is URL-encoded here; the Gatherer form already writes its spaces
			// as "+".
			cardName = URLUtils.getUTF8Url(cardName);
		}

		return String.format(Locale.US, YUGIOHCARDS_URL, storeLocale, cardName);
	}

	@Override
	public String getStringToMatch() {
		return YUGIOHCARDS_STRING_TO_MATCH;
	}
}
