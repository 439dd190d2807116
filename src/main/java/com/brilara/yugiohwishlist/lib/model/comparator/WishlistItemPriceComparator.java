/*
 * Sorts wishlist items by price at the store chosen in the "store to sort" preference. getInstance
 * creates a shared singleton bound to the application context and re-reads that preference on
 * every call, so the sort follows the current setting. Each comparison asks the store for its
 * preferred value, using the lowest-prices preference, and compares the two values as Doubles. The
 * class also supplies the up and down sort icons.
 */
package com.brilara.yugiohwishlist.lib.model.comparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

public class WishlistItemPriceComparator extends WishlistComparator {

    private static WishlistItemPriceComparator instance;

    private Context context;
    private StoreMode storeMode;

    public static synchronized WishlistItemPriceComparator getInstance () {
        if (instance == null) {
            instance = new WishlistItemPriceComparator(YuGiOhWishlist.getAppContext());
        }
        // Runs on every call, not only the first, so the current instance always reflects the
        // current preference.
        instance.initStoreMode();
        return instance;
    }

    private WishlistItemPriceComparator (Context context) {
        super.compareSense = true;
        this.context = context;
    }

    @Override
    public int getImageIdUp() {
        return R.drawable.ic_action_sort_by_price_up;
    }

    @Override
    public int getImageIdDown() {
        return R.drawable.ic_action_sort_by_price_down;
    }

    @SuppressWarnings("unused")
    public void setStoreMode(StoreMode storeMode) {
        this.storeMode = storeMode;
    }

    public void initStoreMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storeLabel = sharedPreferences.getString(context.getString(R.string.key_preference_store_to_sort),
                context.getString(R.string.default_preference_store_to_sort));

        // A stored label that matches no StoreMode makes getByLabel throw, and that exception
        // propagates out of getInstance.
        storeMode = StoreMode.getByLabel(storeLabel);
    }

    @Override
    protected int compareItems(TCGWishlistItem o1, TCGWishlistItem o2) {
        // Starts at 1, so if price lookup fails the first item is treated as the greater one.
        int value = 1;

        // Only WishlistItem instances are priced. A non-WishlistItem o1 sorts first, and a
        // non-WishlistItem o2 sorts after o1.
        if(!( o1 instanceof WishlistItem )){
            return -1;
        }

        if(!( o2 instanceof WishlistItem )){
            return 1;
        }

        try {
            // Read on each comparison, so a change to the preference applies from the next
            // comparison.
            boolean lowestPrices = YuGiOhWishlistPreferenceUtils.isLowestPrices();
            Double price1 = storeMode.getPreferredValue(o1, lowestPrices);
            Double price2 = storeMode.getPreferredValue(o2, lowestPrices);
            // The primitive doubles are boxed, so Double.compareTo applies: 1.5 against 2.0 gives
            // -1, NaN sorts above every number, and -0.0 sorts below 0.0.
            value = price1.compareTo(price2);

        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error comparing prices: " + e.getMessage(), e);
        }
        return value;
    }

    @Override
    protected String getGATag() {
        return "sort_price";
    }
}
