/*
 * Opens a card search on BIG WEB in place of the inherited link.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.BigWebTcg;

import java.util.Locale;

/**
 * BIG WEB link utility class.
 */
public class BigWeb extends BigWebTcg {

    private static final String SEARCH_LINK = "http://www.bigweb.co.jp/ver2/yugioh_index.php?search=yes&type_id=9&action=search&shape=1&seriesselect=&tyselect=&colourselect=&langselect=&selecttext=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        // The item's name is already UTF-8 encoded, so %s inserts it unchanged; Locale.US keeps
        // the formatting independent of the device language.
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }
}
