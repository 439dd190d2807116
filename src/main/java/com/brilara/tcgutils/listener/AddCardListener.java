package com.brilara.tcgutils.listener;

import android.content.DialogInterface;

/**
 * Button listener of dialogs whose buttons get their real handlers once the dialog is shown; it
 * does nothing itself.
 */
public class AddCardListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The shown dialog's button handler replaces this one.
	}
}
