package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.WhiteTextArrayAdapter;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

/**
 * Starts ImportService on the user's stock on MKM, into the chosen list. Requires connectivity;
 * without a valid MKM access it signs in on MKM first.
 */
public class MKMImportSellsActivity extends TCGFragmentActivity {

	protected static final String TAG = MKMImportSellsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mkm_import);
		setTitle(getImportExportMode().getLabel());

		setupViews();
	}

	private void setupViews() {
		Spinner spinner = (Spinner) findViewById(R.id.import_wishlist);
		WishlistCardsDataSource wishlistDS = WishlistCardsDataSource.getInstance(false);
		WhiteTextArrayAdapter<WishlistRow> dataAdapter = new WhiteTextArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, wishlistDS.getWishlistRows());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		TCGFragmentUtils.initSpinner(spinner, wishlistDS.getWishlistRowDefault().getName());

		findViewById(R.id.import_dialog_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKMImportSellsActivity.this.finish();
			}
		});
		findViewById(R.id.import_dialog_import_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline a toast is shown and the activity stays open.
				if (!URLUtils.isOnline(YuGiOhWishlist.getAppContext())) {
					Toast.makeText(MKMImportSellsActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();
					return;
				}
				startImport();
			}
		});
	}

	/**
	 * @return the mode imported here
	 */
	protected ImportExportMode getImportExportMode() {
		return ImportExportMode.MKMSELLS;
	}

	/**
	 * Puts the extras that ask ImportService for this import: the stock, into the chosen list.
	 */
	protected void putImportExtras(Intent importService) {
		importService.putExtra(ImportService.MKM_SELLS, true);
		WishlistRow wishlistRow = (WishlistRow) ((Spinner) findViewById(R.id.import_wishlist)).getSelectedItem();
		importService.putExtra(ImportService.WISHLIST_ROW_ID, wishlistRow.getId());
	}

	private void startImport() {
		try {
			// A blank or outdated key starts authentication and returns without starting the
			// service; onActivityResult calls startImport again.
			String accessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(this);
			if (TextUtils.isEmptyTrim(accessKey) || TCGWishlistPreferenceUtils.isMKMAccessOutdated(this)) {
				new AuthenticateImpl(this).authenticate();
				return;
			}
		} catch (MagicCardMarketMissingCredentials e) {
			// Only logged: the service reports the missing credentials.
			UtilsLogger.debug(TAG, "Error importing from MKM: " + e.getMessage(), e);
		}

		Intent importService = new Intent(this, ImportService.class);
		putImportExtras(importService);
		startService(importService);
		setResult(34, new Intent());
		GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == AuthenticateImpl.REQUEST_CODE_AUTHENTICATE && resultCode == Activity.RESULT_OK) {
			startImport();
		}
	}
}
