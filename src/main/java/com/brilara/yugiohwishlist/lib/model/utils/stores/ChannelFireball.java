/*
 * Replaces the inherited ChannelFireball link with a product-title search built from the name that
 * getCardNameCHF returns.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.TcgChannelFireball;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import java.util.Locale;

/**
 * ChannelFireball link utility class.
 */
public class ChannelFireball extends TcgChannelFireball {
    @Override
    public String getLink(TCGWishlistItem item) {
        // The cast requires the item to be a WishlistItem; any other TCGWishlistItem throws
        // ClassCastException here.
        WishlistItem wishlistItem = (WishlistItem) item;
        return String.format(Locale.US,
                "https://channelfireball.com/magic_the_gathering/search?filter={\"product\":{\"title\":\"%s\"}}",
                wishlistItem.getCardNameCHF());
    }
}
