package com.brilara.tcgutils.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of a wishlist: keeps every item of the list and the items that pass the current
 * filter, which are the ones shown.
 */
public abstract class TCGWishlistItemArrayAdapter extends ArrayAdapter<TCGWishlistItem> {

	protected static final String TAG = TCGWishlistItemArrayAdapter.class.getName();

	protected TCGMasterFragment fragment;
	protected Activity activity;
	protected int layoutResourceId;
	protected SharedPreferences sp;
	/**
	 * The last sort, re-applied by sort(); null leaves the order as it is.
	 */
	protected WishlistComparator mComparator;
	/**
	 * The shown items. It is the adapter's own list, so getCount and getItem follow the filter.
	 */
	protected ArrayList<TCGWishlistItem> filterArrayList;
	/**
	 * Every item of the list, filtered or not.
	 */
	protected ArrayList<TCGWishlistItem> allItemsArrayList;
	protected Filter filter;

	/**
	 * Creates the adapter for the fragment's list with all the given items shown.
	 */
	public TCGWishlistItemArrayAdapter(TCGMasterFragment fragment, int layoutResourceId, ArrayList<TCGWishlistItem> data) {
		this(fragment, layoutResourceId, data, new ArrayList<TCGWishlistItem>(data));
	}

	private TCGWishlistItemArrayAdapter(TCGMasterFragment fragment, int layoutResourceId, ArrayList<TCGWishlistItem> data,
			ArrayList<TCGWishlistItem> shownItems) {
		super(fragment.getActivity(), layoutResourceId, shownItems);
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.layoutResourceId = layoutResourceId;
		this.sp = PreferenceManager.getDefaultSharedPreferences(activity);
		this.filterArrayList = shownItems;
		this.allItemsArrayList = new ArrayList<TCGWishlistItem>(data);
		setShowHolder();
	}

	/**
	 * Reads the column preferences.
	 */
	public abstract void setShowHolder();

	/**
	 * @return true when the optional columns are shown only in landscape
	 */
	protected abstract boolean isShowHolderLandscapeMode();

	/**
	 * Shows the header columns that the rows show.
	 */
	public abstract void setHeaderView(boolean isTwoPaneMode, ListView listView);

	/**
	 * Shows the selected item in the detail pane.
	 */
	protected abstract void onTwoPaneItemSelected(Activity activity, long id, String cardName, String set, long langId);

	/**
	 * Re-applies the last sort.
	 */
	public abstract void sort();

	/**
	 * Drops the filter criteria.
	 */
	protected abstract void clearFilter();

	/**
	 * @return true when the shown items are filtered
	 */
	public abstract boolean isFiltered();

	/**
	 * An optional column is shown when its preference is on, and, when the landscape-only
	 * preference is on, only in landscape (two-pane) mode.
	 */
	protected boolean showField(boolean isTwoPaneMode, boolean columnFlag) {
		return columnFlag && (isTwoPaneMode || !isShowHolderLandscapeMode());
	}

	/**
	 * @return a copy of the shown items
	 */
	public ArrayList<TCGWishlistItem> getFilteredItems() {
		return new ArrayList<TCGWishlistItem>(filterArrayList);
	}

	/**
	 * Adds the item to the list and shows it.
	 */
	@Override
	public void add(TCGWishlistItem item) {
		allItemsArrayList.add(item);
		super.add(item);
	}

	/**
	 * Removes the item from the list.
	 */
	@Override
	public void remove(TCGWishlistItem item) {
		allItemsArrayList.remove(item);
		super.remove(item);
	}

	/**
	 * Removes every item.
	 */
	@Override
	public void clear() {
		allItemsArrayList.clear();
		super.clear();
	}

	/**
	 * Drops the filter when the list view goes away; the subclass's getFilter builds a new one
	 * when needed.
	 */
	public void onDestroy() {
		filter = null;
	}

	/**
	 * Base of the subclass's filter: the subclass chooses the items (performFiltering), this shows
	 * them and updates the footer and the filter button.
	 */
	public abstract class TCGWishlistItemFilter extends Filter {

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			filterArrayList.clear();
			if (results != null && results.values != null) {
				filterArrayList.addAll((List<TCGWishlistItem>) results.values);
			}
			notifyDataSetChanged();
			// The footer and the filter button follow the shown items once the list has its view.
			if (fragment.getView() != null) {
				refreshFooter(fragment, fragment.getListView());
				setFilterVisibility(isFiltered(), fragment.getView());
			}
		}

		/**
		 * Redraws the list footer after filtering.
		 */
		protected abstract void refreshFooter(TCGMasterFragment fragment, ListView lvWishList);

		/**
		 * Shows the filtered state on the filter button.
		 */
		protected abstract void setFilterVisibility(boolean isFiltered, View filterLayout);

		/**
		 * An empty filter value, or a missing value, passes; otherwise the value must equal (exact)
		 * or contain the filter value.
		 */
		protected boolean isFilterSatisfied(String value, String filterValue, boolean exactMatch) {
			if (filterValue == null || filterValue.length() == 0 || value == null) {
				return true;
			}
			return exactMatch ? value.equals(filterValue) : value.contains(filterValue);
		}
	}
}
