/*
 * Shows the cards of one list as a framework ListFragment, with a search box that filters them
 * while the user types. Lifecycle callbacks, clicks and menu actions go to FragmentUtils and
 * TCGFragmentUtils with the fragment as argument. The fragment keeps the state those helpers share
 * through its getters and setters: the adapter, the thumbnail cache, the host callbacks, the
 * refresh task, the init flag and the activated row. The activity finds the fragment by
 * FRAGMENT_TAG and puts thumbnails into its BitmapMemoryCache. After a new database is built,
 * onCreateDBFinished loads the list again.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.List;

/**
 * List of the cards of a wishlist (or of a search), with the search bar; lifecycle and actions go
 * to FragmentUtils.
 */
public class WishlistFragmentListMaster
		extends ListFragment
		implements TCGMasterFragment {

	/**
	 * Tag of the list fragment in its activity
	 */
	public static final String FRAGMENT_TAG = "MasterFragment";

	/**
	 * Starts at sDummyCallbacks instead of null; setCallbacks puts the host's callbacks in its
	 * place.
	 */
	private Callbacks callbacks = sDummyCallbacks;
	private TCGWishlistItemArrayAdapter adapter;
	/**
	 * Null until initCache runs; getMemoryCache hands it out as it is.
	 */
	private BitmapMemoryCache memoryCache;
	private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;
	/**
	 * Read and set by the helpers; set back to false when loading after a database creation fails.
	 */
	private boolean initPerformed = false;
	/**
	 * INVALID_POSITION (-1) means that no row is activated.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	/**
	 * Filters the list as the user types in the search box.
	 */
	private final TextWatcher textWatcher = TCGFragmentUtils.createSearchTextWatcher(this);

	/**
	 * @return the list fragment of the activity, or null when it shows none
	 */
	public static TCGMasterFragment findMasterFragment(Activity activity) {
		// Null when nothing is under the tag; the cast throws if a fragment of another type holds
		// the tag.
		return (TCGMasterFragment) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		// super runs first, so the fragment is already attached when the helper receives the
		// activity.
		super.onAttach(activity);
		FragmentUtils.onAttach(this, activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return FragmentUtils.masterOnCreateView(inflater, container, savedInstanceState, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super, when the host activity has finished its own creation.
		FragmentUtils.masterOnActivityCreated(this, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		FragmentUtils.masterOnStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentUtils.masterOnResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FragmentUtils.masterOnSaveInstanceState(this, outState);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// super handles the click first; the helper then gets the clicked position and row id.
		FragmentUtils.masterOnListItemClick(listView, view, position, id, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getListView throws IllegalStateException while the content view is not created yet.
		FragmentUtils.masterOnConfigurationChanged(this, getListView());
	}

	@Override
	public void onDestroyView() {
		// The helper runs before super, while the fragment's view still exists.
		FragmentUtils.fragmentOnDestroyView(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The helper runs after super, once the fragment is detached.
		FragmentUtils.masterOnDetach(this);
	}

	@Override
	public void onCreateDBFinished() {
		// The list waited for the new database: it is loaded now.
		try {
			FragmentUtils.initMaster(this);
		} catch (Exception e) {
			// The error is logged and not thrown; the flag stays false, so the list is not taken
			// as loaded.
			setInitPerformed(false);
			LoggerYuGiOhWishlist.warning("Error initializing the list after the database creation", e);
		}
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.wishlist_fragment_master;
	}

	@Override
	public void initCache() {
		// Each call makes a new, empty cache and drops the old thumbnails. The size is in bytes:
		// with 4,194,304 bytes the cache holds sixteen 256 x 256 ARGB_8888 thumbnails of 262,144
		// bytes each.
		memoryCache = new BitmapMemoryCache(FragmentUtils.getCacheSize(this));
	}

	@Override
	public BitmapCache getMemoryCache() {
		return memoryCache;
	}

	@Override
	public TextWatcher getTextWatcher() {
		return textWatcher;
	}

	@Override
	public Callbacks getCallbacks() {
		return callbacks;
	}

	@Override
	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public TCGWishlistItemArrayAdapter getWishlistItemArrayAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(TCGWishlistItemArrayAdapter adapter) {
		// The sort below throws on a null adapter and reads the saved choice through getActivity,
		// so this runs while the fragment is attached.
		this.adapter = adapter;
		// The list comes in the sort the user picked last.
		adapter.sort(WishlistComparator.getSelected(getActivity()));
	}

	@Override
	public boolean isInitPerformed() {
		return initPerformed;
	}

	@Override
	public void setInitPerformed(boolean initPerformed) {
		this.initPerformed = initPerformed;
	}

	@Override
	public int getActivatedPosition() {
		return activatedPosition;
	}

	@Override
	public void setActivatedPosition(int activatedPosition) {
		this.activatedPosition = activatedPosition;
	}

	@Override
	public void setActivatedPositionList(int position) {
		// Needs the list view, which getListView only gives after the content view is created.
		FragmentUtils.setActivatedPositionList(getListView(), this, position);
	}

	@Override
	public int getPositionFromId(long id) {
		// Maps a row id to its position in the list currently shown.
		return TCGFragmentUtils.getPositionFromId(id, this);
	}

	@Override
	public String getFilterContent() {
		return FragmentUtils.getFilterContent(this);
	}

	@Override
	public void setFilterVisibility(boolean showFilterButton, boolean isFiltered) {
		// Works on getView(), so it has an effect only while the view exists.
		TCGFragmentUtils.setFilterVisibility(showFilterButton, isFiltered, getView());
	}

	@Override
	public void refreshItem(long id) {
		FragmentUtils.refreshItemFromDataSource(id, this);
	}

	@Override
	public void refreshCards() {
		FragmentUtils.refreshCards(this);
	}

	@Override
	public void shareWishlist() {
		FragmentUtils.shareWishlist(this);
	}

	@Override
	public void showAddCardDialog() {
		FragmentUtils.showAddCardDialog(this);
	}

	@Override
	public void showRemoveAllDialog() {
		FragmentUtils.showRemoveAllDialog(this);
	}

	@Override
	public void sortMenuItem(WishlistComparator comparator, MenuItem menuItem) {
		TCGFragmentUtils.sortMenuItem(this, comparator, menuItem);
	}

	@Override
	public void moveCardItemAction(List<TCGWishlistItem> items, WishlistRow wishlistRow) {
		FragmentUtils.moveCardItemAction(items, this, wishlistRow);
		// The moved cards leave this list: its totals change.
		FragmentUtils.refreshFooter(this, getListView());
	}

	@Override
	public void copyCardItemAction(List<TCGWishlistItem> items, WishlistRow wishlistRow) {
		// Unlike the move, the copy is not followed by a footer refresh.
		FragmentUtils.copyCardItemAction(items, this, wishlistRow);
	}

	@Override
	public List<TCGWishlistItem> getItems() {
		return FragmentUtils.getItems(this);
	}

	@Override
	public TCGMasterDetailActivity getMasterDetailActivity() {
		// The cast fails if the host activity does not implement TCGMasterDetailActivity.
		return (TCGMasterDetailActivity) getActivity();
	}

	@Override
	public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
		return refreshActivity;
	}

	@Override
	public void setRefreshActivity(AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
		this.refreshActivity = refreshActivity;
	}

	@Override
	public void cancelRefreshActivity() {
		FragmentUtils.cancelRefreshActivity(this);
	}

	/**
	 * Memory cache of the list thumbnails by image path, sized in bytes; the master activity adds
	 * to it and the list reads it.
	 */
	public static class BitmapMemoryCache extends LruCache<String, Bitmap> implements BitmapCache {

		/**
		 * @param maxSize the size of the cache in bytes
		 */
		public BitmapMemoryCache(int maxSize) {
			// LruCache checks the total of sizeOf over all entries against this limit and evicts
			// the least recently used entries until the total fits.
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts the bytes of the bitmap's pixels, so the limit bounds memory rather than the
			// number of thumbnails.
			return bitmap.getByteCount();
		}
	}
}
