/*
 * Moves wishlist and card-catalogue data between CSV text, zip archives under external storage and
 * SQLite tables. On export, writeCards adds one CSV entry per account to a zip stream the caller
 * supplies, with a header row taken from CardListOpenHelper's column list. On import,
 * getImportFileNamesFromZip keeps the zip entries whose header row matches those same columns. For
 * bulk loading, the two executeInsert methods read pipe-separated rows and insert each one into
 * the all_cards or expansion_sets table through an InsertHelper, locating fields by the positions
 * in the two nested interfaces. Static helpers build export file paths and pull account or package
 * names out of file names.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringEscapeUtils;

public class CsvReaderInsertFile {

	/**
	 * Log tag passed to most debug calls here; one call in the expansion-set import logs its
	 * message without it.
	 */
	private static final String TAG = CsvReaderInsertFile.class.getName();

	/**
	 * Suffix appended to an account name to form a zip entry name; getPackageName cuts at its
	 * first occurrence.
	 */
	private static final String CSV_SUFFIX = ".csv";
	private static final String DEFAULT_EXPORT_ZIP_FILE = "yugiohwishlist.zip";
	/**
	 * Resolved against the external storage root by getExportDir.
	 */
	private static final String EXPORT_DIR = "yugiohwishlist/";
	/**
	 * The %s is filled with a date formatted as yyyy_MM_dd; getAccountNameForExport later reads
	 * back the text between the first '-' and ".zip".
	 */
	private static final String EXPORT_ZIP_FILE_TEMPLATE = "yugiohwishlist-%s.zip";


	/**
	 * Field indexes within one pipe-separated expansion-set row. Rows read through these positions
	 * need at least 11 fields (indexes 0 to 10); ADVO_ID is defined but neither import method
	 * reads it.
	 */
	public interface ExpansionSetInsertFieldPosition {

		int EXPANSION_CODE = 0;
		int MKM_DESCRIPTION = 1;
		int ADVO_ID = 2;
		int EXPANSION_NAME = 3;
		int EXPANSION_NAME_ES = 4;
		int EXPANSION_NAME_IT = 5;
		int EXPANSION_NAME_FR = 6;
		int EXPANSION_NAME_DE = 7;
		int EXPANSION_NAME_JA = 8;
		int EXPANSION_NAME_PT = 9;
		int EXPANSION_NAME_KO = 10;
	}

	/**
	 * Field indexes within one pipe-separated full card row. The language names are not grouped in
	 * table order: ES, DE, FR and IT sit at 11 to 14 and RARITY at 15. A row must have at least 23
	 * fields (0 to 22) or the import ends at that row.
	 */
	public interface CardHolderFullInsertFieldPosition {

		int CARD_NAME = 0;
		int CARD_TYPE = 1;
		int MONSTER_TYPE = 2;
		int ATTRIBUTE = 3;
		int LEVEL = 4;
		int SPELL_CARD_TYPE = 5;
		int ATK = 6;
		int DEF = 7;
		int TEXT = 8;
		int EXPANSION_SET = 9;
		int CARD_NUMBER = 10;
		int CARD_NAME_ES = 11;
		int CARD_NAME_DE = 12;
		int CARD_NAME_FR = 13;
		int CARD_NAME_IT = 14;
		int RARITY = 15;
		int CARD_NAME_PT = 16;
		int CARD_NAME_ZH = 17;
		int CARD_NAME_KO = 18;
		int CARD_NAME_JP = 19;
		int CARD_NAME_JP_KANA = 20;
		int SERIAL_NUMBER = 21;
		int EFFECT = 22;
	}

	public static String getExportDirPath() {

		return getExportDir().getAbsolutePath();
	}

	public static File getExportDir() {

		// Creating the File does not create the directory on disk.
		return new File(Environment.getExternalStorageDirectory(), EXPORT_DIR);
	}

	public static File getDefaultExportFile() {

		return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
	}

	/**
	 * A positive timestamp gives yugiohwishlist-<yyyy_MM_dd>.zip. Zero or a negative value falls
	 * back to the default yugiohwishlist.zip.
	 */
	public static File getExportFileForDate(long dateMs) {

		String exportFileName;
		if (dateMs > 0) {

			exportFileName =
					String.format(EXPORT_ZIP_FILE_TEMPLATE, TCGFormatTypeUtils.getFormattedDate("yyyy_MM_dd", dateMs, YuGiOhWishlist.getAppContext()));
		}
		else {

			exportFileName = getDefaultExportFile().getName();
		}
		return new File(getExportDir(), exportFileName);
	}

	/**
	 * Returns the text between the first '-' and the first ".zip", e.g. "yugiohwishlist-abc.zip"
	 * gives "abc". A name missing either marker gives null.
	 */
	public static String getAccountNameForExport(String exportZipName) {

		int start = exportZipName.indexOf('-');
		int end = exportZipName.indexOf(".zip");
		if (start != -1 && end != -1) {

			return exportZipName.substring(start + 1, end);
		}
		else {
			return null;
		}
	}

	public CsvReaderInsertFile(Context context) {

	}

	/**
	 * Adds one entry named accountName + ".csv". It holds a header row from getAllColumnsWithoutId
	 * followed by one row per card. The 35 assignments below must follow the same order as that
	 * column list: a shorter list overflows the array, and a longer one leaves its trailing cells
	 * null. Rarity and condition must be non-null because their name() is called.
	 */
	public void writeCards(String accountName, List<WishlistItem> fileCards,
						   ZipOutputStream outputStream) throws IOException {

		ZipEntry entry = new ZipEntry(accountName + CSV_SUFFIX);
		outputStream.putNextEntry(entry);
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(outputStream));
		String[] columns = CardListOpenHelper.getAllColumnsWithoutId();
		writer.writeNext(columns);
		// One buffer is reused for every card, because writeNext has already written each row
		// before the next pass overwrites it.
		String[] strings = new String[columns.length];
		for (WishlistItem card : fileCards) {

			int index = 0;
			strings[index++] = card.getCardName();
			strings[index++] = card.getRarity().name();
			strings[index++] = Integer.toString(card.getQty());
			strings[index++] = Double.toString(card.getValue());
			strings[index++] = card.getNotes();
			strings[index++] = card.getExpansion();
			strings[index++] = Double.toString(card.getTcgpLowPrice());
			strings[index++] = Double.toString(card.getTcgpAvgPrice());
			strings[index++] = Double.toString(card.getTcgpHighPrice());
			strings[index++] = Integer.toString(card.getTcgpId());
			strings[index++] = card.getTcgpLink();
			strings[index++] = Double.toString(card.getMkmLowPrice());
			strings[index++] = Double.toString(card.getMkmEstimatedPrice());
			strings[index++] = Double.toString(card.getMkmAvgPrice());
			strings[index++] = Double.toString(card.getMkmSellPrice());
			strings[index++] = Boolean.toString(card.isFirstEdition());
			strings[index++] = card.getCondition().name();
			strings[index++] = Boolean.toString(card.isSigned());
			strings[index++] = Boolean.toString(card.isAltered());
			strings[index++] = Long.toString(card.getInsertionDate());
			strings[index++] = card.getCardNameJa();
			strings[index++] = card.getCardNamePt();
			strings[index++] = card.getCardNameKo();
			strings[index++] = card.getCardNameZh();
			strings[index++] = card.getCardImageLink();
			strings[index++] = card.getAdvoLink();
			strings[index++] = card.getAdvoFoilLink();
			strings[index++] = card.getAdvoCondition1();
			strings[index++] = card.getAdvoCondition2();
			strings[index++] = Double.toString(card.getAdvoPrice1());
			strings[index++] = Double.toString(card.getAdvoPrice2());
			strings[index++] = Double.toString(card.getAdvoFoilPrice1());
			strings[index++] = Double.toString(card.getAdvoFoilPrice2());
			strings[index++] = card.getAdvoFoilCondition1();
			strings[index++] = card.getAdvoFoilCondition2();
			writer.writeNext(strings);
		}

		// Flushing pushes the buffered text into the current zip entry before the writer is
		// closed.
		writer.flush();

		IOUtils.closeSilently(writer);
	}

	/**
	 * Returns the names of the entries that pass isValidFile. A missing file gives an empty list.
	 * An IOException is logged and also gives an empty list. A TCGWishlistException from a header
	 * check propagates, but the finally block still closes the zip.
	 */
	public static List<String> getImportFileNamesFromZip(String accountName, List<String> requiredCsvFields,
														 String filePath) throws TCGWishlistException {

		List<String> result = new ArrayList<>();
		try {

			File zipFile = new File(filePath);
			if (!zipFile.exists()) {

				return result;
			}
			ZipFile zip = new ZipFile(filePath);
			try {

				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {

					ZipEntry entry = entries.nextElement();
					// Each entry's stream is checked on its own, so one archive can hold several
					// accepted account files.
					if (isValidFile(accountName, zip.getInputStream(entry), requiredCsvFields)) {

						result.add(entry.getName());
					}
				}
			}
			finally {

				zip.close();
			}
		}
		catch (IOException e) {

			LoggerYuGiOhWishlist.warning("Error reading zip file: " + e.getMessage());
			return new ArrayList<>();
		}
		return result;
	}

	/**
	 * An empty required list accepts every entry without reading it; otherwise only the list's
	 * emptiness matters, not its contents. The first CSV row must have at least n-1 fields, and
	 * its first n-1 must equal the column names in order, where n is the column count. With 35
	 * columns, the first 34 names are compared, so a file lacking only the last column still
	 * passes. An empty entry is rejected.
	 */
	private static boolean isValidFile(String accountName, InputStream inputStream,
									   List<String> requiredCsvFields) throws TCGWishlistException {

		if (requiredCsvFields.isEmpty()) {

			return true;
		}
		else {

			try {

				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, TextUtils.getDefaultCharsetDecoder());
				try {

					CSVReader reader = new CSVReader(inputStreamReader);
					try {

						String[] firstLine = reader.readNext();
						if (firstLine != null) {

							String[] requiredHeaders = CardListOpenHelper.getAllColumnsWithoutId();
							if (firstLine.length >= requiredHeaders.length - 1) {

								for (int i = 0; i < requiredHeaders.length - 1; i++) {

									if (!requiredHeaders[i].equals(firstLine[i])) {

										return false;
									}
								}
								return true;
							}
						}
						return false;
					}
					finally {

						reader.close();
					}
				}
				finally {

					inputStreamReader.close();
				}
			}
			catch (IOException | CsvValidationException e) {

				// Read or CSV-format errors are wrapped so callers handle a single exception type.
				throw new TCGWishlistException(e);
			}
		}
	}

	/**
	 * Returns the text before the first ".csv", e.g. "abc.csv" gives "abc", or null when the
	 * suffix is absent.
	 */
	public static String getPackageName(String accountName) {

		int index = accountName.indexOf(CSV_SUFFIX);
		if (index == -1) {

			return null;
		}
		return accountName.substring(0, index);
	}

	/**
	 * Same import without progress reporting: the loader is null and the base is 0.
	 */
	public static synchronized int executeInsertFullCardsFromCSV(InputStream inputStream,
																 SQLiteDatabase db) throws TCGWishlistException {

		return executeInsertFullCardsFromCSV(inputStream, db, null, 0);
	}

	/**
	 * Static synchronized, so all card imports share the class lock. A null db returns 0 without
	 * reading. Each row becomes one all_cards insert, and the result is the number of rows
	 * inserted. Any Exception or Error is logged and stops the import rather than propagating.
	 * Rows inserted before the failure stay in the table, and their count is returned.
	 */
	public static synchronized int executeInsertFullCardsFromCSV(InputStream inputStream, SQLiteDatabase db,
																 CardListOpenHelper.CardLoader loader, int progressBaseStart) throws TCGWishlistException {

		LoggerYuGiOhWishlist.debug(TAG, "Import reading items");
		int numLines = 0;
		if (db == null) {

			return numLines;
		}

		// Closed in the outer finally block whether the import ends normally or by error.
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "all_cards");

		String[] nextLine = null;
		// Quote and escape are set to the NUL character, so quotes and backslashes reach the table
		// as written. Only '|' splits fields, so a field cannot contain one.
		CSVParser parser = new CSVParserBuilder().withSeparator('|')
				.withQuoteChar('\0')
				.withEscapeChar('\0')
				.build();
		try {

			InputStreamReader streamReader = new InputStreamReader(inputStream, TextUtils.getDefaultCharsetDecoder());
			try {

				CSVReader reader = new CSVReaderBuilder(streamReader).withCSVParser(parser).build();
				try {

					// Column indexes are looked up once by name. Note that the CSV's CARD_TYPE
					// field fills the TYPE column and SPELL_CARD_TYPE fills SPELL_TYPE.
					final int cardNameColPos = ih.getColumnIndex("CARD_NAME");
					final int expansionSetColPos = ih.getColumnIndex("EXPANSION_SET");
					final int monsterTypeColPos = ih.getColumnIndex("MONSTER_TYPE");
					final int typeColPos = ih.getColumnIndex("TYPE");
					final int attributeColPos = ih.getColumnIndex("ATTRIBUTE");
					final int levelColPos = ih.getColumnIndex("LEVEL");
					final int spellTypeColPos = ih.getColumnIndex("SPELL_TYPE");
					final int rarityColPos = ih.getColumnIndex("RARITY");
					final int cardNumberColPos = ih.getColumnIndex("CARD_NUMBER");
					final int atkColPos = ih.getColumnIndex("ATK");
					final int defColPos = ih.getColumnIndex("DEF");
					final int textColPos = ih.getColumnIndex("TEXT");
					final int cardNameEsColPos = ih.getColumnIndex("CARD_NAME_ES");
					final int cardNameItColPos = ih.getColumnIndex("CARD_NAME_IT");
					final int cardNameFrColPos = ih.getColumnIndex("CARD_NAME_FR");
					final int cardNameDeColPos = ih.getColumnIndex("CARD_NAME_DE");
					final int cardNamePtColPos = ih.getColumnIndex("CARD_NAME_PT");
					final int cardNameZhColPos = ih.getColumnIndex("CARD_NAME_ZH");
					final int cardNameJpColPos = ih.getColumnIndex("CARD_NAME_JP");
					final int cardNameKoColPos = ih.getColumnIndex("CARD_NAME_KO");
					final int serialNumberColPos = ih.getColumnIndex("SERIAL_NUMBER");
					final int effectColPos = ih.getColumnIndex("EFFECTS");
					// A row shorter than 23 fields throws ArrayIndexOutOfBoundsException. The
					// catch below handles it, so the import ends at that row.
					while ((nextLine = reader.readNext()) != null) {

						// nextLine[] is an array of values from the line
						ih.prepareForInsert();
						// The bind order is free, because each value goes to a column index rather
						// than a position.
						ih.bind(cardNameColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME]);
						ih.bind(expansionSetColPos, nextLine[CardHolderFullInsertFieldPosition.EXPANSION_SET]);
						ih.bind(monsterTypeColPos, nextLine[CardHolderFullInsertFieldPosition.MONSTER_TYPE]);
						ih.bind(attributeColPos, nextLine[CardHolderFullInsertFieldPosition.ATTRIBUTE]);
						ih.bind(atkColPos, nextLine[CardHolderFullInsertFieldPosition.ATK]);
						ih.bind(cardNumberColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NUMBER]);
						ih.bind(defColPos, nextLine[CardHolderFullInsertFieldPosition.DEF]);
						ih.bind(typeColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_TYPE]);
						ih.bind(textColPos, nextLine[CardHolderFullInsertFieldPosition.TEXT]);
						ih.bind(levelColPos, nextLine[CardHolderFullInsertFieldPosition.LEVEL]);
						ih.bind(spellTypeColPos, nextLine[CardHolderFullInsertFieldPosition.SPELL_CARD_TYPE]);
						ih.bind(rarityColPos, nextLine[CardHolderFullInsertFieldPosition.RARITY]);
						ih.bind(cardNameEsColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_ES]);
						ih.bind(cardNameDeColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_DE]);
						ih.bind(cardNameFrColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_FR]);
						ih.bind(cardNameItColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_IT]);
						ih.bind(cardNamePtColPos, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_PT]);
						// Chinese, Korean and Japanese names are stored as Java escape sequences
						// and decoded before binding. The kana field at position 20 is not
						// imported.
						ih.bind(cardNameZhColPos, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_ZH]));
						ih.bind(cardNameKoColPos, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_KO]));
						ih.bind(cardNameJpColPos, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_JP]));
						ih.bind(serialNumberColPos, nextLine[CardHolderFullInsertFieldPosition.SERIAL_NUMBER]);
						ih.bind(effectColPos, nextLine[CardHolderFullInsertFieldPosition.EFFECT]);
						ih.execute();
						numLines++;

						// Reports every 300 rows as base plus count, e.g. base 1000 after 600 rows
						// publishes 1600.
						if (loader != null && numLines % 300 == 0) {

							loader.publishProgress(progressBaseStart + numLines);
						}
					}

				}
				finally {

					if (reader != null) {

						reader.close();
					}
				}
			}
			finally {

				streamReader.close();
			}
		}
		catch (Exception ex) {

			// Logs the number of rows inserted so far and the row being handled, then falls
			// through to return that count.
			LoggerYuGiOhWishlist.debug(TAG, "Error on line " + numLines + " array: " + Arrays.toString(nextLine), ex);
		}
		catch (Error error) {

			LoggerYuGiOhWishlist.debug(TAG, "Error on line " + numLines + " array: " + Arrays.toString(nextLine));
			LoggerYuGiOhWishlist.debug(TAG, "Error on line " + numLines + error.getClass().getName());
		}
		finally {

			IOUtils.closeSilently(ih);
		}
		return numLines;
	}

	public void executeInsertsFromAssetFile(String fileName) {

	}

	/**
	 * Instance-synchronized, unlike the static card import, so calls on different instances do not
	 * exclude each other. A null db returns 0. The result counts every row read, including rows
	 * skipped for bind failures. Read and CSV-format errors are wrapped and thrown rather than
	 * swallowed.
	 */
	public synchronized int executeInsertExpansionSetsFromCSV(InputStream inputStream,
															  SQLiteDatabase db) throws TCGWishlistException {

		LoggerYuGiOhWishlist.debug(TAG, "Import reading items");
		int lineNumber = 0;
		if (db == null) {

			return lineNumber;
		}

		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "expansion_sets");

		// Uses the same pipe-only parsing as the card import.
		CSVParser parser = new CSVParserBuilder().withSeparator('|')
				.withQuoteChar('\0')
				.withEscapeChar('\0')
				.build();
		try {

			InputStreamReader streamReader = new InputStreamReader(inputStream, TextUtils.getDefaultCharsetDecoder());
			try {

				CSVReader reader = new CSVReaderBuilder(streamReader).withCSVParser(parser).build();
				try {

					final int mkmColPos = ih.getColumnIndex("MKM_DESCRIPTION");
					final int expansionNameColPos = ih.getColumnIndex("EXPANSION_NAME");
					final int expansionCodeColPos = ih.getColumnIndex("EXPANSION_CODE");
					final int deExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_DE");
					final int esExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_ES");
					final int frExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_FR");
					final int itExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_IT");
					final int jaExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_JA");
					final int ptExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_PT");
					final int koExpansionNameColPos = ih.getColumnIndex("EXPANSION_NAME_KO");
					String[] nextLine;
					while ((nextLine = reader.readNext()) != null) {
						// nextLine[] is an array of values from the line
						ih.prepareForInsert();
						// A bind failure is logged and the row is skipped.
						try {

							ih.bind(deExpansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_DE]);
							ih.bind(esExpansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ES]);
							ih.bind(frExpansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_FR]);
							ih.bind(itExpansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_IT]);
							ih.bind(ptExpansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_PT]);
							// Japanese and Korean names arrive as Java escape sequences and are
							// decoded before binding.
							ih.bind(jaExpansionNameColPos,
									StringEscapeUtils.unescapeJava(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_JA]));
							ih.bind(koExpansionNameColPos,
									StringEscapeUtils.unescapeJava(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_KO]));
							ih.bind(mkmColPos, nextLine[ExpansionSetInsertFieldPosition.MKM_DESCRIPTION]);
							ih.bind(expansionCodeColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_CODE]);
							ih.bind(expansionNameColPos, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME]);
						}
						catch (Exception e) {

							LoggerYuGiOhWishlist.debug("Error on line " + lineNumber + " array: " + Arrays.toString(nextLine), e);
							// Skipped rows still advance the counter, so the next log message
							// names the right row.
							lineNumber++;
							continue;
						}
						ih.execute();
						lineNumber++;
					}

				}
				finally {

					if (reader != null) {

						reader.close();
					}
				}
			}
			finally {

				streamReader.close();
			}
		}
		catch (IOException | CsvValidationException ex) {

			throw new TCGWishlistException(ex);
		}
		finally {

			IOUtils.closeSilently(ih);
		}
		return lineNumber;
	}

	/**
	 * Copies only the code, name and MKM description from a row of at least 4 fields. The English
	 * name is set from the same EXPANSION_NAME field, and the localized names are not copied.
	 */
	public static ExpansionSetHolder getExpansionSetFromCsvRow(String[] nextLine) {

		ExpansionSetHolder expansionSet = new ExpansionSetHolder();
		expansionSet.setExpansionCode(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_CODE]);
		expansionSet.setExpansionName(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME]);
		expansionSet.setMkmName(nextLine[ExpansionSetInsertFieldPosition.MKM_DESCRIPTION]);
		expansionSet.setNameEnglish(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME]);
		return expansionSet;
	}

	/**
	 * Opens a file of that name inside the export directory. A missing file's
	 * FileNotFoundException is wrapped like any other IOException. The stream is closed when the
	 * overload closes its reader.
	 */
	public String readPackageName(String accountName) throws TCGWishlistException {

		try {

			return readPackageName(new FileInputStream(new File(getExportDirPath(), accountName)));
		}
		catch (IOException e) {

			throw new TCGWishlistException(e);
		}
	}

	/**
	 * Uses the default comma parser with quotes, not the pipe format. The first row is skipped as
	 * a header, and the method returns the first field of the last row. For example, rows "h",
	 * "a,1" and "b,2" give "b". A file with zero or one row gives null.
	 */
	public String readPackageName(InputStream inputStream) throws TCGWishlistException {

		String result = null;
		try {

			InputStreamReader streamReader = new InputStreamReader(inputStream, TextUtils.getDefaultCharsetDecoder());
			try {

				CSVReader reader = new CSVReaderBuilder(streamReader).build();
				try {

					String[] nextLine = reader.readNext();
					if (nextLine != null) {

						while ((nextLine = reader.readNext()) != null) {

							result = nextLine[0];
						}
					}

				}
				finally {

					if (reader != null) {

						reader.close();
					}
				}
			}
			finally {

				streamReader.close();
			}
		}
		catch (IOException | CsvValidationException ex) {

			throw new TCGWishlistException(ex);
		}
		return result;
	}

	/**
	 * Builds the same path as getDefaultExportFile.
	 */
	public static File getExportFile() {

		return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
	}
}
