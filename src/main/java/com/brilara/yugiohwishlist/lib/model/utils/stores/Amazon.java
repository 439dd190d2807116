/*
 * Hooks the shared Amazon link code in TcgAmazon to this app by returning the application Context
 * from YuGiOhWishlist.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.tcgutils.stores.link.TcgAmazon;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

/**
 * Amazon link utility class.
 */
public class Amazon extends TcgAmazon {

    @Override
    public Context getContext() {
        return YuGiOhWishlist.getAppContext();
    }
}
