package com.brilara.tcgutils.utils.interfaces;

import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ListView;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.interfaces.BitmapCache;

import java.util.List;

/**
 * The list fragment of a wishlist.
 */
public interface TCGMasterFragment extends TCGMasterDetailFragment {

	/**
	 * Callbacks that do nothing, used while the fragment is not attached.
	 */
	Callbacks sDummyCallbacks = (id, cardName, expansionSet) -> {
	};

	/**
	 * @return the callbacks of the host activity
	 */
	Callbacks getCallbacks();

	/**
	 * Sets the callbacks told of item selections.
	 */
	void setCallbacks(Callbacks callbacks);

	/**
	 * @return the list adapter, null before the list is initialised
	 */
	TCGWishlistItemArrayAdapter getWishlistItemArrayAdapter();

	/**
	 * Sets the list adapter.
	 */
	void setAdapter(TCGWishlistItemArrayAdapter adapter);

	/**
	 * @return the list view (ListFragment.getListView)
	 */
	ListView getListView();

	/**
	 * @return the layout resource of the fragment
	 */
	int getFragmentLayout();

	/**
	 * Creates the thumbnail memory cache.
	 */
	void initCache();

	/**
	 * @return the thumbnail memory cache, or null
	 */
	BitmapCache getMemoryCache();

	/**
	 * @return the watcher of the search box
	 */
	TextWatcher getTextWatcher();

	/**
	 * @return true once the list has been initialised
	 */
	boolean isInitPerformed();

	/**
	 * Sets whether the list has been initialised.
	 */
	void setInitPerformed(boolean initPerformed);

	/**
	 * @return the activated list position
	 */
	int getActivatedPosition();

	/**
	 * Sets the activated list position.
	 */
	void setActivatedPosition(int activatedPosition);

	/**
	 * Activates the list row at the given position.
	 */
	void setActivatedPositionList(int position);

	/**
	 * @return the list position of the item with this id
	 */
	int getPositionFromId(long id);

	/**
	 * @return the text of the search box
	 */
	String getFilterContent();

	/**
	 * Shows the filter button per the preference and its filtered state.
	 */
	void setFilterVisibility(boolean showFilterButton, boolean isFiltered);

	/**
	 * Reloads the item with this id from the database.
	 */
	void refreshItem(long id);

	/**
	 * Refreshes the prices of the list's cards.
	 */
	void refreshCards();

	/**
	 * Shares the list.
	 */
	void shareWishlist();

	/**
	 * Shows the add card dialog.
	 */
	void showAddCardDialog();

	/**
	 * Shows the remove all cards dialog.
	 */
	void showRemoveAllDialog();

	/**
	 * Sorts the list with the comparator chosen by the menu item.
	 */
	void sortMenuItem(WishlistComparator comparator, MenuItem menuItem);

	/**
	 * Moves the items to another wishlist.
	 */
	void moveCardItemAction(List<TCGWishlistItem> items, WishlistRow wishlistRow);

	/**
	 * Copies the items to another wishlist.
	 */
	void copyCardItemAction(List<TCGWishlistItem> items, WishlistRow wishlistRow);
}
