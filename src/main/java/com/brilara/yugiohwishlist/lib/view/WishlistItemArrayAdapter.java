/*
 * Backs the wishlist list screen by adapting wishlist items into rows, filtering them by a text
 * search plus optional card-attribute and price criteria, and keeping them sorted. Row and header
 * columns are shown or hidden from a set of flags loaded from shared preferences by setShowHolder,
 * which must run before getView, setHeaderView or the filter's visibility call, since those read
 * the shared showHolder. Filtering goes from filter(text, holder) through the platform Filter into
 * performFiltering, which tests each item's name against the text and passes it to filterItem for
 * the detailed criteria. Sorting reorders both the filtered and the full item lists with the
 * current comparator and then notifies the list.
 */
package com.brilara.yugiohwishlist.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.listener.CardDetailListener;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;
import com.brilara.yugiohwishlist.lib.model.utils.ImageUtils;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WishlistItemArrayAdapter extends TCGWishlistItemArrayAdapter {

    /**
     * Per-column visibility flags; stays null until setShowHolder creates it, and is then reused
     * and refreshed in place on later calls.
     */
    private WishlistRowShowHolder showHolder;

    /**
     * The filter is created before sort() so both exist when the list first draws; if the
     * inherited comparator is still null, sort() leaves the order as given.
     */
    public WishlistItemArrayAdapter(TCGMasterFragment fragment, int layoutResourceId, ArrayList<TCGWishlistItem> data) {
        super(fragment, layoutResourceId, data);
        filter = new WishlistItemFilter();
        sort();
    }

    /**
     * Detailed filter criteria chosen by the user; every field holds display text, and a field
     * equal to its localized "any" label counts as unset.
     */
    public static class FilterHolder{
        public String level;
        public String expansionSet;
        public String rarity;
        public String attribute;
        public String language;
        public String condition;
        public String priceCondition;
        public String priceValue;

        /**
         * Returns true only when no criterion would narrow the list: each text field is empty or
         * equals its "any" label, and price is ignored unless both condition and value are set.
         * Level is tested only for null, not for an empty string.
         */
        public boolean isEmpty(){
            Context context = YuGiOhWishlist.getAppContext();
            return (this.level == null || context.getString(R.string.filterAnyLevel).equals(this.level))
                    && (TextUtils.isEmpty(this.expansionSet) || context.getString(R.string.filterAnySet).equals(this.expansionSet))
                    && (TextUtils.isEmpty(this.attribute) || context.getString(R.string.filterAnyAttribute).equals(this.attribute))
                    && (TextUtils.isEmpty(this.rarity) || context.getString(R.string.filterAnyRarity).equals(this.rarity))
                    && (TextUtils.isEmpty(this.language) || context.getString(R.string.languageAny).equals(this.language))
                    && (TextUtils.isEmpty(this.condition) || context.getString(R.string.conditionAnyLabel).equals(this.condition))
                    && (TextUtils.isEmpty(this.priceCondition) || TextUtils.isEmpty(this.priceValue));
        }
    }

    /**
     * Adds attribute, rarity, language, condition, set, level and price criteria to the name
     * search done by the inherited wishlist filter.
     */
    public class WishlistItemFilter extends TCGWishlistItemFilter {

        /**
         * Criteria for the current run; null means the name text alone decides what is shown.
         */
        private FilterHolder filterHolder = null;

        /**
         * Stores the criteria before starting the platform filter, so the background
         * performFiltering call sees them.
         */
        public void filter(String filterContent, FilterHolder filterHolder){
            this.filterHolder = filterHolder;
            this.filter(filterContent);
        }

        /**
         * Drops the criteria but reruns with the fragment's current search text, so a typed name
         * search survives clearing the detailed filter.
         */
        public void clearFilter(){
            this.filterHolder = null;
            this.filter(fragment.getFilterContent());
        }

        public FilterHolder getFilterHolder() {
            return filterHolder;
        }

        /**
         * Passes an item when at least one card record with the same name meets every set
         * criterion; returns false when the data source is unavailable or closed, or when no
         * record matches.
         */
        private boolean filterItem(FilterHolder filterHolder, TCGWishlistItem item){
            if(filterHolder == null)
                return true;
            // When the adapter reports nothing filtered, the stored criteria are dropped for later
            // runs; this call still tests against the holder it was given.
            if(!isFiltered())
                this.filterHolder = null;

            WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(false);
                    if(wishlistCardsDataSource != null && wishlistCardsDataSource.isOpen()) {
                        // One card name can map to several records, for example different sets or
                        // rarities, so each record is tried in turn until one passes.
                        List<TCGCardHolder> cardHolderList = wishlistCardsDataSource.getCardHolderListFromAllCards(item.getCardName());
                        // Read once outside the loop, as the same lowest-price setting applies to
                        // every record tested.
                        boolean isLowestPrices = YuGiOhWishlistPreferenceUtils.isLowestPrices();
                        for (TCGCardHolder tcgCardHolder : cardHolderList) {
                            CardHolder cardHolder = (CardHolder)tcgCardHolder;

                            // Attribute filter
                            if(!activity.getString(R.string.filterAnyAttribute).equals(filterHolder.attribute) &&
                                    !isFilterSatisfied(cardHolder.getAttribute(), filterHolder.attribute, true))
                                continue;
                            // Each check is skipped when the filter value is the "any" label;
                            // otherwise a mismatch moves on to the next record.
                            if(!activity.getString(R.string.filterAnyRarity).equals(filterHolder.rarity) &&
                                    !isFilterSatisfied(cardHolder.getRarity(), filterHolder.rarity, true))
                                continue;
                            // Language and condition come from the wishlist item itself, so they
                            // give the same result for every record in the loop.
                            if(!activity.getString(R.string.languageAny).equals(filterHolder.language) &&
                                    !isFilterSatisfied(((WishlistItem) item).getLanguage().getLanguageCode(), filterHolder.language, true))
                                continue;
                            if(!activity.getString(R.string.conditionAnyLabel).equals(filterHolder.condition) &&
                                    !isFilterSatisfied(((WishlistItem) item).getCondition().getConditionText(), filterHolder.condition, true))
                                continue;
                            if(!activity.getString(R.string.filterAnySet).equals(filterHolder.expansionSet) &&
                                    !isFilterSatisfied(cardHolder.getExpansionSet(), filterHolder.expansionSet, true))
                                continue;
                            // Level uses the local null-aware test: a null filter level passes,
                            // while a card with no level fails.
                            if(!activity.getString(R.string.filterAnyLevel).equals(filterHolder.level) &&
                                    !isFilterSatisfiedNonEmpty(cardHolder.getLevel(), filterHolder.level, true))
                                continue;

                            // Price Filter
                            if(!isPriceFilterSatisfied(item, filterHolder.priceCondition, filterHolder.priceValue, isLowestPrices))
                                continue;

                            // If Passed all tests.
                            return true;
                        }
                    }

            return false;
        }

        /**
         * Compares the item's preferred price against the user's value; either field empty means
         * no price criterion and the item passes.
         */
        private boolean isPriceFilterSatisfied(TCGWishlistItem item, String filterCondition, String filterValueString, boolean isLowestPrices){
            if(TextUtils.isEmpty(filterValueString) || TextUtils.isEmpty(filterCondition))
                return true;

            try {
                // A value that does not parse throws here, and the catch below lets the item pass
                // instead of hiding it.
                double filterValue = Double.valueOf(filterValueString);
                StoreMode storeMode = YuGiOhWishlistPreferenceUtils.getDefaultStoreMode();
                // The store chosen in preferences decides which price is compared, and
                // isLowestPrices picks between its price figures.
                double compareValue = storeMode.getPreferredValue(item, isLowestPrices);
                // Converts the store's price into the user's custom currency so it is compared in
                // the same unit the user typed.
                if(TCGCurrency.isCustomCurrencyNeeded())
                    compareValue = TCGCurrency.getConvertedCurrency(
                            YuGiOhWishlist.getAppContext(),
                            compareValue,
                            storeMode.getCurrency(),
                            TCGCurrency.getCustomCurrency(YuGiOhWishlist.getAppContext())
                    );
                LoggerYuGiOhWishlist.debug("isPriceFilterSatisfied: " + item.getCardName() + ". " + filterValue + " itemValue: " + compareValue);

                // Each symbol in the condition adds a passing case; with value 10, "<=" passes 10
                // and 9.5 but not 12, while ">" passes only prices above 10.
                return (filterCondition.contains("=") && (filterValue == compareValue)) ||
                        (filterCondition.startsWith("<") && (compareValue < filterValue)) ||
                        (filterCondition.startsWith(">") && (compareValue > filterValue));
            } catch(Exception e){
                LoggerYuGiOhWishlist.debug("isPriceFilterSatisfied Error:" + e.getMessage(), e);
            }
            // Reached only after an exception, so a failed price check never filters an item out.
            return true;
        }

        @Override
        protected void refreshFooter(TCGMasterFragment fragment, ListView lvWishList) {
            // Footer updates are delegated to the app's fragment helper.
            FragmentUtils.refreshFooter(fragment, lvWishList);
        }

        @Override
        protected void setFilterVisibility(boolean isTwoPane, View filterLayout) {
            // The filter button's visibility follows the user's show-filter preference loaded into
            // showHolder.
            TCGFragmentUtils.setFilterVisibility(showHolder.showFilter, isTwoPane, filterLayout);
        }

        /**
         * Returns true when there is no filter value, false when the card has no value; otherwise
         * it matches exactly or by substring.
         */
        private boolean isFilterSatisfiedNonEmpty(String value, String filterValue, boolean exactMatch) {
            if (filterValue == null)
                return true;
            if(value == null)
                return false;
            return exactMatch ?
                    value.equals(filterValue) :
                    value.contains(filterValue);

        }

        /**
         * Runs on the platform filter's worker thread; the search text is lowercased with
         * Locale.US so case folding does not depend on the device language.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String filterString = charSequence == null ? "" : charSequence.toString().toLowerCase(Locale.US);
            FilterResults results = new FilterResults();
            // Fast path: with no text and no criteria the whole list is copied as is.
            if (TextUtils.isEmptyTrim(filterString) && filterHolder == null) {
                // The clone is taken under the filter's lock so a concurrent change to the full
                // list is not copied half way.
                synchronized (this) {
                    @SuppressWarnings("unchecked")
                    ArrayList<TCGWishlistItem> list = (ArrayList<TCGWishlistItem>) allItemsArrayList
                            .clone();
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Otherwise the full list is scanned and a new list built, leaving the full list
                // unchanged.
                int countItems = allItemsArrayList.size();
                ArrayList<TCGWishlistItem> newValues = new ArrayList<TCGWishlistItem>();

                for (int i = 0; i < countItems; i++) {
                    TCGWishlistItem value = allItemsArrayList.get(i);
                    // The name test matches the display name or the stored name, or passes when
                    // the text is empty; only then are the detailed criteria checked. For example
                    // "dark" keeps an item whose display name contains "Dark".
                    if (((filterString != null && (value.getDisplayCardName().toLowerCase(Locale.US).contains(filterString)
                            || value.getCardName().toLowerCase(Locale.US).contains(filterString))) || filterString == null || "".equals(filterString)) && filterItem(filterHolder, value)) {
                        newValues.add(value);
                    }
                }

                results.count = newValues.size();
                results.values = newValues;

            }
            return results;
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class WishlistRowHolder {
        ImageView imgIcon;
        TextView cardNameTitle;
        TextView qtyTitle;
        TextView rarityTitle;
        TextView valueTitle;
        CheckBox firstTitle;
        CheckBox alteredTitle;
        CheckBox signedTitle;
        TextView notesTitle;
        TextView expansionTitle;
        TextView languageTitle;
    }

    /**
     * One flag per optional column, plus landscapeMode and showFilter; all are filled from
     * preferences by setShowHolder.
     */
    static class WishlistRowShowHolder{
        boolean valueTitle;
        boolean qtyTitle;
        boolean rarityTitle;
        boolean alteredTitle;
        boolean firstTitle;
        boolean signedTitle;
        boolean notesTitle;
        boolean expansionTitle;
        boolean languageTitle;
        boolean langCodeTitle;
        boolean landscapeMode;
        boolean showFilter;
    }

    /**
     * Reuses a recycled row when given one; otherwise inflates the layout and builds its view
     * cache.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        WishlistRowHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WishlistRowHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.rowImgIcon);
            // The icon is capped at the wishlist card size so large images do not stretch the row.
            holder.imgIcon.setMaxHeight(TCGImageUtils.getPxCardHeightWishlistActivity(activity));
            holder.imgIcon.setMaxWidth(TCGImageUtils.getPxCardWidthWishlistActivity(activity));
            holder.cardNameTitle = (TextView) row.findViewById(R.id.rowCardNameTitle);
            holder.qtyTitle = (TextView) row.findViewById(R.id.rowQtyTitle);
            holder.rarityTitle = (TextView) row.findViewById(R.id.rowRarityTitle);
            holder.valueTitle = (TextView) row.findViewById(R.id.rowValueTitle);
            holder.firstTitle = (CheckBox) row.findViewById(R.id.rowFirstTitle);
            holder.alteredTitle = (CheckBox) row.findViewById(R.id.rowAlteredTitle);
            holder.signedTitle = (CheckBox) row.findViewById(R.id.rowSignedTitle);
            holder.notesTitle = (TextView) row.findViewById(R.id.rowNotesTitle);
            holder.expansionTitle = (TextView) row.findViewById(R.id.rowExpansionTitle);
            holder.languageTitle = (TextView) row.findViewById(R.id.rowLanguageTitle);

            // Stored on the row so the else branch can recover the holder when the view is
            // recycled.
            row.setTag(holder);
        } else {
            holder = (WishlistRowHolder) row.getTag();
        }

        // Items here are cast to the app's WishlistItem, so the list must hold only that type.
        WishlistItem card = (WishlistItem) getItem(position);
        try {
            // Image errors are logged and the row is still filled, so one bad image does not break
            // the list.
            ImageUtils.setWizardsImg(card, holder.imgIcon, TCGImageUtils.ImageType.ListFragment);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error setting Image", e);
        }

        // A new listener is set on each bind, so a recycled row opens the card it now shows.
        holder.imgIcon.setOnClickListener(new CardDetailListener((Activity)getContext(), card));

        // The store preference is read on every bind, so a changed setting takes effect on the
        // next redraw.
        StoreMode storeMode = StoreMode.getByLabel(
                sp.getString(activity.getString(R.string.key_preference_store_to_sort),
                        activity.getString(R.string.default_preference_store_to_sort)));

        Resources res = activity.getResources();
        // Landscape orientation counts as two-pane mode and is passed to showField for most
        // columns.
        boolean isTwoPaneMode = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        holder.cardNameTitle.setText(card.getDisplayCardName());
        // Content is set only for shown columns, but visibility is always set, since a recycled
        // row may carry another state.
        if(showHolder.valueTitle)
            holder.valueTitle.setText(FormatTypeUtils.getValueWithCurrency(card, storeMode));
        TCGImageUtils.setVisibility(holder.valueTitle, showHolder.valueTitle);

        if(showField(isTwoPaneMode, showHolder.alteredTitle))
            holder.alteredTitle.setChecked(card.isAltered());
        TCGImageUtils.setVisibility(holder.alteredTitle, showField(isTwoPaneMode, showHolder.alteredTitle));

        if(showField(isTwoPaneMode, showHolder.expansionTitle))
            holder.expansionTitle.setText(card.getExpansion());
        TCGImageUtils.setVisibility(holder.expansionTitle, showField(isTwoPaneMode, showHolder.expansionTitle));

        if(showField(isTwoPaneMode, showHolder.firstTitle))
            holder.firstTitle.setChecked(card.isFirstEdition());
        TCGImageUtils.setVisibility(holder.firstTitle, showField(isTwoPaneMode, showHolder.firstTitle));

        // Quantity and value use their preference flag alone, without the pane-mode check applied
        // to other columns.
        if(showHolder.qtyTitle)
            holder.qtyTitle.setText(Integer.toString(card.getQty()));
        TCGImageUtils.setVisibility(holder.qtyTitle, showHolder.qtyTitle);

        if(showField(isTwoPaneMode, showHolder.rarityTitle))
            holder.rarityTitle.setText(card.getRarity().getRarityCode());
        TCGImageUtils.setVisibility(holder.rarityTitle, showField(isTwoPaneMode, showHolder.rarityTitle));

        if(showField(isTwoPaneMode, showHolder.signedTitle))
            holder.signedTitle.setChecked(card.isSigned());
        TCGImageUtils.setVisibility(holder.signedTitle, showField(isTwoPaneMode, showHolder.signedTitle));

        if(showField(isTwoPaneMode, showHolder.notesTitle))
            holder.notesTitle.setText(card.getNotes());
        TCGImageUtils.setVisibility(holder.notesTitle, showField(isTwoPaneMode, showHolder.notesTitle));

        // Shows the language as its locale code when the code preference is on, otherwise as its
        // localized name.
        if(showField(isTwoPaneMode, showHolder.languageTitle)){
            if(showHolder.langCodeTitle)
                holder.languageTitle.setText(card.getLanguage().getLocaleCode());
            else
                holder.languageTitle.setText(res.getString(card.getLanguage().getStringId()));
        }
        TCGImageUtils.setVisibility(holder.languageTitle, showField(isTwoPaneMode, showHolder.languageTitle));


        return row;
    }

    @Override
    public void setShowHolder(){
        // Creates the flag holder once and refreshes it in place, so every caller keeps reading
        // the same object.
        showHolder = (showHolder == null) ? new WishlistRowShowHolder() : showHolder;

        Resources res = activity.getResources();
        // Each flag reads its preference key and falls back to the default boolean resource when
        // unset.
        showHolder.qtyTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_qty),
                res.getBoolean(R.bool.default_preference_show_list_qty));
        showHolder.rarityTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_rarity),
                res.getBoolean(R.bool.default_preference_show_list_rarity));
        showHolder.valueTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_value),
                res.getBoolean(R.bool.default_preference_show_list_value));
        showHolder.firstTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_first),
                res.getBoolean(R.bool.default_preference_show_list_first));
        showHolder.alteredTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_altered),
                res.getBoolean(R.bool.default_preference_show_list_altered));
        showHolder.signedTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_signed),
                res.getBoolean(R.bool.default_preference_show_list_signed));
        showHolder.notesTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_notes),
                res.getBoolean(R.bool.default_preference_show_list_notes));
        showHolder.expansionTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_expansion),
                res.getBoolean(R.bool.default_preference_show_list_expansion));
        showHolder.languageTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_language),
                res.getBoolean(R.bool.default_preference_show_list_language));
        showHolder.langCodeTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_language_iso),
                res.getBoolean(R.bool.default_preference_show_list_language_iso));
        showHolder.landscapeMode = sp.getBoolean(res.getString(R.string.key_preference_show_list_landscape),
                res.getBoolean(R.bool.default_preference_show_list_landscape));

        // The filter button flag is read the same way, through the activity instead of the cached
        // Resources.
        showHolder.showFilter = sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
                activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
    }

    @Override
    protected boolean isShowHolderLandscapeMode() {
        // Reads showHolder, so setShowHolder must have run first.
        return showHolder.landscapeMode;
    }

    @Override
    public void setHeaderView(boolean isTwoPaneMode, ListView listView) {
        // Applies the same visibility rules as getView so each header lines up with the row
        // columns below it.
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowValueTitleHeader), showHolder.valueTitle);
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowAlteredTitleHeader), showField(isTwoPaneMode, showHolder.alteredTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowExpansionTitleHeader), showField(isTwoPaneMode, showHolder.expansionTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowFirstTitleHeader), showField(isTwoPaneMode, showHolder.firstTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowQtyTitleHeader), showHolder.qtyTitle);
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowRarityTitleHeader), showField(isTwoPaneMode, showHolder.rarityTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowSignedTitleHeader), showField(isTwoPaneMode, showHolder.signedTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowNotesTitleHeader), showField(isTwoPaneMode, showHolder.notesTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowLanguageTitleHeader), showField(isTwoPaneMode, showHolder.languageTitle));
    }

    @Override
    public Filter getFilter() {
        // Creates the filter lazily in case the field was cleared after construction.
        if (filter == null)
            filter = new WishlistItemFilter();
        return filter;
    }

    @Override
    public void sort(Comparator comparator) {
        if (comparator != null) {
            if (comparator instanceof WishlistComparator) {
                mComparator = (WishlistComparator) comparator;
            }
            // Both lists are sorted so the order holds after the filter is cleared or rerun.
            Collections.sort(filterArrayList, comparator);
            Collections.sort(allItemsArrayList, comparator);
            this.notifyDataSetChanged();
            super.sort(comparator);
        }
    }

    @Override
    protected void onTwoPaneItemSelected(Activity activity, long id, String cardName, String set,
                                         long langId) {
        // Passes -1 as the last argument in place of langId.
        ActivityUtils.onTwoPaneItemSelected(activity, id, cardName, set, -1);
    }

    @Override
    public void sort() {
        try {
            sort(mComparator);
        } catch (Exception e) {
            if (mComparator != null) {
                UtilsLogger.error(TAG, "Error sorting for comparator " + mComparator.getClass().getName(), e);
            } else {
                UtilsLogger.error(TAG, "Error sorting for null comparator", e);
            }
        }
    }

    @Override
    protected void clearFilter(){
        ((WishlistItemFilter)filter).clearFilter();
    }

    @Override
    public boolean isFiltered() {
        FilterHolder filterHolder = ((WishlistItemFilter)filter).getFilterHolder();
        String filterText = fragment.getFilterContent();
        return (filterHolder != null && !filterHolder.isEmpty()) || (filterText != null && filterText.length() > 0);
    }

}
