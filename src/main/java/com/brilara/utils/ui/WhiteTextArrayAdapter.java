package com.brilara.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter that shows each item's toString() in white. The row layout's root must be a
 * TextView; the drop-down rows keep their own colours.
 *
 * @param <T> the item type
 */
public class WhiteTextArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * @param layoutRes the row layout, a TextView
	 * @param items the items, shown in list order
	 */
	public WhiteTextArrayAdapter(Context context, int layoutRes, List<T> items) {
		super(context, layoutRes, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextColor(Color.WHITE);
		return view;
	}
}
