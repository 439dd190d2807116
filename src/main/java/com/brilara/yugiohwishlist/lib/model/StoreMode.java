/*
 * Wraps each supported store as an enum constant that pairs a fixed currency with one
 * store-specific delegate, created once when the enum class loads. Most interface methods forward
 * straight to that delegate. A few add app-level behaviour: CUSTOM resolves its currency on each
 * call, setValues runs only for stores the user shows, isDisplayed reads a per-store boolean
 * preference, and getStoreTitle turns a label into a display title through two parallel string
 * arrays. Static helpers build fresh lists of the stores used for checkout and for top lists.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.Custom;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.yugiohwishlist.lib.model.utils.stores.MagicMadhouse;
import com.brilara.yugiohwishlist.lib.model.utils.stores.TCGPlayer;

import java.util.Arrays;
import java.util.function.Supplier;

import java.util.ArrayList;
import java.util.List;

public enum StoreMode implements TCGStoreMode {

    TCGP(TCGCurrency.USD, TCGPlayer::new),
    MKM(TCGCurrency.EUR, MagicCardMarket::new),
    MAGICMADHOUSE(TCGCurrency.GBP, MagicMadhouse::new),
    CUSTOM(TCGCurrency.EUR, Custom::new);

    private final TCGCurrency currency;
    private final TCGStoreMode tcgStoreMode;

    /**
     * The supplier is called exactly once per constant, during enum initialisation, so every
     * caller of a constant shares the same delegate instance for the life of the process.
     */
    StoreMode( TCGCurrency currency,  Supplier<TCGStoreMode> tcgStoreModeSupplier) {
        this.currency = currency;
        this.tcgStoreMode = tcgStoreModeSupplier.get();
    }

    /**
     * Linear search in declaration order, so if two delegates reported the same label the earlier
     * constant wins. A null or unmatched label finds nothing and throws a RuntimeException naming
     * the label.
     */
    public static StoreMode getByLabel(String label) {
        return Arrays.stream(StoreMode.values())
                .filter(element -> element.getLabel().equals(label))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Invalid Store: "+label));
    }

    public TCGCurrency getCurrency() {
        // CUSTOM ignores the EUR given in its constructor and asks for the custom currency on
        // every call, so a changed custom currency takes effect without recreating anything.
        if(this.equals(CUSTOM)){
            return TCGCurrency.getCustomCurrency( YuGiOhWishlist.getAppContext() );
        }

        return currency;
    }

    public TCGStoreMode getTcgStoreMode() {
        return tcgStoreMode;
    }

    @Override
    public String getLabel() {
        return tcgStoreMode.getLabel();
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem wishlistItem) {
        return tcgStoreMode.getLinkWithAnalytics( wishlistItem );
    }

    @Override
    public String getLink(TCGWishlistItem wishlistItem) {
        return tcgStoreMode.getLink( wishlistItem );
    }

    @Override
    public void resetValue(TCGWishlistItem wishlistItem, Double defaultValue) {
        tcgStoreMode.resetValue( wishlistItem, defaultValue );
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return tcgStoreMode.getPreferenceKeyShowResId();
    }

    @Override
    public void setValues(TCGWishlistItem wishlistItem, TCGExpansionSetHolder tcgExpansionSetHolder) {
        // Values are filled only for stores currently shown. Any exception from the delegate is
        // logged at debug level and swallowed, so the item keeps whatever values it already had.
        if(isDisplayed()) {
            try {
                tcgStoreMode.setValues(wishlistItem, tcgExpansionSetHolder);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.debug(e);
            }
        }
    }

    @Override
    public int getDetailLogoResourceId() {
        return tcgStoreMode.getDetailLogoResourceId();
    }

    @Override
    public int getDetailLogoDrawableId() {
        return tcgStoreMode.getDetailLogoDrawableId();
    }

    @Override
    public String getStringToMatch() {
        return tcgStoreMode.getStringToMatch();
    }

    @Override
    public int getStoreCodeResourceId() {
        return tcgStoreMode.getStoreCodeResourceId();
    }

    @Override
    public int getLinearLayoutId() {
        return tcgStoreMode.getLinearLayoutId();
    }

    @Override
    public double getPreferredValue(TCGWishlistItem wishlistItem, boolean isSortedByMinPrice) {
        return tcgStoreMode.getPreferredValue( wishlistItem, isSortedByMinPrice );
    }

    @Override
    public void updateActualWishlistView(View rootView, TCGWishlistItem wishlistItem) {
        tcgStoreMode.updateActualWishlistView( rootView, wishlistItem );
    }

    @Override
    public int getSeparatorPortraitResId() {
        return tcgStoreMode.getSeparatorPortraitResId();
    }

    @Override
    public String getStoreTitle() {
        Resources resources = YuGiOhWishlist.getAppContext().getResources();
        String label = this.getLabel();
        // storesValues and storesOptions are read as parallel arrays: the title is the option at
        // the same index as the matching value. For example, a label found at index 1 returns
        // storesOptions[1]. If no value matches, an empty string is returned.
        String[] storeValues = resources.getStringArray(R.array.storesValues);
        for(int i=0; i<storeValues.length; i++){
            if(storeValues[i].equals(label)){
                return (resources.getStringArray(R.array.storesOptions)[i]);
            }
        }
        return "";
    }

    @Override
    public boolean isDisplayed() {
        // Defaults to shown. The preference key comes from the delegate's resource id. If reading
        // it fails, for example because the resource is missing, the warning is logged and the
        // store still counts as shown.
        boolean result = true;
        Context context = YuGiOhWishlist.getAppContext();
        try {
            result = PreferenceUtils.getPreferenceBoolean(
                    context,
                    context.getString(tcgStoreMode.getPreferenceKeyShowResId()),
                    true
            );
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning(e);
        }
        return result;
    }

    @Override
    public boolean isDisplayedOrCustom() {
        // A hidden store still counts here when it is the default store mode.
        return isDisplayed() || YuGiOhWishlistPreferenceUtils.getDefaultStoreMode() == this;
    }

    @Override
    public void checkout(Activity activity, List<TCGWishlistItem> cardsToCheckout) {
        tcgStoreMode.checkout( activity, cardsToCheckout );
    }

    /**
     * Only TCGP supports checkout. A new list is built on each call, so callers may modify it
     * freely.
     */
    public static ArrayList<TCGStoreMode> getCheckOutStores () {
        ArrayList<TCGStoreMode> result = new ArrayList<>();
        result.add( StoreMode.TCGP );
        return result;
    }

    /**
     * Top lists use TCGP and then MKM, in that order, as a fresh list each call.
     */
    public static ArrayList<TCGStoreMode> getTopListStoreModes() {
        ArrayList<TCGStoreMode> result = new ArrayList<>();
        result.add( StoreMode.TCGP );
        result.add( StoreMode.MKM );
        return result;
    }
}
