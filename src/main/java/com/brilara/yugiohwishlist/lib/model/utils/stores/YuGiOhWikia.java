/*
 * Builds a wiki page URL for a wishlist card and returns the resource ids and match string that
 * SiteLink requires. The card name is trimmed and capitalized, minor words are lowered, known
 * title exceptions and special characters are rewritten, and then spaces and question marks are
 * escaped for the URL path.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class YuGiOhWikia implements SiteLink {
    private static final String SEARCH_LINK = "http://yugioh.wikia.com/wiki/%s";
    private static final String STRING_TO_MATCH = "yugioh.wikia";

    @Override
    public String getLink(TCGWishlistItem wishlistItem) {
        // The name is inserted into the URL without further encoding, so the helper must already
        // return a path-ready string.
        return String.format(Locale.US, SEARCH_LINK, getYuGiOhWikiaCardName(wishlistItem));
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_yugiohWikiaImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeYuGiOhWikia;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_wikia;
    }

    private String getYuGiOhWikiaCardName(TCGWishlistItem wishlistItem) {
        String pageName = TextUtils.getCapitalizedString(wishlistItem.getCardName().trim());
        // Minor words stay lower case in the wiki page titles
        for (String minorWord : new String[]{
                " The ",
                " Of ",
                " In ",
                " A ",
                " To ",
                " From ",
                " For ",
                " And ",
                " De ",
                " On ",
                " Or ",
                " With ",
                " Mdl ",
                " As ",
                " Be ",
                " Erat ",
                " At ",
                " O' ",
                " An ",
                " By ",
                " Is ",
        }) {
            // Each minor word is padded with spaces, so only whole interior words change and the
            // first word keeps its capital. For example, "Ghosts From The Past" becomes "Ghosts
            // from the Past" here, and the exception table below restores it to "Ghosts From the
            // Past".
            pageName = pageName.replaceAll(minorWord, minorWord.toLowerCase(Locale.US));
        }

        // Title exceptions and URL encoding of special characters
        Map<String, String> replacements = new TreeMap<>();

        replacements.put("- the ", "- The ");
        replacements.put("Exxod, Master of the Guard", "Exxod Master of the Guard");
        replacements.put("Dragged Down Into the Grave", "Dragged Down into the Grave");
        replacements.put("At One with the Sword", "At One With the Sword");
        replacements.put("Code a ", "Code A ");
        replacements.put("HERO the ", "HERO The ");
        replacements.put("Tour Bus to Forbidden Realms", "Tour Bus To Forbidden Realms");
        replacements.put("Grandopolis, the Eternal Golden City", "Grandopolis, The Eternal Golden City");
        replacements.put("Ghosts from the Past", "Ghosts From the Past");
        replacements.put("%", "%25");
        replacements.put(String.valueOf('\u0391'), "%CE%B1");
        replacements.put(String.valueOf('\u03B1'), "%CE%B1");
        replacements.put(String.valueOf('\u2606'), "%E2%98%86");
        replacements.put(String.valueOf('\u03A9'), "%CE%A9");

        // TreeMap iterates its keys in sorted order, so "%" is escaped first. Otherwise the
        // percent sequences produced for the Greek and star characters would be escaped a second
        // time.
        for (String old : replacements.keySet()) {
            pageName = pageName.replaceAll(old, replacements.get(old));
        }

        // This runs after the table because several of its keys contain spaces. The "?" escape
        // comes after the "%" escape, so "%3F" stays intact.
        pageName = pageName.replaceAll(" ", "_");
        pageName = pageName.replaceAll("\\?", "%3F");
        return pageName;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }

}
