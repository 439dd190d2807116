/*
 * Orders wishlist items by expansion set. Each item's expansion code is resolved to an
 * ExpansionSetHolder through a data source cached in the shared singleton, and the holders are
 * compared with their own compareTo. Missing codes sort first, then codes that do not resolve to a
 * set, then resolved sets.
 */
package com.brilara.yugiohwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

public class WishlistItemExpansionSetComparator extends WishlistComparator {

    private static WishlistItemExpansionSetComparator instance;

    /**
     * Fetched when the singleton is built and reused across comparisons. It is replaced whenever
     * it is found null or closed.
     */
    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

    public static synchronized WishlistItemExpansionSetComparator getInstance () {
        if (instance == null) {
            instance = new WishlistItemExpansionSetComparator();
        }
        return instance;
    }

    private WishlistItemExpansionSetComparator () {
    }

    @Override
    protected int compareItems(TCGWishlistItem one, TCGWishlistItem two) {
        int value = 0;
        // The cached data source may have been closed since the last sort, so it is fetched again
        // before any lookup to avoid querying a closed source.
        if( dataSource == null || !dataSource.isOpen() ){
            dataSource = WishlistCardsDataSource.getInstance(false);
        }
        // Empty or null expansion codes sort ahead of non-empty ones, and two empty codes tie.
        if( TextUtils.isEmpty( one.getExpansion() ) && TextUtils.isEmpty( two.getExpansion() ) ){
            value = 0;
        }else if( TextUtils.isEmpty( one.getExpansion() ) ){
            value = -1;
        }else if (TextUtils.isEmpty( two.getExpansion() ) ){
            value = 1;
        }else{
            ExpansionSetHolder set1 = dataSource.getExpansionFromExpansionCode( one.getExpansion() );
            ExpansionSetHolder set2 = dataSource.getExpansionFromExpansionCode( two.getExpansion() );
            // A code with no matching set sorts before any resolved set, and two unresolved codes
            // tie.
            if(set1 == null && set2 == null) {
                value = 0;
            }else if(set1 == null) {
                value = -1;
            }else if(set2 == null) {
                value = 1;
            }else{
                value = set1.compareTo( set2 );
            }
        }
        return value;
    }

    @Override
    protected String getGATag() {
        return "sort_expansion_set";
    }
}
