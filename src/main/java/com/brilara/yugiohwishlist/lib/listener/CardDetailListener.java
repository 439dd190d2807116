/*
 * Opens the detail view of one wishlist card when its view is clicked. The card id is written into
 * the intent on every click. The host activity is then checked: if it implements Callbacks, it
 * receives the id, name and expansion and handles the selection itself. Otherwise the prepared
 * intent starts the detail activity directly.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.yugiohwishlist.lib.DetailFragmentActivity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

public class CardDetailListener implements View.OnClickListener {
	protected Intent intent;
	protected WishlistItem cardItem;
	
	protected Activity activity;
	
	public CardDetailListener(Activity activity, WishlistItem cardItem) {
		// The default target is DetailFragmentActivity.
		this(activity, new Intent(activity, DetailFragmentActivity.class), cardItem);
	}
	
	public CardDetailListener(Activity activity, Intent intent, WishlistItem cardItem) {
		this.intent = intent;
		this.activity = activity;
		this.cardItem = cardItem;

		// Set once here, so an intent passed in by the caller also has its flags replaced with
		// SINGLE_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	
	@Override
	public void onClick(View v) {
		// The extra is keyed by the WishlistItem class name and is rewritten on each click, so the
		// intent always carries this listener's card id.
		intent.putExtra(WishlistItem.class.getName(), cardItem.getId());
		
		if (activity instanceof Callbacks) {
			// Let the host activity handle the selected item.
			((Callbacks)activity).onItemSelected(Long.toString(cardItem.getId()),
					                             cardItem.getCardName(),
					                             cardItem.getExpansion());
		}
		else {
			// Otherwise start the detail activity for the selected item ID.
			activity.startActivity(intent);
		}
	}

	/**
	 * Callers see the same intent object that onClick fills and starts.
	 */
	public Intent getIntent() {
		return this.intent;
	}
}
