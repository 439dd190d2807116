/*
 * Reads and writes YDK deck text for the wishlist. On import, each non-empty line is either a
 * section header, a comment, or a card serial number. A serial is padded with zeros to eight
 * digits, resolved to a card name through the database, and merged into one item per name and
 * section, with the section kept in the item's notes. On export, serials are taken from each
 * item's first card holder and stripped of leading zeros. They are grouped by the section named in
 * the notes and written as a single zip entry. Only the YDK mode is handled.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.content.Context;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TxtReaderWriter {
    private static final String TAG = TxtReaderWriter.class.getName();
    public static final int SERIAL_NUMBER_SIZE = 8;

    private ImportExportMode mImportExportMode;
    private Context mContext;
    private static final String YDK_SEPARATOR = "#";
    private static final String YDK_MAIN = "main";
    private static final String YDK_EXTRA = "extra";
    private static final String YDK_SIDE = "side";

    public TxtReaderWriter(Context context, ImportExportMode mode) {
        super();
        mContext = context;
        mImportExportMode = mode;
    }

    /**
     * @param inputStreamReader to read the file
     * @return the card's List read and their qty
     */
    public List<WishlistItem> readCards(InputStreamReader inputStreamReader) throws TCGWishlistException {
        List<WishlistItem> cardList = new ArrayList<WishlistItem>();

        switch (mImportExportMode) {
            case YDK: {
                cardList = readYDKCards(inputStreamReader);
                break;
            }
        }

        return cardList;
    }

    /**
     * @param inputStreamReader to read the file
     * @return the card's List read
     */
    public List<WishlistItem> readYDKCards(InputStreamReader inputStreamReader) throws TCGWishlistException {
        BufferedReader br = null;
        br = new BufferedReader(inputStreamReader);
        List<WishlistItem> cardList = new ArrayList<WishlistItem>();
        WishlistCardsDataSource db = WishlistCardsDataSource.getInstance(mContext, false);
        String line;
        // Cards that come before any header get an empty section in their notes.
        String type = "";

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // Matched with contains, so a line such as "#main deck" also switches the section.
                if (line.contains(YDK_SEPARATOR + YDK_MAIN)) {
                    type = "main";
                    continue;
                } else if (line.contains(YDK_SEPARATOR + YDK_EXTRA)) {
                    type = "extra";
                    continue;
                } else if (line.contains(YDK_SIDE)) {
                    type = "side";
                    continue;
                } else if (line.startsWith(YDK_SEPARATOR)) {
                    continue;
                }

                WishlistItem wishlistItem;

                // Example: the line "1234" is looked up as "00001234".
                String cardSerialNumber = getSerialNumberAddingPaddingZeroes(line);
                List<TCGCardHolder> cardHolders = db.getCardHolderListFromSerialNumber(cardSerialNumber);
                if(cardHolders.size() == 0) {
                    //Card not found
                    UtilsLogger.debug(TAG, "YDK Card not found for: " + line);
                    // An unknown serial keeps the raw line as the card name, so the item is still
                    // imported.
                    wishlistItem = new WishlistItem(line);
                } else {
                   wishlistItem = new WishlistItem(cardHolders.get(0).getCardName());
                }

                wishlistItem.setNotes(type);
                boolean found = false;
                // Linear scan keyed on name plus section. Each repeat of a card within a section
                // adds one to the quantity of the first matching item, and the same card in
                // another section becomes a separate item.
                for (WishlistItem tempWishlistItem : cardList) {
                    if (tempWishlistItem.getCardName().equals(wishlistItem.getCardName())
                            && tempWishlistItem.getNotes().equals(wishlistItem.getNotes())) {
                        found = true;
                        tempWishlistItem.setQty(tempWishlistItem.getQty() + 1);
                        break;
                    }
                }
                if (!found) {
                    cardList.add(wishlistItem);
                }
            }
        } catch (IOException e) {
            // A read failure discards the partial list and is rethrown wrapped in the wishlist
            // exception.
            throw new TCGWishlistException(e);
        }

        return cardList;
    }

    /**
     * Writes nothing for modes other than YDK.
     */
    public void writeCards(String filename, List<TCGWishlistItem> cards, ZipOutputStream out) throws IOException {
        if (mImportExportMode == ImportExportMode.YDK) {
            writeCardsYDK(filename, cards, out);
        }
    }

    private void writeCardsYDK(String filename,  List<TCGWishlistItem> cards, ZipOutputStream out) throws IOException {
        ZipEntry zipEntry = new ZipEntry(filename + "." + mImportExportMode.getExtension());
        out.putNextEntry(zipEntry);

        // This writer is flushed but never closed, because closing it would also close the
        // ZipOutputStream that the caller still uses for other entries.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, mImportExportMode.getEncoding()));
        WishlistCardsDataSource db = WishlistCardsDataSource.getInstance(mContext, false);

        List<String> mainCards = new ArrayList<String>();
        List<String> sideCards = new ArrayList<String>();
        List<String> extraCards = new ArrayList<String>();

        for (TCGWishlistItem item : cards) {
            String cardName = item.getCardName();
            int qty = item.getQty();
            List<TCGCardHolder> cardHolders = db.getCardHolderListFromAllCards(cardName);

            // Example: a stored serial "00001234" becomes "1234". When no holder is found, the
            // serial is empty and the card is skipped below.
            String serialNumber = cardHolders.size() == 0? "" : ((CardHolder) cardHolders.get(0)).getSerialNumber();
            serialNumber = getSerialNumberRemovingPaddingZeroes(serialNumber);

            if(TextUtils.isEmpty(serialNumber)) {
                UtilsLogger.debug(TAG, "YDK Serial number not found for " + cardName);
                continue;
            }

            String notes = item.getNotes();

            // The serial is written once for each unit of quantity, so a quantity of 3 gives three
            // lines, and a quantity of 0 or less gives none.
            for (int i = 1; i <= qty; i++) {
                if(TextUtils.isEmpty(notes)) {
                    mainCards.add(serialNumber);
                } else {
                    // Notes are checked for "extra" before "side". Notes that contain neither word
                    // go to main.
                    if(notes.contains(YDK_EXTRA)) {
                        extraCards.add(serialNumber);
                    } else if(notes.contains(YDK_SIDE)) {
                        sideCards.add(serialNumber);
                    } else {
                        mainCards.add(serialNumber);
                    }
                }
            }
        }

        bw.write("#created by ...");
        bw.newLine();

        // Sections are written in the order main, extra, side, and an empty section gets no header
        // at all.
        writeLine(bw, mainCards, "#main");
        writeLine(bw, extraCards, "#extra");
        writeLine(bw, sideCards, "!side");

        try {
            // Flushing must come before closeEntry, or buffered text would miss this entry.
            bw.flush();
            out.closeEntry();
        } catch(Exception e) {
            LoggerYuGiOhWishlist.debug(TAG, "Error closing zip Entry");
            throw e;
        }
    }

    private void writeLine(BufferedWriter bw, List<String> cards, String prefix) throws IOException {
        if(cards.size() > 0) {
            bw.write(prefix);
            bw.newLine();
            for(String card : cards) {
                bw.write(card);
                bw.newLine();
            }
        }
    }

    /**
     * Strings of eight or more characters are returned unchanged. An empty string becomes eight
     * zeros.
     */
    public static String getSerialNumberAddingPaddingZeroes(String serialNumber) {
        while(serialNumber.length() < SERIAL_NUMBER_SIZE) {
            serialNumber = "0" + serialNumber;
        }

        return serialNumber;
    }

    /**
     * Removes every leading zero, so a string of only zeros becomes empty, and that empty result
     * makes writeCardsYDK skip the card.
     */
    public static String getSerialNumberRemovingPaddingZeroes(String serialNumber) {
        while(serialNumber.startsWith("0")) {
            serialNumber = serialNumber.substring(1);
        }

        return serialNumber;
    }
}
