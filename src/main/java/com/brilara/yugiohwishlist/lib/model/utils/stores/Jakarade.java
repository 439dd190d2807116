/*
 * Builds a store search link whose language flag follows the app's locale string resource. getLink
 * compares that resource with the Thai locale resource on each call and picks the Thai template on
 * a match; any other value gets the English one. The other methods return the store's logo, store
 * code and match resources.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

import java.util.Locale;

public final class Jakarade implements SiteLink {
    private static final String STRING_TO_MATCH = "jakarade";
    private static final String SEARCH_LINK =
            "http://jakarade.com/index.php?search=%s&page=search11";
    /**
     * Each variant appends one extra fixed parameter to the shared base, so %s stays the only
     * format argument.
     */
    private static final String SEARCH_LINK_EN = SEARCH_LINK + "&eng=yo";
    private static final String SEARCH_LINK_THAI = SEARCH_LINK + "&thai=yo";

    @Override
    public String getLink(TCGWishlistItem item) {
        // Both strings come from the application Context at call time; equals is case-sensitive,
        // so only an exact match selects Thai.
        boolean thai = YuGiOhWishlist.getAppContext().getString(R.string.locale)
                .equals(YuGiOhWishlist.getAppContext().getString(R.string.locale_thai));
        String link = thai ? SEARCH_LINK_THAI : SEARCH_LINK_EN;
        String name = item.getCardNameEncodedUTF8();
        return String.format(Locale.US, link, name);
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_jakaradeImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeJakarade;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_jakarade;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
