/*
 * Orders wishlist items by card type, which is looked up by card name in the cards data source at
 * each comparison. A single instance is shared through a synchronized lazy getter, and items
 * without a name sort first.
 */
package com.brilara.yugiohwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

public class WishlistItemCardTypeComparator extends WishlistComparator {

    private static WishlistItemCardTypeComparator instance;

    public static synchronized WishlistItemCardTypeComparator getInstance () {
        if (instance == null) {
            instance = new WishlistItemCardTypeComparator();
        }
        return instance;
    }

    private WishlistItemCardTypeComparator () {
    }

    @Override
    protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
        int value = 0;
        // Unnamed items come before named ones and tie with each other. Only when both names are
        // present are the card types looked up.
        if( TextUtils.isEmpty( one.getCardName() ) && TextUtils.isEmpty( two.getCardName() ) ){
            value = 0;
        }else if( TextUtils.isEmpty( one.getCardName() ) ){
            value = -1;
        }else if (TextUtils.isEmpty( two.getCardName() ) ){
            value = 1;
        }else{
            String cardType1 = WishlistCardsDataSource.getCardType( one.getCardName() );
            String cardType2 = WishlistCardsDataSource.getCardType( two.getCardName() );
            // The ordering is lexicographic and case-sensitive by code unit, so uppercase letters
            // sort before lowercase ones.
            value = cardType1.compareTo(cardType2);
        }
        return value;
    }

    @Override
    protected String getGATag() {
        return "sort_card_type";
    }
}
