/*
 * Records the user's settings when the preferences screen opens, then on back press compares them
 * with what is stored now and returns flags telling the calling screen what to refresh. When
 * CompatibilityUtils.isFragmentAvailable() is false, the five preference XML files are inflated
 * straight into this activity; otherwise headers are loaded and isValidFragment admits
 * YuGiOhWishlistPreferenceFragment. The snapshot fields are filled once in onCreate and only read
 * afterwards by the is...Needed checks. Every lifecycle callback also notifies TCGActivityUtils.
 */
package com.brilara.yugiohwishlist.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.yugiohwishlist.lib.model.StoreMode;

import java.util.List;

public class YuGiOhWishlistPreferenceActivity extends PreferenceActivity {

    /**
     * Default shared preferences that every getter below reads; the boolean and string fields
     * after it hold the values seen in onCreate, so they act as the "before" side of each
     * comparison.
     */
    private SharedPreferences sp;
    private boolean loadImages;
    private boolean showLocalizedName;
    private boolean showListAltered;
    private boolean showListExpansion;
    private boolean showListFirst;
    private boolean showListQty;
    private boolean showListRarity;
    private boolean showListSigned;
    private boolean showListValue;
    private boolean showListTotalValue;
    private boolean isExactSearch;
    private boolean convertCurrency;
    private boolean consentInfo;
    private String customCurrency;
    private StoreMode store;
    private Resources res;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without fragment support, each preference screen is added to this activity directly
        // instead of going through the headers from onBuildHeaders.
        if(!CompatibilityUtils.isFragmentAvailable()){
            addPreferencesFromResource(R.xml.preferences_general);
            addPreferencesFromResource(R.xml.preferences_sort);
            addPreferencesFromResource(R.xml.preferences_store);
            addPreferencesFromResource(R.xml.preferences_list);
            addPreferencesFromResource(R.xml.preferences_share);
        }
        // res and sp must be set before the snapshot calls below, because the getters read both
        // and would throw NullPointerException if either were still null.
        res = getResources();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        customCurrency = getCustomCurrency();
        store = getSelectedStoreMode();
        loadImages = getLoadImagePreferences();
        showLocalizedName = getShowLocalizedName();
        showListAltered = getShowListAltered();
        showListExpansion = getShowListExpansion();
        showListFirst = getShowListFirst();
        showListQty = getShowListQty();
        showListRarity = getShowListRarity();
        showListSigned = getShowListSigned();
        showListValue = getShowListValue();
        showListTotalValue = getShowListTotalValue();
        isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(this);
        convertCurrency = getConvertCurrency();
        consentInfo = TCGWishlistPreferenceUtils.isConsentInfoChecked(this);
        // findPreference returns null when the key is not in this activity's own hierarchy, for
        // example when the screens live in a fragment, so the null check is required; if the key
        // is found, the total-value option is disabled in free mode.
        Preference p = findPreference(getString(R.string.key_preference_show_total_value));
        if(p!=null){
            p.setEnabled(!YuGiOhWishlist.isFreeMode());
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preferences_headers, target);
    }
    
    @Override
    public void onBackPressed() {
        // Each extra is a fresh comparison between stored values and the onCreate snapshot.
        Intent intent = new Intent();
        intent.putExtra("IMAGE_DELETION_NEEDED", isImageDeletionNeeded());
        intent.putExtra("EXTRA_CHANGE_CURRENCY_NEEDED", isConvertCurrencyChangeNeeded());
        intent.putExtra("CHANGE_VIEW_NEEDED", isChangeViewNeeded());
        intent.putExtra("EXTRA_CHANGE_FOOTER", isFooterChangeNeeded());
        intent.putExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", isAutocompleteChangeNeeded());
        intent.putExtra("EXTRA_CHANGE_CONSENT_INFO", isConsentInfoChangeNeeded());
        // The result must be set before super.onBackPressed(), which finishes the activity; a
        // result set after finishing would not reach the caller. The caller receives result code
        // 23.
        setResult(23, intent);
        super.onBackPressed();
    }
    
    @Override
    protected void onStart() {
        // onStart, onStop and onDestroy notify the helper before calling super, while onPause and
        // onResume call super first.
        TCGActivityUtils.onStartActivity(this);
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        TCGActivityUtils.onDestroyActivity(this);
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        TCGActivityUtils.onStopActivity(this);
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        TCGActivityUtils.onPauseActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        TCGActivityUtils.onResumeActivity(this);
    }
    
    private boolean isConvertCurrencyChangeNeeded(){
        // True if the convert flag, the custom currency string or the store changed. Example:
        // convertCurrency false, the store switched from another mode to CUSTOM, gives store !=
        // getSelectedStoreMode(), so true.
        return convertCurrency!=getConvertCurrency() || !getCustomCurrency().equals(customCurrency) || store!=getSelectedStoreMode();
    }

    private boolean isFooterChangeNeeded(){
        // A currency or store change always refreshes the footer as well, even when the
        // total-value setting is unchanged.
        return isConvertCurrencyChangeNeeded() || showListTotalValue!=getShowListTotalValue();
    }

    private boolean isAutocompleteChangeNeeded(){
        return isExactSearch!=TCGWishlistPreferenceUtils.isExactSearch(this);
    }

    private boolean isConsentInfoChangeNeeded(){
        return consentInfo!=TCGWishlistPreferenceUtils.isConsentInfoChecked(this);
    }

    /**
     * The store is read once into newStore so that the comparison and the final clause use the
     * same value.
     */
    private boolean isChangeViewNeeded(){
        StoreMode newStore = getSelectedStoreMode();
        // Any single display toggle is enough. Example: only the quantity column switched on gives
        // showListQty false versus true, so the result is true. A change in image loading also
        // counts here through isImageDeletionNeeded.
        return isImageDeletionNeeded() || store!=newStore || showLocalizedName!=getShowLocalizedName() || 
                showListAltered!=getShowListAltered() || showListExpansion!=getShowListExpansion() || 
                showListFirst!=getShowListFirst() || showListQty!=getShowListQty() || showListRarity!=getShowListRarity() || 
                showListSigned!=getShowListSigned() ||  showListValue!=getShowListValue() || convertCurrency!=getConvertCurrency() || isConvertCurrencyChangeNeeded()
                || ((getConvertCurrency() || newStore==StoreMode.CUSTOM) && !getCustomCurrency().equals(customCurrency));
    }

    private boolean isImageDeletionNeeded(){
        // Compares the image-loading setting with its onCreate value; the result drives both
        // IMAGE_DELETION_NEEDED and the view refresh.
        return loadImages!=getLoadImagePreferences();
    }

    private String getCustomCurrency() {
        // If the key was never saved, the default string resource is returned, so a missing entry
        // matches an unchanged default.
        return sp.getString(getString(R.string.key_preference_custom_currency), getString(R.string.default_preference_custom_currency));
    }

    private StoreMode getSelectedStoreMode(){
        // The stored value is a label, turned into a StoreMode by StoreMode.getByLabel; the
        // default label resource is used when the key is absent.
        return StoreMode.getByLabel(sp.getString(getString(R.string.key_preference_store_to_sort), getString(R.string.default_preference_store_to_sort)));
    }

    private boolean getLoadImagePreferences(){
        // Boolean defaults come from R.bool resources through res, which is why res must already
        // be set.
        return sp.getBoolean(getString(R.string.key_preference_card_load_images), res.getBoolean(R.bool.default_preference_card_load_images));
    }

    private boolean getShowLocalizedName(){
        return sp.getBoolean(getString(R.string.key_preference_show_localized_name), res.getBoolean(R.bool.default_preference_show_localized_name));
    }

    private boolean getShowListAltered(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_altered), res.getBoolean(R.bool.default_preference_show_list_altered));
    }

    private boolean getShowListExpansion(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_expansion), res.getBoolean(R.bool.default_preference_show_list_expansion));
    }

    private boolean getShowListFirst(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_first), res.getBoolean(R.bool.default_preference_show_list_first));
    }

    private boolean getShowListQty(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_qty), res.getBoolean(R.bool.default_preference_show_list_qty));
    }

    private boolean getShowListRarity(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_rarity), res.getBoolean(R.bool.default_preference_show_list_rarity));
    }

    private boolean getShowListSigned(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_signed), res.getBoolean(R.bool.default_preference_show_list_signed));
    }

    private boolean getShowListValue(){
        return sp.getBoolean(getString(R.string.key_preference_show_list_value), res.getBoolean(R.bool.default_preference_show_list_value));
    }

    private boolean getConvertCurrency(){
        return sp.getBoolean(getString(R.string.key_preference_convert_all_to_custom_currency), res.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
    }

    private boolean getShowListTotalValue(){
        // Read through TCGWishlistPreferenceUtils rather than sp, unlike the other list flags.
        return TCGWishlistPreferenceUtils.isTotalValueFooter(this);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Accepts the app's own preference fragment by class name and otherwise falls back to the
        // superclass check.
        return YuGiOhWishlistPreferenceFragment.class.getName().equals(fragmentName) || super.isValidFragment(fragmentName);
    }
}
