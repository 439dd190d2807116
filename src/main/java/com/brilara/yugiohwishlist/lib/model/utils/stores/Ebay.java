/*
 * Hooks the shared eBay link code in TcgEbay to this app by returning the application Context from
 * YuGiOhWishlist.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.tcgutils.stores.link.TcgEbay;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

/**
 * Ebay link utility class.
 */
public class Ebay extends TcgEbay {

    @Override
    public Context getContext() {
        return YuGiOhWishlist.getAppContext();
    }
}
