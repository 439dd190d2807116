/*
 * Writes a wishlist as one plain-text entry inside a zip stream that the caller has already
 * opened. The entry name gets the mode's extension appended, and each card becomes a "quantity
 * name" line. The entry is closed whether or not the writing succeeded.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportTextWriter {

    public static void writeToZipFile(String fileName, List<TCGWishlistItem> cards, ZipOutputStream writer, String xmlWriter, ImportExportMode mode) throws IOException {
        BufferedWriter bw = null;
        // For example, the file name cards with a mode whose extension is txt gives the entry name
        // cards.txt, which is also the name used in the warning.
        fileName += "." + mode.getExtension();
        
        try {
        	writer.putNextEntry(new ZipEntry(fileName));

            bw = new BufferedWriter(new OutputStreamWriter(writer));
            for (TCGWishlistItem card : cards) {
                bw.write(card.getQty() + " " + card.getCardName() + "\n");
            }
            // The writer is flushed but never closed, because closing it would also close the zip
            // stream and block any later entries.
            bw.flush();
        } catch (IOException e) {
            // The exception is logged and rethrown, so the caller still sees the failure and can
            // stop building the archive.
            LoggerYuGiOhWishlist.warning("Error zipping: " + fileName + ": " + mode, e);
            throw e;
        } finally {
        	try {
        		// The entry is closed in finally so that the caller can start another entry. A
        		// failure here is swallowed so that it cannot hide an exception already being
        		// thrown.
        		writer.closeEntry();
        	} catch (Exception e) {
        		// Ignored: the entry could not be closed.
        	}
        }
    }

}
