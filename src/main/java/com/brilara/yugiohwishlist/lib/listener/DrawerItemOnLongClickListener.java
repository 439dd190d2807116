/*
 * Handles long presses on drawer wishlist rows. The analytics event is sent first, on every long
 * press. Position 0 is never offered for deletion: a toast explains this and the press is
 * consumed. Any other row opens the options dialog for its WishlistRow. Exceptions are logged with
 * the position, and the press is then reported as not handled.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

public class DrawerItemOnLongClickListener implements AdapterView.OnItemLongClickListener {
	private TCGMasterActivity masterActivity;
	private WishlistRowArrayAdapter adapter;

	public DrawerItemOnLongClickListener(TCGMasterActivity activity, WishlistRowArrayAdapter adapter) {
		super();

		this.masterActivity = activity;
		this.adapter = adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			GoogleAnalyticsUtils.trackEvent(this.masterActivity.getActivity(), "button", "list", "remove", null);
			// Position 0 is the default list, which is protected here.
			if(position != 0) {
				WishlistRow listItem = (WishlistRow) parent.getItemAtPosition(position);

				// A null item falls through to return false, so the press is not consumed.
				if(listItem != null) {
					CardDialogBuilder.getWishlistOptionsDialog(listItem, this.adapter).show();
					return true;
				}
			}
			else {
				TextUtils.showToast(this.masterActivity.getActivity(), R.string.dontDeleteDefaultListMessage);
				return true;
			}
		}
		catch(Exception e) {
			LoggerYuGiOhWishlist.error("Error deleting item " + position, e);
		}
		// Reached on a null item or after a caught exception.
		return false;
	}
}
