package com.brilara.tcgutils.listener;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows what a view is for (its content description, or its text) in a toast on a long click.
 */
public class TitleOnLongClickListener implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		CharSequence title = v.getContentDescription();
		if ((title == null || title.length() == 0) && v instanceof TextView) {
			title = ((TextView) v).getText();
		}
		if (title == null || title.length() == 0) {
			return false;
		}
		Toast.makeText(v.getContext(), title, Toast.LENGTH_SHORT).show();
		return true;
	}
}
