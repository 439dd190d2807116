/*
 * Collects store links from the LinkedStore and StoreMode enums and wraps store-specific actions.
 * Link lookups scan a list that is rebuilt on every call. checkOut and setStoreValues hand the
 * work to the given StoreMode constant and log failures from those store calls instead of
 * rethrowing them.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.LinkedStore;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.stream.Collectors;

import java.util.Arrays;
import java.util.List;

public class StoreUtils {

    private static final String TAG = StoreUtils.class.getName();

    private StoreUtils() {
    }

    //method that return list of linked stores
    public static List<SiteLink> getLinkedStores() {
        // One SiteLink per LinkedStore constant, in declaration order, collected into a new list
        // on each call.
        return Arrays.stream(LinkedStore.values()).map(LinkedStore::getLinkedStore).collect(Collectors.toList());
    }

    protected static List<SiteLink> getPricedStores() {
        // StoreMode constants go into the list directly, so StoreMode itself is a SiteLink.
        return Arrays.stream(StoreMode.values()).collect(Collectors.toList());
    }

    public static List<SiteLink> getFreeLinkStores() {
        // A fixed subset of three linked stores, in this order.
        return Arrays.asList(LinkedStore.YUGIOH_DB.getLinkedStore(), LinkedStore.AMAZON.getLinkedStore(), LinkedStore.EBAY.getLinkedStore());
    }

    /**
     * Scans the linked stores in order; the first one whose store code resource id equals the
     * argument supplies the link. Returns "" when none matches.
     */
    public static String getMTGLinkByStoreCodeResourceId(int storeCodeResourceId, WishlistItem tcgWishlistItem) {
        for (SiteLink storeDetail : getLinkedStores()) {
            if (storeCodeResourceId == storeDetail.getStoreCodeResourceId()) {
                return storeDetail.getLink(tcgWishlistItem);
            }
        }

        return "";
    }

    public static void checkOut(Activity activity, List<TCGWishlistItem> wishlist, StoreMode storeMode) {
        try {
            // Tracking runs first; if it throws, the checkout is skipped and only a warning is
            // logged.
            GoogleAnalyticsTCGUtils.trackCheckout(activity, storeMode.getLabel());
            storeMode.checkout(activity, wishlist);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error checkingOut on " + storeMode.name(), e);
        }
    }

    public static void setStoreValues(Context context, TCGWishlistItem tcgWishlistItem, ExpansionSetHolder expansionSetHolder, StoreMode storeMode, CardHolder cardHolder) {
        // The cast happens before the checks below, so a TCGWishlistItem of another subtype throws
        // here before anything is logged.
        WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;

        // A null mode logs a warning, and a mode that is neither displayed nor custom logs at
        // debug level. Both cases return without setting any values.
        if (storeMode == null) {
            LoggerYuGiOhWishlist.warning("Empty storeMode");
            return;
        } else if (!storeMode.isDisplayedOrCustom()) {
            LoggerYuGiOhWishlist.debug("StoreMode not displaying: " + storeMode);
            return;
        }

        try {
            // Any exception from the store's setValues is logged together with the item and not
            // rethrown.
            storeMode.getTcgStoreMode().setValues(tcgWishlistItem, expansionSetHolder, cardHolder);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning(storeMode.getLabel() + " failed", wishlistItem, e);
        }
    }
}
