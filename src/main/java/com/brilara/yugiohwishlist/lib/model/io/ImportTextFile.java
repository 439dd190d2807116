/*
 * Wraps a character stream of card-list text for a given import mode and turns lines into
 * WishlistItem objects. parseCardMWS parses one line of the form "quantity name", optionally
 * prefixed by the SB: sideboard token.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to read "text" files
 */
public class ImportTextFile {
    private static final String MTGO_SB_TOKEN = "sideboard";
    private static final String MWS_SB_TOKEN = "SB:";

    private BufferedReader buffer;
    /**
     * This field starts false in the constructor.
     */
    private boolean sideboard;
    private ImportExportMode mode;

    public ImportTextFile(InputStreamReader isr, ImportExportMode mode) {
        buffer = new BufferedReader(isr);
        sideboard = false;
        this.mode = mode;
    }

    public List<WishlistItem> readCards() throws IOException {
        List<WishlistItem> cards = new ArrayList<>();
        switch (mode) {
            default:
                break;
        }
        return cards;
    }

    private WishlistItem parseCardMWS(String currentLine) {
        WishlistItem card = null;

        // Blank lines and lines beginning with "//" give null. The comment check runs before
        // trimming, so an indented "//" line is still parsed.
        if (!TextUtils.isEmptyTrim(currentLine) && !currentLine.startsWith("//")) {
            currentLine = currentLine.trim();
            boolean sb;
            if (currentLine.startsWith(MWS_SB_TOKEN)) {
                sb = true;
                // replace removes every occurrence of the token, not only the leading one.
                currentLine = currentLine.replace(MWS_SB_TOKEN, "").trim();
            } else {
                sb = false;
            }
            // There must be at least one character before the first space. For example, "SB: 2
            // Dark Magician" gives a sideboard card with quantity "2" and name "Dark Magician",
            // while a line with no space gives null.
            int index = currentLine.indexOf(" ");
            if (index > 0) 	{
                String qty = currentLine.substring(0, index).trim();
                String name = currentLine.substring(index, currentLine.length()).trim();

                card = new WishlistItem(name);

                // The quantity is passed on as the raw text before the first space, without being
                // checked as a number.
                card.setQty(qty);

                if (sb) {
                    // A sideboard card is marked only through its notes text.
                    card.setNotes(YuGiOhWishlist.getAppContext().getString(R.string.sideboard));
                }
            }
        }

        return card;
    }
}
