/*
 * Refreshes a detail fragment when the user picks a different entry in an adapter view. The first
 * callback only records the position, so the initial selection triggers no refresh. Later
 * selections of a new position can reset the image to the card back, then update the fragment's
 * data source and refresh the card. The fragment is held through a WeakReference, so this listener
 * does not keep it reachable.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;

import java.lang.ref.WeakReference;

public class OnDetailItemSelected implements AdapterView.OnItemSelectedListener {

	private final static String TAG = OnDetailItemSelected.class.getName();
	
	private String mName;
	private WeakReference<TCGDetailFragment> mFragment;
	private int mPosition;
	private boolean mRemoveImage;

	public OnDetailItemSelected(String name, TCGDetailFragment fragment, boolean removeImage) {
		super();
		
		mName = name;
		mFragment = new WeakReference<TCGDetailFragment>(fragment);
		
		// -1 marks that no selection has been seen yet.
		mPosition = -1;
		mRemoveImage = removeImage;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		UtilsLogger.debug(TAG, "onItemSelected: " + position + " - id: " + id + " - mPosition: " + mPosition + " name: " + mName);
		
		// Example: the first call with position 0 only stores 0; a later call with 2 refreshes; a
		// repeat call with 2 does nothing.
		if(mPosition >= 0 && mPosition != position) {
			TCGDetailFragment fragment = mFragment.get();

			// If the fragment was collected, the refresh is skipped, but the position is still
			// recorded below.
			if(fragment != null) {
				if(mRemoveImage)
					fragment.getImageView().setImageBitmap(TCGImageUtils.getBackCard(YuGiOhWishlist.getAppContext(), TCGImageUtils.ImageType.DetailFragment));

				// The data source is updated before refreshCard so the refresh shows the newly
				// selected entry.
				FragmentUtils.updateActualWishlistItemDataSource(fragment);
				FragmentUtils.refreshCard(fragment);
			}
		}

		mPosition = position;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
