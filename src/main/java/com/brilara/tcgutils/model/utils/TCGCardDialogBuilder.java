/*
 * Builds confirmation dialogs for removing cards from a list fragment but does not show them; the
 * caller shows the returned dialog. One dialog clears the whole shown list and the other removes a
 * given selection of items. In both, the positive button passes the work to FragmentUtils and then
 * refreshes the footer of the fragment's list view. The negative button only cancels the dialog.
 */
package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;

import java.util.List;

/**
 * Confirmation dialogs for removing cards from the shown list.
 */
public final class TCGCardDialogBuilder {

	private static final String TAG = TCGCardDialogBuilder.class.getName();

	private TCGCardDialogBuilder() {
		throw new AssertionError("private constructor");
	}

	/**
	 * @return the dialog that removes every card of the shown list
	 */
	public static AlertDialog getRemoveAllCardsDialog(final TCGMasterFragment fragment) {
		return new AlertDialog.Builder(fragment.getActivity())
				.setTitle(R.string.dialogRemoveAllCardsTitle)
				.setIcon(R.drawable.ic_dialog_delete)
				.setPositiveButton(R.string.dialogDeletePositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FragmentUtils.removeAllCards(fragment);
						FragmentUtils.refreshFooter(fragment, fragment.getListView());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}

	/**
	 * @return the dialog that removes the cards from the shown list
	 * @throws NullActivityException when the fragment has no activity
	 */
	public static AlertDialog getRemoveCardDialog(final List<TCGWishlistItem> items, final TCGMasterFragment fragment)
			throws NullActivityException {
		Activity activity = fragment.getActivity();
		// This check runs before anything is built, because both the builder and the title string
		// need the activity; the exception passes TAG and the method name.
		if (activity == null) {
			throw new NullActivityException(TAG, "getRemoveCardDialog");
		}
		StringBuilder names = new StringBuilder();
		// Each name ends with a newline, so items "A" and "B" give "A\nB\n", which the trim below
		// turns into "A\nB".
		for (TCGWishlistItem item : items) {
			names.append(item.getCardName()).append('\n');
		}
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.dialogRemoveCardsTitle, items.size()))
				.setMessage(names.toString().trim())
				.setIcon(R.drawable.ic_dialog_delete)
				.setPositiveButton(R.string.dialogDeletePositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the same items list captured when the dialog was built, so it acts
						// on whatever that list holds at click time.
						FragmentUtils.removeCardItemAction(items, fragment);
						FragmentUtils.refreshFooter(fragment, fragment.getListView());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}
}
