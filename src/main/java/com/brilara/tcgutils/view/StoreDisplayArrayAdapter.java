package com.brilara.tcgutils.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;

import java.util.ArrayList;

/**
 * Rows of stores to choose from: the store's title beside its logo.
 */
public class StoreDisplayArrayAdapter extends ArrayAdapter<TCGStoreMode> {

	/**
	 * Creates the adapter with the row layout (a TextView) and the stores.
	 */
	public StoreDisplayArrayAdapter(Activity activity, int resource, ArrayList<TCGStoreMode> stores) {
		super(activity, resource, stores);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view instanceof TextView) {
			TCGStoreMode store = getItem(position);
			TextView textView = (TextView) view;
			textView.setText(store.getStoreTitle());
			textView.setCompoundDrawablesWithIntrinsicBounds(store.getDetailLogoDrawableId(), 0, 0, 0);
		}
		return view;
	}
}
