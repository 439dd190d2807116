/*
 * Orders wishlist items by the card attribute, which is looked up by card name in the cards data
 * source at each comparison. A single shared instance is handed out through a synchronized lazy
 * getter. Items without a name sort ahead of named ones.
 */
package com.brilara.yugiohwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

public class WishlistItemAttributeComparator extends WishlistComparator {

    private static WishlistItemAttributeComparator instance;

    public static synchronized WishlistItemAttributeComparator getInstance () {
        if (instance == null) {
            instance = new WishlistItemAttributeComparator();
        }
        return instance;
    }

    private WishlistItemAttributeComparator () {
    }

    @Override
    protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
        int value = 0;
        // An empty or null name sorts before any named item, and two unnamed items compare equal,
        // so the data source is queried only when both names are present.
        if( TextUtils.isEmpty( one.getCardName() ) && TextUtils.isEmpty( two.getCardName() ) ){
            value = 0;
        }else if( TextUtils.isEmpty( one.getCardName() ) ){
            value = -1;
        }else if (TextUtils.isEmpty( two.getCardName() ) ){
            value = 1;
        }else{
            String attribute1 = WishlistCardsDataSource.getAttribute( one.getCardName() );
            String attribute2 = WishlistCardsDataSource.getAttribute( two.getCardName() );
            // String.compareTo is case-sensitive and orders by UTF-16 code units, so "B" sorts
            // before "a".
            value = attribute1.compareTo(attribute2);
        }
        return value;
    }

    @Override
    protected String getGATag() {
        return "sort_attribute";
    }
}
