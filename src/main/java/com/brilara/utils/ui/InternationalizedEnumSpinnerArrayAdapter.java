package com.brilara.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.utils.interfaces.InternationalizedClass;

/**
 * Spinner adapter over enum constants that shows each constant's localised label. Items are the
 * constants themselves in ordinal order, so getItem(ordinal()) is the constant and
 * setSelection(x.ordinal()) selects x.
 *
 * @param <T> the enum type
 */
public class InternationalizedEnumSpinnerArrayAdapter<T extends Enum<T> & InternationalizedClass> extends ArrayAdapter<T> {

	/**
	 * @param values the constants, as given by values()
	 */
	public InternationalizedEnumSpinnerArrayAdapter(Context context, T[] values) {
		super(context, android.R.layout.simple_spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getDropDownView(position, convertView, parent));
	}

	private View setLabel(int position, View view) {
		((TextView) view).setText(getItem(position).getStringId());
		return view;
	}
}
