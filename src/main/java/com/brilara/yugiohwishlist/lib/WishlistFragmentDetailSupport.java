/*
 * Shows one card on the master-detail screens as an AndroidX fragment; each callback and action
 * goes to the same FragmentUtils calls as in the framework version. The fields carry the state the
 * helpers share through the getters and setters: item, card, the opening ids or name, the added
 * flag and the refresh task. A load is keyed by one of three things: an item id, a card holder id,
 * or a name with its set. The keys not in use are passed as -1 or null.
 */
package com.brilara.yugiohwishlist.lib;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;

import java.util.List;

/**
 * AndroidX twin of WishlistFragmentDetail, for hosts without framework fragments.
 */
public class WishlistFragmentDetailSupport
		extends Fragment
		implements TCGDetailFragment {

	/**
	 * Both stay null until a load fills them in through setItem and setCardHolder or
	 * getCard(List).
	 */
	private TCGWishlistItem item;
	private TCGCardHolder cardHolder;
	/**
	 * -1 means not given; for example, opening by name leaves both ids at -1 and calls
	 * initDetailFromData(-1, this, -1, name, set).
	 */
	private long itemId = -1;
	private long cardHolderId = -1;
	private String cardName;
	private boolean hasBeenAdded = false;
	/**
	 * Held so that cancelRefreshActivity can stop it later.
	 */
	private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentUtils.detailOnCreate(this, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return FragmentUtils.detailOnCreateView(inflater, container, savedInstanceState, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentUtils.initDetail(this, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Called before super.onDestroy; the host must implement TCGMasterDetailActivity or the
		// cast throws.
		FragmentUtils.detailOnDestroy(this, getMasterDetailActivity().getRefreshMenuItem());
		super.onDestroy();
	}

	@Override
	public void onCreateDBFinished() {
		FragmentUtils.detailOnStart(this);
	}

	@Override
	public ImageView getImageView() {
		return FragmentUtils.getImageView(this);
	}

	@Override
	public TCGWishlistItem getItem() {
		return item;
	}

	@Override
	public void setItem(TCGWishlistItem item) {
		this.item = item;
	}

	@Override
	public TCGCardHolder getCard() {
		return cardHolder;
	}

	@Override
	public TCGCardHolder getCard(List<TCGCardHolder> cards) {
		// Uses the item held when called and caches the match, which later getCard() calls return.
		cardHolder = TCGFragmentUtils.getCardOfItemSet(cards, item);
		return cardHolder;
	}

	@Override
	public void setCardHolder(TCGCardHolder cardHolder) {
		this.cardHolder = cardHolder;
	}

	@Override
	public long getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	@Override
	public void setCardId(long itemId) {
		// The field is set before the load, so getItemId already gives the new id to the helper.
		setItemId(itemId);
		FragmentUtils.initDetailFromData(itemId, this, -1, null, null);
	}

	@Override
	public long getCardHolderId() {
		return cardHolderId;
	}

	@Override
	public void setCardHolderId(long cardHolderId, boolean reload) {
		this.cardHolderId = cardHolderId;
		// Without reload the id is only kept.
		if (reload) {
			FragmentUtils.initDetailFromData(-1, this, cardHolderId, null, null);
		}
	}

	@Override
	public String getCardName() {
		return cardName;
	}

	@Override
	public void setCardName(String cardName, String expansionSet, boolean reload) {
		// The expansion set is used only for the reload and is not kept.
		this.cardName = cardName;
		if (reload) {
			FragmentUtils.initDetailFromData(-1, this, -1, cardName, expansionSet);
		}
	}

	@Override
	public void initLocalizedName() {
		// Has no view to fill before onCreateView or after the view is gone.
		TCGFragmentUtils.initLocalizedName(getView(), item);
	}

	@Override
	public void updateActualWishlistViewAllStores() {
		FragmentUtils.actualWishlistViewAllStores(getView(), getItem(), this);
	}

	@Override
	public void updateActualWishlistItemDataSource() {
		FragmentUtils.updateActualWishlistItemDataSource(this);
	}

	@Override
	public void setHasBeenAdded(boolean hasBeenAdded) {
		this.hasBeenAdded = hasBeenAdded;
	}

	@Override
	public boolean isHasBeenAdded() {
		return hasBeenAdded;
	}

	@Override
	public boolean isControlList() {
		// Looked up on each call, with the default taken from resources; needs an attached
		// activity for getString and getResources.
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.key_preference_control_list_mode),
				getResources().getBoolean(R.bool.default_preference_control_list_mode));
	}

	@Override
	public void shareCard() {
		FragmentUtils.shareCard(this);
	}

	@Override
	public void refreshCard() {
		FragmentUtils.refreshCard(this);
	}

	@Override
	public List<TCGWishlistItem> getItems() {
		return FragmentUtils.getItems(this);
	}

	@Override
	public TCGMasterDetailActivity getMasterDetailActivity() {
		// The host activity must implement TCGMasterDetailActivity, otherwise the cast fails.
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
}
