package com.brilara.tcgutils.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.tcgutils.model.WishlistRow;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The drawer's list of wishlists; each row view is tagged with the row's id.
 */
public class WishlistRowArrayAdapter extends ArrayAdapter<WishlistRow> {

	private final WeakReference<Activity> activity;

	/**
	 * Id of the wishlist shown by a drawer row, kept as the row view's tag.
	 */
	public static class WishlistRowHolder {
		public long id;
	}

	/**
	 * Creates the adapter of the activity's drawer.
	 */
	public WishlistRowArrayAdapter(Activity activity, int resource, List<WishlistRow> rows) {
		super(activity, resource, rows);
		this.activity = new WeakReference<Activity>(activity);
	}

	/**
	 * @return the drawer's activity, or null once it is gone
	 */
	public Activity getActivity() {
		return activity.get();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		WishlistRow row = getItem(position);
		if (view instanceof TextView) {
			((TextView) view).setText(row.getName());
		}
		WishlistRowHolder holder = new WishlistRowHolder();
		holder.id = row.getId();
		view.setTag(holder);
		return view;
	}
}
