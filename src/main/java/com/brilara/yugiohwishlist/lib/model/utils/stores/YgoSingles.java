/*
 * Static helpers that format a YgoSingles search link from an item's encoded card name and return
 * its match string. The private constructor stops instantiation, and the class does not implement
 * SiteLink.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class YgoSingles {
    private static final String SEARCH_LINK = "http://ygosingles.com/search?q=%s";
    private static final String STRING_TO_MATCH = "ygosingles";

    private YgoSingles() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
