/*
 * Exports wishlist items to zip archives that hold one CSV entry per list, and reads such entries
 * back into items. Static helpers build archive paths under external storage, derive names from
 * archive and entry names, and pick out the zip entries whose header row matches the current
 * database columns. An instance is bound to an import/export mode, and only the CSV mode does
 * anything. writeCards adds one entry per call to a shared ZipOutputStream and keeps the newest
 * CSVWriter, so close belongs after the last entry. readCards maps rows back by the fixed column
 * positions used when writing.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for import/export cards to a Reader/Writer in CSV format
 */
public class CsvReaderWriter {
    private static final String TAG = CsvReaderWriter.class.getName();
    /**
     * Resolved against the external storage root, not app-private storage.
     */
    private static final String EXPORT_DIR = "yugohwishlist/";
    private static final String EXPORT_ZIP_FILE_TEMPLATE = "yugohwishlist-%s.zip";
    private static final String DEFAULT_EXPORT_ZIP_FILE = "yugohwishlist.zip";
    private static final String CSV_SUFFIX = ".csv";

    public static String getExportDirPath() {
        return getExportDir().getAbsolutePath();
    }

    public static File getExportDir() {
        return new File(Environment.getExternalStorageDirectory(), EXPORT_DIR);
    }

    public static File getExportFile() {
        return getDefaultExportFile();
    }

    public static File getDefaultExportFile() {
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }

    /**
     * A positive date gives a name of the form yugohwishlist-<yyyy_MM_dd>.zip, formatted with the
     * app context; zero or a negative value falls back to the default archive name.
     */
    public static File getExportFileForDate(long date) {
        String fileName;
        if(date > 0) {
            fileName = String.format(EXPORT_ZIP_FILE_TEMPLATE, TCGFormatTypeUtils.getFormattedDate(
                    "yyyy_MM_dd",
                    date, YuGiOhWishlist.getAppContext()));
        } else {
            fileName = getDefaultExportFile().getName();
        }
        return new File(getExportDir(), fileName);
    }

    /**
     * Takes the text between the first '-' and the first ".zip", so "yugohwishlist-x.zip" gives
     * "x". For a dated archive this is the date text. Returns null when either marker is absent,
     * as for the default "yugohwishlist.zip".
     */
    public static String getAccountNameForExport(String fileName) {
        int start = fileName.indexOf('-');
        int end = fileName.indexOf(".zip");
        if(start == -1 || end == -1) {
            return null;
        }
        return fileName.substring(start+1, end);
    }


    /**
     * Holds only the writer made by the latest writeCardsCSV call; earlier ones are replaced, not
     * closed.
     */
    private CSVWriter writer = null;
    /**
     * Chooses the format for both reading and writing; any mode other than CSV makes writeCards do
     * nothing and readCards return an empty list.
     */
    private ImportExportMode importExportMode;

    public CsvReaderWriter(Context context, ImportExportMode importExportMode) {
        this.importExportMode = importExportMode;
    }

    /**
     * CSVWriter closes the writer it wraps, and OutputStreamWriter closes its stream, so this also
     * closes the ZipOutputStream given to writeCards. Call it once, after the final entry.
     */
    public void close() {
        IOUtils.closeSilently(writer);
    }

    /**
     * Interface to represent position of data in CSV string arrays
     */
    public interface WishlistItemCSVFieldPosition {
        int CARD_NAME = 0;
        int RARITY = 1;
        int QUANTITY = 2;
        int VALUE = 3;
        int NOTES = 4;
        int EXPANSION = 5;
        int BB_PRICE = 6;
        int BB_STOCK = 7;
        int BB_FOIL_PRICE = 8;
        int BB_FOIL_STOCK = 9;
    }

    public void writeCards(String name, List<TCGWishlistItem> items, ZipOutputStream outputStream) throws IOException {
        if(importExportMode == ImportExportMode.CSV) {
            writeCardsCSV(name, items, outputStream);
        }

    }


    /**
     * Write the Wishlist items to the zip output stream as an entry named name.csv in CSV format
     * Uses the column names defined in CardListOpenHelper for the first header row
     */
    private void writeCardsCSV(String name, List<TCGWishlistItem> items, ZipOutputStream outputStream) throws IOException {
        outputStream.putNextEntry(new ZipEntry(name + CSV_SUFFIX));
        // A new writer is made per entry over the same zip stream. Only flush runs below, never
        // close, because closing would end the whole archive before later entries.
        writer = new CSVWriter(new OutputStreamWriter(outputStream, importExportMode.getEncoding()));
        String[] entries = CardListOpenHelper.getAllColumnsWithoutId();
        writer.writeNext(entries);

        // The array is sized from the header, so the header must have at least 35 columns for
        // indexes 0 to 34. It is reused for every row, with each slot overwritten before
        // writeNext.
        entries = new String[entries.length];
        for(TCGWishlistItem item : items) {
            WishlistItem card = (WishlistItem) item;
            // The index order here is the column order that readCardsCSV relies on when importing;
            // changing one means changing the other.
            entries[0] = card.getCardName();
            entries[1] = card.getRarity().name();
            entries[2] = Integer.toString(card.getQty());
            entries[3] = Double.toString(card.getValue());
            entries[4] = card.getNotes();
            entries[5] = card.getExpansion();
            entries[6] = Double.toString(card.getTcgpLowPrice());
            entries[7] = Double.toString(card.getTcgpAvgPrice());
            entries[8] = Double.toString(card.getTcgpHighPrice());
            entries[9] = Integer.toString(card.getTcgpId());
            entries[10] = card.getTcgpLink();
            entries[11] = Double.toString(card.getMkmLowPrice());
            entries[12] = Double.toString(card.getMkmEstimatedPrice());
            entries[13] = Double.toString(card.getMkmAvgPrice());
            entries[14] = Double.toString(card.getMkmSellPrice());
            entries[15] = Boolean.toString(card.isFirstEdition());
            entries[16] = card.getCondition().name();
            entries[17] = Boolean.toString(card.isSigned());
            entries[18] = Boolean.toString(card.isAltered());
            entries[19] = Long.toString(card.getInsertionDate());
            entries[20] = card.getCardNameJa();
            entries[21] = card.getCardNamePt();
            entries[22] = card.getCardNameKo();
            entries[23] = card.getCardNameZh();
            entries[24] = card.getCardImageLink();
            entries[25] = card.getAdvoLink();
            entries[26] = card.getAdvoFoilLink();
            entries[27] = card.getAdvoCondition1();
            entries[28] = card.getAdvoCondition2();
            entries[29] = Double.toString(card.getAdvoPrice1());
            entries[30] = Double.toString(card.getAdvoPrice2());
            entries[31] = Double.toString(card.getAdvoFoilPrice1());
            entries[32] = Double.toString(card.getAdvoFoilPrice2());
            entries[33] = card.getAdvoFoilCondition1();
            entries[34] = card.getAdvoFoilCondition2();
            writer.writeNext(entries);
        }
        try {
            // Flushing pushes buffered text into the current entry before closeEntry seals it;
            // skipping it would leave rows in the writer buffer.
            writer.flush();
            outputStream.closeEntry();
        } catch(Exception ex) {
            LoggerYuGiOhWishlist.debug(TAG, "Error closing zip Entry");
            throw ex;
        }
    }

    /**
     * Return the names of the entries in the zip file @param zipFileName that are valid CSV export files
     */
    public static List<String> getImportFileNamesFromZip(String name, List<String> languages, String zipFileName)
            throws TCGWishlistException {
        // A missing archive gives an empty list. An IOException also gives an empty list, dropping
        // any names found before it. A TCGWishlistException from isValidFile propagates to the
        // caller.
        List<String> fileNameList = new ArrayList<>();
        try {
            File zipFile = new File(zipFileName);
            if(!zipFile.exists()) {
                return fileNameList;
            }
            // Closing the zip also closes the entry streams that isValidFile leaves open.
            try(ZipFile zip = new ZipFile(zipFileName)) {
                for(Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    InputStream inputStream = zip.getInputStream(entry);
                    // With an empty languages list every entry is accepted without its stream
                    // being read.
                    if(isValidFile(name, inputStream, languages)) {
                        fileNameList.add(entry.getName());
                    }
                }
            }
        } catch(IOException ex) {
            LoggerYuGiOhWishlist.warning("Error reading zip file: " + ex.getMessage());
            return new ArrayList<>();
        }

        return fileNameList;
    }

    /**
     * Returns true if we are able to read the input stream and it contains a valid header row
     * corresponding to the export header
     */
    private static boolean isValidFile(String name, InputStream inputStream, List<String> languages) throws TCGWishlistException {

        // An empty list skips every header check, so any entry counts as valid.
        if(languages.isEmpty()) {
            return true;
        }

        CSVParser parser = new CSVParserBuilder().build();
        // Try-with-resources closes the reader and, through it, the entry stream.
        try(InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            CSVReader reader = new CSVReaderBuilder(inputStreamReader).withCSVParser(parser).build()) {
            String[] nextLine = reader.readNext();
            // An empty entry, whose first read gives null, and a header that is too short both end
            // in false.
            if(nextLine != null) {
                String[] checkCols = CardListOpenHelper.getAllColumnsWithoutId();
                // The file header needs at least the columns of the current export but its last,
                // which is not compared, so a file missing only that column still matches.
                if(nextLine.length >= checkCols.length - 1) {
                    // Each cell is compared exactly, case included, in column order. For example,
                    // if the header had 35 columns, a file whose first 34 cells match is accepted
                    // whatever follows them.
                    for(int i = 0; i < checkCols.length - 1; i++) {
                        if(!checkCols[i].equals(nextLine[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch(CsvValidationException | IOException e) {
            // Parse and read failures are wrapped, so the whole zip scan stops instead of marking
            // just this entry invalid.
            throw new TCGWishlistException(e);
        }
        return false;
    }

    /**
     * Returns the list name from the input file name minus suffix .csv,
     * or the name marked as an invalid archive type if it has no .csv suffix
     * 'cardlist' returned for input 'cardlist.csv'
     */
    public static String getCSVFileName(String name) {
        // Looks for the first ".csv" anywhere in the name, so "a.csv.bak" also gives "a".
        int pos = name.indexOf(CSV_SUFFIX);
        // Without ".csv" the name is kept and the localized invalid-archive text is appended in
        // parentheses, e.g. "list (<text>)".
        return pos == -1 ? name + " (" + YuGiOhWishlist.getAppContext().getString(R.string.importInvalidArchiveType) + ")" : name.substring(0, pos);
    }

    public List<WishlistItem> readCards(InputStreamReader inputStreamReader) throws TCGWishlistException {
        if(importExportMode == ImportExportMode.CSV) {
            // Uses a CSVReader with the default parser. The stream is not closed here; the caller
            // keeps it.
            return readCardsCSV(new CSVReader(inputStreamReader));
        }
        return new ArrayList<>();
    }

    /**
     * Return list of valid cards from CSV file if valid
     *
     * @throws TCGWishlistException if there were errors reading the file
     */
    private List<WishlistItem> readCardsCSV(CSVReader reader) throws TCGWishlistException {
        LoggerYuGiOhWishlist.debug(TAG, "Import reading items");
        String[] entries;
        List<WishlistItem> itemList = new ArrayList<>();
        try {
            // the first row is the header
            if(reader.readNext() != null) {
                while((entries = reader.readNext()) != null) {
                    // Rows with no cells or an empty first cell are skipped, since the card name
                    // is needed to build an item.
                    if(entries.length != 0 && !TextUtils.isEmpty(entries[0])) {
                        WishlistItem item = new WishlistItem(entries[0]);
                        try {
                            // An unknown rarity name makes valueOf throw; the catch leaves the
                            // item's rarity as the constructor set it. The same holds for each
                            // field below.
                            item.setRarity(Rarity.valueOf(entries[1]));
                        } catch(Exception e) {
                        }
                        try {
                            item.setQty(entries[2]);
                        } catch(Exception e) {
                        }
                        try {
                            item.setValue(entries[3]);
                        } catch(Exception e) {
                        }
                        try {
                            item.setNotes(entries[4]);
                        } catch(Exception e) {
                        }
                        try {
                            item.setExpansion(entries[5]);
                        } catch(Exception e) {
                        }
                        // Each group starts at its own column, however far the group before got.
                        int count = 6;
                        try {
                            item.setTcgpLowPrice(entries[count++]);
                            item.setTcgpAvgPrice(entries[count++]);
                            item.setTcgpHighPrice(entries[count++]);
                            item.setTcgpId(entries[count++]);
                            item.setTcgpLink(entries[count++]);
                            item.setMkmLowPrice(entries[count++]);
                            item.setMkmEstimatedPrice(entries[count++]);
                            item.setMkmAvgPrice(entries[count++]);
                            item.setMkmSellPrice(entries[count++]);
                        } catch(Exception e) {
                        }

                        count = 15;
                        try {
                            // Boolean.valueOf gives false for any text other than "true" in any
                            // case, so a missing flag imports as false.
                            item.isFirstEdition(Boolean.valueOf(entries[count++]));
                        } catch(Exception e) {
                        }
                        count = 16;
                        try {
                            item.setCondition(CardCondition.valueOf(entries[count++]));
                            item.setSigned(Boolean.valueOf(entries[count++]));
                            item.setAltered(Boolean.valueOf(entries[count++]));
                            item.setInsertionDate(Long.valueOf(entries[count++]));
                        } catch(Exception e) {
                        }

                        count = 20;
                        try {
                            item.setCardNameJa(entries[count++]);
                            item.setCardNamePt(entries[count++]);
                            item.setCardNameKo(entries[count++]);
                            item.setCardNameZh(entries[count++]);
                            item.setCardImageLink(entries[count++]);
                        } catch(Exception e) {
                        }

                        count = 25;
                        try {
                            item.setAdvoLink(entries[count++]);
                            item.setAdvoFoilLink(entries[count++]);
                            item.setAdvoCondition1(entries[count++]);
                            item.setAdvoCondition2(entries[count++]);
                            item.setAdvoPrice1(Double.valueOf(entries[count++]));
                            item.setAdvoPrice2(Double.valueOf(entries[count++]));
                            item.setAdvoFoilPrice1(Double.valueOf(entries[count++]));
                            item.setAdvoFoilPrice2(Double.valueOf(entries[count++]));
                            item.setAdvoFoilCondition1(entries[count++]);
                            item.setAdvoFoilCondition2(entries[count++]);

                        } catch(Exception e) {
                        }

                        itemList.add(item);
                    }
                }
            }
        } catch(IOException | CsvValidationException e) {
            throw new TCGWishlistException(e);
        }
        return itemList;
    }
}
