/*
 * A screen that exports the wants list to the MKM web service through ExportWebService. The export
 * button first checks connectivity and then shows a confirmation dialog, whose positive button
 * calls startExport. startExport builds the service intent from the two checkboxes and the
 * incoming intent data, then needs an access key. If the key is blank or outdated, it starts
 * authentication and returns, and onActivityResult calls startExport again after a successful
 * authentication. Otherwise it starts the service, sets result code 34 and finishes.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.io.ExportWebService;

public class MKMExportWantsActivity extends TCGFragmentActivity {

	protected static final String TAG = MKMExportWantsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_mkm_wants);

		setupViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setupViews() {
		findViewById(R.id.import_dialog_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKMExportWantsActivity.this.finish();
			}
		});
		findViewById(R.id.export_dialog_import_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When offline, a toast is shown and no dialog opens, so the export never starts.
				if (!URLUtils.isOnline(YuGiOhWishlist.getAppContext())) {
					Toast.makeText(MKMExportWantsActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();
					return;
				}

				// The 1 is the number formatted into the confirmation message.
				MKMExportWantsActivity.ConfirmImportDialogFragment.newInstance(1)
						.show(getSupportFragmentManager(), "confirmImportDialog");
			}
		});

		((CheckBox) findViewById(R.id.mkm_export_overwrite))
				.setText(getString(R.string.mkm_importexport_overwrite, this.getString(R.string.storeTitleMKM)));
	}

	private void startExport() {
		Intent exportIntent = new Intent(this, ExportWebService.class);
		// The same local is reused for both checkboxes; each value is read before the next lookup.
		CheckBox checkBox = (CheckBox) findViewById(R.id.mkm_export_expansion);
		boolean includeExpansion = checkBox.isChecked();
		checkBox = (CheckBox) findViewById(R.id.mkm_export_overwrite);
		boolean overwrite = checkBox.isChecked();
		exportIntent.setData(getIntent().getData());
		exportIntent.putExtra("MKM_WANTS", true);
		exportIntent.putExtra("INCLUDE_EXPANSION", includeExpansion);
		exportIntent.putExtra("OVERWRITE", overwrite);
		exportIntent.putExtra("IMPORT_EXPORT_MODE", ImportExportMode.MKMWANTLIST.name());
		try {
			String accessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(this);

			// An empty or whitespace-only key, or access marked outdated, starts authentication;
			// the return leaves the service unstarted until onActivityResult calls this method
			// again.
			if (TextUtils.isEmptyTrim(accessKey)
					|| TCGWishlistPreferenceUtils.isMKMAccessOutdated(this)) {
				(new AuthenticateImpl(this)).authenticate();
				return;
			} else {
				// The key is trimmed before it is put in the intent.
				exportIntent.putExtra("MKM_ACCESS_KEY", accessKey.trim());
			}
		} catch (MagicCardMarketMissingCredentials e) {
			// Missing credentials are only logged, so execution falls through and the service
			// starts without an MKM_ACCESS_KEY extra.
			UtilsLogger.debug(TAG, "Error importing wants: " + e.getMessage(), e);
		}

		startService(exportIntent);
		setResult(34, new Intent());
		GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
		finish();
	}

	/* Called when the second activity's finished */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored even when the result is OK, so the export does not
		// restart.
		if (data == null) {
			return;
		}

		// See which child activity is calling us back.
		if (requestCode == AuthenticateImpl.REQUEST_CODE_AUTHENTICATE
				&& resultCode == Activity.RESULT_OK) {
			// Rebuilding the intent here rereads the checkboxes and the key that was just stored.
			startExport();
		}
	}

	/**
	 * Confirmation dialog whose positive button starts the export in the host activity.
	 */
	public static class ConfirmImportDialogFragment
			extends DialogFragment {
		/**
		 * Argument key of the number shown in the confirmation message
		 */
		public static final String ARG_NUM_APPS = "numApps";

		/**
		 * Create a new instance of {@link ConfirmImportDialogFragment}
		 *
		 * @param num the number shown in the confirmation message
		 * @return A new {@link ConfirmImportDialogFragment}
		 */
		public static MKMExportWantsActivity.ConfirmImportDialogFragment newInstance(int num) {
			MKMExportWantsActivity.ConfirmImportDialogFragment f = new MKMExportWantsActivity.ConfirmImportDialogFragment();

			Bundle args = new Bundle();
			args.putInt(ARG_NUM_APPS, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int numApps = getArguments().getInt(ARG_NUM_APPS);

			return new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.import_confirm_dialog_title)
					.setMessage(
							getResources().getString(R.string.import_confirm_dialog_message, numApps))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								// Casts the host to MKMExportWantsActivity, so this dialog must be
								// shown only from that activity.
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									((MKMExportWantsActivity) getActivity()).startExport();
								}
							}
					)
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// Dismissing leaves the export screen open without exporting.
									MKMExportWantsActivity.ConfirmImportDialogFragment.this.dismiss();
								}
							}
					)
					.create();
		}
	}

}
