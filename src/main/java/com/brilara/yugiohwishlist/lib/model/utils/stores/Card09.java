/*
 * Describes one store for the wishlist. getLink fills the item's UTF-8 encoded card name into a
 * fixed search template. The other methods return the store's logo view id, logo drawable, store
 * code string and match text.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public final class Card09 implements SiteLink {
    private static final String STRING_TO_MATCH = "card09";
    private static final String SEARCH_LINK = "http://www.card09.com/search_result.php?search=usa&searchstring=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        String name = item.getCardNameEncodedUTF8();
        // Locale.US keeps the result the same on every device language; the single %s takes the
        // encoded name as-is.
        return String.format(Locale.US, SEARCH_LINK, name);
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_card09Image;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeCard09;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_card09;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
