/*
 * Lets the user pick a file from a folder and a target wishlist, then passes both to ImportService
 * as intent extras and closes. onCreate reads the folder from the intent's data and the mode from
 * an extra. setupViews fills the file and wishlist spinners and wires the two buttons. startImport
 * reads both selections when Import is pressed; for a zip it also lists the entries and derives an
 * account name before starting the service. The folder and mode fields set in onCreate are read by
 * both later methods.
 */
package com.brilara.yugiohwishlist.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.ui.WhiteTextArrayAdapter;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Imports a CSV or YDK file, or a zip of them, from the folder the intent views (the export
 * folder): the user picks the file and the list that receives a single file, then ImportService
 * imports it. A zip fills the lists named after its entries.
 */
public class ImportFileActivity extends TCGFragmentActivity {

	private static final String ZIP_SUFFIX = ".zip";

	private ImportExportMode importExportMode;
	private File folder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_file);

		// With no data URI there is no folder to list, so a toast is shown and the activity closes
		// before the spinners are filled.
		if (getIntent().getData() == null) {
			TextUtils.showToast(this, R.string.file_not_specified_error);
			finish();
			return;
		}
		folder = new File(getIntent().getData().getPath());
		// CSV unless the mode is given, as ImportService reads it.
		String mode = getIntent().getStringExtra("IMPORT_EXPORT_MODE");
		// valueOf throws IllegalArgumentException for a name that matches no ImportExportMode
		// constant.
		importExportMode = mode == null ? ImportExportMode.CSV : ImportExportMode.valueOf(mode);
		setTitle(importExportMode.getLabel());

		setupViews();
	}

	private void setupViews() {
		// The zips and the files of the mode, newest export first.
		List<String> fileNames = new ArrayList<>();
		// listFiles returns null when the path is not a readable directory; the list then stays
		// empty and the file spinner shows nothing.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (isZip(file.getName()) || importExportMode.isValidFormat(file.getName())) {
					fileNames.add(file.getName());
				}
			}
		}
		// Names sort in reverse string order, so "b.csv" is listed above "a.csv".
		Collections.sort(fileNames, Collections.reverseOrder());
		WhiteTextArrayAdapter<String> fileAdapter = new WhiteTextArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, fileNames);
		fileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.import_file)).setAdapter(fileAdapter);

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
				ImportFileActivity.this.finish();
			}
		});
		findViewById(R.id.import_dialog_import_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImport();
			}
		});
	}

	private void startImport() {
		String fileName = (String) ((Spinner) findViewById(R.id.import_file)).getSelectedItem();
		// An empty file spinner has no selected item, so this guard also covers a folder with no
		// matching files.
		if (fileName == null) {
			TextUtils.showToast(this, R.string.file_not_specified_error);
			return;
		}
		// The full path is sent under ZIP_FILE_NAME even for a single CSV or YDK file.
		String path = new File(folder, fileName).getAbsolutePath();
		WishlistRow wishlistRow = (WishlistRow) ((Spinner) findViewById(R.id.import_wishlist)).getSelectedItem();

		Intent importService = new Intent(this, ImportService.class);
		importService.putExtra(ImportService.ZIP_FILE_NAME, path);
		importService.putExtra("IMPORT_EXPORT_MODE", importExportMode.name());
		importService.putExtra(ImportService.WISHLIST_ROW_ID, wishlistRow.getId());
		// For a zip, the entry names are read here on the UI thread before the service starts. A
		// read failure shows import_error and leaves the activity open, so another file can be
		// picked.
		if (isZip(fileName)) {
			try {
				// No languages given: every entry of the zip is imported.
				List<String> entries = CsvReaderWriter.getImportFileNamesFromZip(fileName, new ArrayList<String>(), path);
				importService.putExtra(ImportService.FILE_NAMES, entries.toArray(new String[entries.size()]));
			} catch (TCGWishlistException e) {
				LoggerYuGiOhWishlist.error("Error reading the zip " + path, e);
				TextUtils.showToast(this, R.string.import_error);
				return;
			}
			importService.putExtra(ImportService.ACCOUNT_NAME, CsvReaderWriter.getAccountNameForExport(fileName));
		}

		startService(importService);
		// The result is set before finish() so the calling activity receives it; the service keeps
		// running after this activity closes.
		setResult(34, new Intent());
		GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
		finish();
	}

	private static boolean isZip(String fileName) {
		// Locale.US lower-casing makes "CARDS.ZIP" match as well, whatever the device locale.
		return fileName.toLowerCase(Locale.US).endsWith(ZIP_SUFFIX);
	}
}
