/*
 * A dialog-like screen that imports a whole expansion set from a file into a chosen wishlist. It
 * accepts only a VIEW intent that carries data, and otherwise finishes at once. The import button
 * checks the expansion spinner, copies the checkboxes, quantity and language into fields, and
 * shows a confirmation dialog. The dialog's positive button calls startImport, which reads those
 * fields, applies the free-mode limit and starts ImportService with the file URI and options.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;
import com.brilara.utils.ui.WhiteTextArrayAdapter;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import java.util.Collections;
import java.util.List;

public class ImportExpansionSetActivity
		extends TCGFragmentActivity {

	private static final String TAG = ImportExpansionSetActivity.class.getSimpleName();
	/**
	 * Index of the blank placeholder that setupViews inserts at the front of the expansion list;
	 * choosing it means no set is selected.
	 */
	private static final int EMPTY_EXPANSION_POSITION = 0;

	private LayoutInflater layoutInflater;
	private ExpansionSetHolder expansionSet = null;
	/**
	 * These fields keep the last confirmed options so that startImport can read them after the
	 * dialog closes.
	 */
	private boolean first = false;
	private boolean altered = false;
	private boolean signed = false;
	private Language language = Language.EMPTY;
	private int qty = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_wishlist_expansion_set);

		layoutInflater = getLayoutInflater();
		setupViews();

		// The intent data is the file to import, and startImport forwards it to ImportService.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			if (getIntent().getData() == null) {
				Toast.makeText(this, getString(R.string.file_not_specified_error), Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			UtilsLogger.warning(TAG, "Don't know how to handle this action: " + getIntent().getAction());
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setupViews() {
		findViewById(R.id.import_dialog_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImportExpansionSetActivity.this.finish();
			}
		});
		findViewById(R.id.import_dialog_import_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Spinner expansionSpinner = (Spinner) findViewById(R.id.detail_expansionSetImport);

				// A negative position means nothing is selected, so both branches are skipped and
				// the dialog opens with the previously stored values.
				if (expansionSpinner.getSelectedItemPosition() == EMPTY_EXPANSION_POSITION) {
					TextUtils.showToast(
							ImportExpansionSetActivity.this,
							R.string.empty_import_expansion_set);
					return;
				} else if (expansionSpinner.getSelectedItemPosition() > EMPTY_EXPANSION_POSITION) {
					expansionSet = (ExpansionSetHolder) expansionSpinner.getSelectedItem();
					first = ((CheckBox) findViewById(R.id.import_firstTitle)).isChecked();
					altered = ((CheckBox) findViewById(R.id.import_alteredTitle)).isChecked();
					signed = ((CheckBox) findViewById(R.id.import_signedTitle)).isChecked();
					// An empty quantity keeps the last one (1 at first).
					String qtyText = ((EditText) findViewById(R.id.detail_quantityImport)).getText().toString();
					if (!TextUtils.isEmpty(qtyText)) {
						// For example, "5" sets qty to 5; an empty field leaves qty at its earlier
						// value, which is 1 on a fresh screen.
						qty = Integer.valueOf(qtyText);
					}
					Spinner importLanguage = ((Spinner) findViewById(R.id.detail_languageImport));
					language = (Language) importLanguage.getSelectedItem();
				}

				// The 0 is the number formatted into the confirmation message.
				ImportExpansionSetActivity.ConfirmImportDialogFragment.newInstance(0)
						.show(getSupportFragmentManager(), "confirmImportDialog");
			}
		});

		TextView freeSetImportRestriction = (TextView) findViewById(R.id.import_expansion_set_desc);
		// The limit number 3 and both app names are formatted into the explanation, which is
		// visible only in free mode.
		freeSetImportRestriction.setText(getString(
				R.string.import_set_free_constraint,
				3,
				getString(R.string.app_name),
				getString(R.string.app_name_upgraded)));
		TCGImageUtils.setVisibility(freeSetImportRestriction, YuGiOhWishlist.isFreeMode());

		Spinner spinner = (Spinner) findViewById(R.id.detail_wishlistImport);
		WishlistCardsDataSource wishlistDS = WishlistCardsDataSource.getInstance(false);

		List<WishlistRow> wishlists = wishlistDS.getWishlistRows();
		spinner.setAdapter(new WhiteTextArrayAdapter<>(this, R.layout.list_item, wishlists));

		WhiteTextArrayAdapter<WishlistRow> dataAdapter = new WhiteTextArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, wishlists);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		// Preselects the wishlist whose name matches the default wishlist row.
		TCGFragmentUtils.initSpinner(spinner, wishlistDS.getWishlistRowDefault().getName());

		spinner = (Spinner) findViewById(R.id.detail_expansionSetImport);

		List<ExpansionSetHolder> expansionSets = wishlistDS.getExpansionSetsList();
		// Sorting before the insert keeps the placeholder first, whatever its sort order would be.
		Collections.sort(expansionSets);

		// The blank holder sits at EMPTY_EXPANSION_POSITION, which is why the import button treats
		// that index as no selection.
		expansionSets.add(EMPTY_EXPANSION_POSITION, new ExpansionSetHolder());

		spinner.setAdapter(new WhiteTextArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, expansionSets));
		spinner.setSelection(EMPTY_EXPANSION_POSITION);

		EditText quantityView = (EditText) findViewById(R.id.detail_quantityImport);
		quantityView.setText(Integer.toString(qty));

		Spinner spinnerLang = (Spinner) findViewById(R.id.detail_languageImport);
		// View.findViewById returns the view itself when its id matches, so this is the same
		// spinner as spinnerLang.
		Spinner importLanguage = (Spinner) spinnerLang.findViewById(R.id.detail_languageImport);
		InternationalizedEnumSpinnerArrayAdapter langAdapter = new InternationalizedEnumSpinnerArrayAdapter(
				this, Language.values());
		importLanguage.setAdapter(langAdapter);
		// The adapter lists Language.values() in order, so each ordinal is that language's
		// position; the initial EMPTY value selects its own entry.
		spinnerLang.setSelection(language.ordinal());
	}

	private void startImport() {
		Intent importService = new Intent(this, ImportService.class);
		importService.setData(getIntent().getData());

		Spinner importWishlist = (Spinner) findViewById(R.id.detail_wishlistImport);
		WishlistRow wishlistRow = (WishlistRow) importWishlist.getSelectedItem();
		importService.putExtra("WISHLIST_ROW_ID", wishlistRow.getId());

		// Counts the extras after WISHLIST_ROW_ID has been added, so the comparison below shows
		// whether the expansion options were added.
		int extrasSize = importService.getExtras().size();

		// A null holder or an empty expansion code, as with the placeholder, adds nothing, so the
		// service is not started and the screen stays open.
		if (null != expansionSet && expansionSet.getExpansionCode().length() > 0) {
			if (YuGiOhWishlist.isFreeMode()) {
				int importedSets = PreferenceUtils.getPreferenceInt(this,
						"SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0);
				// The count is read from preferences and defaults to 0; for example, a stored 4
				// blocks the import, while 3 lets it go on.
				if (importedSets > 3) {
					TextUtils.showToast(this, getString(
							R.string.import_set_free_constraint,
							3,
							getString(R.string.app_name),
							getString(R.string.app_name_upgraded)));
					return;
				}
			}
			importService.putExtra("EXPANSION_SET_MWS", expansionSet.getExpansionCode());
			importService.putExtra("FIRST", first);
			importService.putExtra("ALTERED", altered);
			importService.putExtra("SIGNED", signed);
			importService.putExtra("CARD_LANGUAGE", language.name());
			importService.putExtra("QUANTITY", qty);
		}

		// For example, 1 extra before and 7 after (six options added) starts the service, sets
		// result code 34, logs an analytics event and closes the screen.
		if (importService.getExtras().size() != extrasSize) {
			startService(importService);
			setResult(34, new Intent());
			GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
			finish();
		}
	}

	/**
	 * Confirmation dialog whose positive button starts the import in the host activity.
	 */
	public static class ConfirmImportDialogFragment
			extends DialogFragment {
		/**
		 * Argument key of the number shown in the confirmation message
		 */
		public static final String ARG_NUM_APPS = "numApps";

		/**
		 * Create a new instance of {@link ImportExpansionSetActivity.ConfirmImportDialogFragment}
		 *
		 * @param num the number shown in the confirmation message
		 * @return A new {@link ImportExpansionSetActivity.ConfirmImportDialogFragment}
		 */
		public static ConfirmImportDialogFragment newInstance(int num) {
			ConfirmImportDialogFragment f = new ConfirmImportDialogFragment();

			Bundle args = new Bundle();
			args.putInt(ARG_NUM_APPS, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the number that newInstance stored in the arguments and formats it into the
			// message.
			int numApps = getArguments().getInt(ARG_NUM_APPS);

			return new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.import_confirm_dialog_title)
					.setMessage(
							getResources().getString(R.string.import_confirm_dialog_message, numApps))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								// Casts the host to ImportExpansionSetActivity, so this dialog
								// must be shown only from that activity.
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									((ImportExpansionSetActivity) getActivity()).startImport();
								}
							}
					)
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// Dismissing leaves the import screen open with its current
									// choices.
									ImportExpansionSetActivity.ConfirmImportDialogFragment.this.dismiss();
								}
							}
					)
					.create();
		}
	}

}
