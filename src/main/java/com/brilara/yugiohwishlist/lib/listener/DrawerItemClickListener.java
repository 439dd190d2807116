/*
 * Handles taps in the navigation drawer's list of wishlists. A tapped view with a tag is treated
 * as an existing list: its id is stored in preferences when the tag is a WishlistRowHolder, and
 * selectItem then opens the preferred list. A view without a tag is treated as the add entry. In
 * free mode, a list count of four or more shows an upgrade dialog instead of the add dialog, and
 * the outcome is sent to analytics.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;

import java.util.ArrayList;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	
	private TCGMasterActivity masterActivity;
	private WishlistRowArrayAdapter adapter;

	public DrawerItemClickListener(TCGMasterActivity activity, WishlistRowArrayAdapter adapter) {
		super();

		this.masterActivity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			Object holder = view.getTag();
			Activity activity = this.masterActivity.getActivity();

			if(holder != null) {
				// Persists the tapped list's id under KEY_WISHLIST_ROW before selectItem runs.
				if(holder instanceof WishlistRowArrayAdapter.WishlistRowHolder)
					PreferenceUtils.putPreferenceLong(activity, "KEY_WISHLIST_ROW", ((WishlistRowArrayAdapter.WishlistRowHolder)holder).id);

				selectItem(this.masterActivity);
			}
			else {
				String click = "add";
				// Example: in free mode with 4 rows in the adapter, the upgrade dialog is shown
				// and "remove" is tracked; with 3 rows, the add dialog opens and "add" is tracked.
				if (YuGiOhWishlist.isFreeMode() && this.adapter.getCount() >= 4) {
					CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogMaxCountListReached, 4, activity.getString(R.string.app_name_upgraded)), activity).show();
					click = "remove";
				}
				else
					CardDialogBuilder.showAddWishlistDialog(activity, this.adapter);
				
				GoogleAnalyticsUtils.trackEvent(activity, "button", "list", click, null);
			}
		}
	}

	/**
	 * Opens the preferred list fragment. In two-pane layouts, it also selects the first card of
	 * the wishlist data source in the detail pane, passing -1L as the last argument.
	 */
	public static void selectItem(TCGMasterActivity activity) {
		activity.startPreferredListFragment();

		if (activity.isTwoPane()) {
			ArrayList<TCGWishlistItem> wishlistCards = 	WishlistCardsDataSource.getInstance(activity.getActivity(), false).getWishlistCards();
			// An empty or null card list leaves the detail pane untouched.
			if(wishlistCards != null && wishlistCards.size() > 0) {
				TCGWishlistItem firstWishlistItem = wishlistCards.get(0);
				ActivityUtils.onTwoPaneItemSelected(activity.getActivity(), 
						                            firstWishlistItem.getId(), 
						                            firstWishlistItem.getCardName(),
								                    firstWishlistItem.getExpansion(), 
								                    -1L);
			}
		}
	}
}
