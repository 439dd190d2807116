package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

/**
 * A fragment of the master/detail screens, list or detail.
 */
public interface TCGMasterDetailFragment {

	/**
	 * @return the host activity (Fragment.getActivity)
	 */
	Activity getActivity();

	/**
	 * @return the root view (Fragment.getView)
	 */
	View getView();

	/**
	 * @return the arguments (Fragment.getArguments)
	 */
	Bundle getArguments();

	/**
	 * @return the host activity as a master/detail activity
	 */
	TCGMasterDetailActivity getMasterDetailActivity();

	/**
	 * @return the running price refresh, or null
	 */
	AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity();

	/**
	 * Remembers the running price refresh (null when none).
	 */
	void setRefreshActivity(AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity);

	/**
	 * Cancels the running price refresh.
	 */
	void cancelRefreshActivity();

	/**
	 * @return the items shown by the fragment
	 */
	List<TCGWishlistItem> getItems();

	/**
	 * Called when the card database has been created.
	 */
	void onCreateDBFinished();
}
