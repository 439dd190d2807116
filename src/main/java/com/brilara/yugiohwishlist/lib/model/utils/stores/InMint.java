/*
 * Sends a card to a catalog search on this store, using the item's UTF-8 encoded name as the query
 * value. The other overrides supply the store's detail logo view, logo drawable, store code string
 * and the text used to match it.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public class InMint implements SiteLink {
    /**
     * Read only through getStringToMatch.
     */
    private static final String STRING_TO_MATCH = "inmint";
    private static final String SEARCH_LINK = "http://search.store.yahoo.net/inmint/cgi-bin/nsearch?catalog=inmint&query=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        String name = item.getCardNameEncodedUTF8();
        // Formatting under Locale.US gives the same link on any device language.
        return String.format(Locale.US, SEARCH_LINK, name);
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_inMintImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeInMint;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_inmint;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
