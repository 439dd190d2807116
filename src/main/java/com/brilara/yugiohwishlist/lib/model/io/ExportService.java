/*
 * Exports every wishlist on the IntentService worker thread. It reads the mode and timestamp from
 * the intent, opens one zip file for that date, and hands each stored wishlist's name and cards to
 * both the CSV and the text writer, which add their entries to the same stream. The card total
 * across all lists goes into the finish notification with the file path. On any failure inside the
 * try, the notification carries the exception message instead. The writer and the zip stream are
 * released in finally either way.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.app.IntentService;
import android.content.Intent;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Exports every wishlist, one zip entry per list, in the CSV or YDK format to the zip file of the
 * export date, and tells the user where it is.
 */
public class ExportService extends IntentService {

	public ExportService() {
		// The name labels the worker thread that runs onHandleIntent.
		super("YuGiOhWishlist ExportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing or unknown mode name makes valueOf throw here, before the try block, so no
		// file is opened and no notification is sent.
		ImportExportMode importExportMode = ImportExportMode.valueOf(intent.getStringExtra("IMPORT_EXPORT_MODE"));
		// Without a timestamp extra the date falls back to 0 ms.
		File exportFile = CsvReaderWriter.getExportFileForDate(intent.getLongExtra("timestamp", 0));
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		// Each writer writes only its own format (CSV, YDK) and nothing in another mode.
		CsvReaderWriter csvWriter = new CsvReaderWriter(this, importExportMode);
		TxtReaderWriter txtWriter = new TxtReaderWriter(this, importExportMode);
		ZipOutputStream zos = null;
		int countCards = 0;
		// title and text are assigned by exactly one of the try or catch branches, so both are set
		// when the notification below is built.
		String title;
		String text;

		try {
			// The mkdirs result is ignored; if the folder cannot be made, opening the stream
			// throws and the catch branch reports it.
			exportFile.getParentFile().mkdirs();
			zos = new ZipOutputStream(new FileOutputStream(exportFile));
			for (WishlistRow wishlistRow : dataSource.getWishlistRows()) {
				List<TCGWishlistItem> items = dataSource.getWishlistCardsFromWishlistRowId(wishlistRow.getId());
				csvWriter.writeCards(wishlistRow.getName(), items, zos);
				txtWriter.writeCards(wishlistRow.getName(), items, zos);
				// Counts list entries, not their quantities: a list holding one entry of qty 3
				// adds 1.
				countCards += items.size();
			}
			// The zip is complete only once closed.
			zos.close();
			title = getString(R.string.app_name) + ": " + getString(R.string.export_finished);
			// The count fills two format arguments of the string, and the file's path follows on a
			// new line.
			text = getString(R.string.exported_cards, countCards, countCards) + "\n" + exportFile.getAbsolutePath();
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error exporting to " + exportFile.getAbsolutePath(), e);
			title = getString(R.string.app_name) + ": " + getString(R.string.export_);
			// The notification text is the raw exception message.
			text = e.getMessage();
		} finally {
			csvWriter.close();
			// After the explicit close in the try this second close changes nothing; it matters
			// when an exception left the stream open, and any error it raises is swallowed.
			IOUtils.closeSilently(zos);
		}

		// MainActivity is the class the finish notification is tied to.
		NotificationUtils.notifyFinished(this, MainActivity.class, R.drawable.ic_action_yugioh_wishlist,
				title, text, text, title);
	}
}
