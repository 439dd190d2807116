package com.brilara.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * View helpers.
 */
public final class AndroidViewUtils {

	private AndroidViewUtils() {
	}

	/**
	 * Fills a spinner of the dialog with the entries of a string array, in array order and in
	 * white text, so position i is entry i.
	 *
	 * @param spinnerId the id of the Spinner in the dialog
	 * @param stringArrayRes the string-array resource
	 */
	public static void setWhiteSpinnerAdapters(Context context, Dialog dialog, int spinnerId, int stringArrayRes) {
		WhiteTextArrayAdapter<String> adapter = new WhiteTextArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				Arrays.asList(context.getResources().getStringArray(stringArrayRes)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) dialog.findViewById(spinnerId)).setAdapter(adapter);
	}
}
