/*
 * Builds plain-text share messages for wishlist cards, shaped by switches read from the default
 * SharedPreferences on every call. getListAsString walks a list and turns each item into a compact
 * row through getShareRowList while summing a total value, then puts the optional header from
 * getShareHeader in front. getShareItem instead writes one detailed card description, followed by
 * the same store blocks and a fixed footer. shareTCGP and shareMKM append their price blocks into
 * the caller's StringBuilder, so the order of the calls sets the order of the text. The class
 * keeps no state beyond its string constants.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;

import java.util.List;

public class ShareUtils {

    /**
     * Joins fields that share one line, and also trails flags such as the first-edition label in
     * the detailed text.
     */
    private static final String PRICE_SEPARATOR = " | ";
    /**
     * Joins a label to its value, for example a price label, then ": ", then the formatted price.
     */
    private static final String PARAMETER_SEPARATOR = ": ";

    /**
     * Appended after each store block in compact rows so that whatever follows starts on a new
     * line indented by two tabs.
     */
    private static final String STORE_DELIMITER = "\n\t\t";

    /**
     * Throwing stops the class from being instantiated even through reflection; every member is
     * static.
     */
    private ShareUtils() {
        throw new AssertionError();
    }

    /**
     * Returns one compact row for a single item: a heading line built from optional parts, then an
     * optional custom-value line and optional store price blocks. Each part has its own share
     * preference, which falls back to its boolean resource default when unset. The first-edition
     * suffix is controlled by the foil share preference and also needs the item's first-edition
     * flag. Example with qty, rarity and foil sharing on and expansion off, for a first-edition
     * item of qty 3: qty 3 and a space, the card name, the rarity text in parentheses, the
     * first-edition label in parentheses, then a newline.
     */
    public static String getShareRowList(Context context, WishlistItem wishlistItem) {
        StringBuilder rowStringBuilder = new StringBuilder();

        Resources resources = context.getResources();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once and passed to both store helpers, so this single preference decides whether a
        // store link follows each store's prices.
        boolean shareServerLinkFlag = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_store_link), resources.getBoolean(R.bool.default_preference_share_store_link));

        //Single row - qty card name [expansion] (rarity) (first edition)
        String sharedFirst = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_foil), resources.getBoolean(R.bool.default_preference_share_foil)) && wishlistItem.isFirstEdition() ? " (" + context.getString(R.string.label_first) + ")" : "";
        String sharedQty = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_qty), resources.getBoolean(R.bool.default_preference_share_qty)) ? wishlistItem.getQty() + " " : "";
        String sharedExpansion = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_expansion), resources.getBoolean(R.bool.default_preference_share_expansion)) ? " [" + wishlistItem.getExpansion() + "]" : "";
        String sharedRarity = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_rarity), resources.getBoolean(R.bool.default_preference_share_rarity)) ? " (" + wishlistItem.getRarity().getRarityText(context) + ")" : "";

        // Every optional part carries its own leading or trailing space, so a disabled part
        // collapses to an empty string without leaving a doubled space.
        rowStringBuilder.append(sharedQty + wishlistItem.getCardName() + sharedExpansion + sharedRarity + sharedFirst + "\n");
        // The custom-value line ends with a newline and a tab, so a store block that follows
        // starts indented.
        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_custom), resources.getBoolean(R.bool.default_preference_share_custom))) {
            rowStringBuilder.append(context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem, StoreMode.CUSTOM) + "\n\t");
        }

        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_tcgp), resources.getBoolean(R.bool.default_preference_share_tcgp))) {
            shareTCGP(context, wishlistItem, rowStringBuilder, shareServerLinkFlag);
            // The delimiter is added after every enabled block, so a row with both stores enabled
            // ends with it before the next row begins.
            rowStringBuilder.append(STORE_DELIMITER);
        }

        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_mkm), resources.getBoolean(R.bool.default_preference_share_mkm))) {
            shareMKM(context, wishlistItem, rowStringBuilder, shareServerLinkFlag);
            rowStringBuilder.append(STORE_DELIMITER);
        }
        return rowStringBuilder.toString();
    }

    /**
     * Builds a detailed description of one card: name, attribute and type, monster type and set,
     * optional rarity and custom value, text, attack, personal flags, insertion date, then store
     * blocks and the footer. The casts require this app's WishlistItem and CardHolder subtypes;
     * any other subtype throws ClassCastException. When showPersonalDetails is false, condition,
     * altered and signed are left out, but the first-edition label is still written.
     */
    public static String getShareItem(Context context, TCGWishlistItem tcgWishlistItem, TCGCardHolder tcgCardHolder,
                                      ExpansionSetHolder expansionSetHolder, boolean showPersonalDetails) {
        WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
        CardHolder cardHolder = (CardHolder) tcgCardHolder;
        StringBuilder rowStringBuilder = new StringBuilder();

        Resources resources = context.getResources();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing card holder is replaced by an empty one so the getters below can run; only
        // attribute and attack are null-checked, and the other fields print whatever the empty
        // holder returns.
        if (cardHolder == null) {
            cardHolder = new CardHolder();
        }

        // Without set details, the expansion line still shows the expansion name stored on the
        // wishlist item.
        if (expansionSetHolder == null) {
            expansionSetHolder = new ExpansionSetHolder();
            expansionSetHolder.setExpansionName(wishlistItem.getExpansion());
        }

        boolean shareServerLinkFlag = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_store_link), resources.getBoolean(R.bool.default_preference_share_store_link));

        rowStringBuilder.append(context.getString(R.string.label_cardName) + PARAMETER_SEPARATOR + wishlistItem.getCardName() + "\n");

        if (cardHolder.getAttribute() != null) {
            // Ends with the field separator rather than a newline, so the type is written on the
            // same line as the attribute.
            rowStringBuilder.append(context.getString(R.string.label_attribute) + PARAMETER_SEPARATOR + cardHolder.getAttribute() + PRICE_SEPARATOR);
        }

        rowStringBuilder.append(context.getString(R.string.label_type) + PARAMETER_SEPARATOR + cardHolder.getCardType() + "\n");

        rowStringBuilder.append(context.getString(R.string.label_monster_type) + PARAMETER_SEPARATOR + cardHolder.getMonsterType() + PRICE_SEPARATOR + context.getString(R.string.label_expansion_set) + PARAMETER_SEPARATOR + expansionSetHolder.getExpansionName() + "\n");

        // Rarity and custom value share one line, and both appear only when custom-value sharing
        // is enabled.
        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_custom), resources.getBoolean(R.bool.default_preference_share_custom))) {
            rowStringBuilder.append(context.getString(R.string.label_rarity) + PARAMETER_SEPARATOR + wishlistItem.getRarity() + PRICE_SEPARATOR + context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem, StoreMode.CUSTOM) + "\n");
        }

        rowStringBuilder.append(context.getString(R.string.label_text) + PARAMETER_SEPARATOR + cardHolder.getText() + "\n");

        String atk = cardHolder.getAtk();
        if (atk != null) {
            rowStringBuilder.append(context.getString(R.string.label_atk) + PARAMETER_SEPARATOR + atk + "\n");
        }

        if (showPersonalDetails)
            rowStringBuilder.append(context.getString(R.string.label_condition) + PARAMETER_SEPARATOR + context.getString(wishlistItem.getCondition().getStringId()) + "\n");
        if (wishlistItem.isFirstEdition())
            rowStringBuilder.append(context.getString(R.string.label_first) + PRICE_SEPARATOR);
        if (wishlistItem.isAltered() && showPersonalDetails)
            rowStringBuilder.append(context.getString(R.string.label_altered) + PRICE_SEPARATOR);
        if (wishlistItem.isSigned() && showPersonalDetails)
            rowStringBuilder.append(context.getString(R.string.label_signed));

        // Closes the flags line even when no flag was written, which leaves an empty line.
        rowStringBuilder.append("\n");

        // The insertion date string is substituted into a formatted string resource.
        rowStringBuilder.append(context.getString(R.string.label_insertion_date, wishlistItem.getInsertionDateString()));
        rowStringBuilder.append("\n");
        rowStringBuilder.append(context.getString(R.string.shareSeparator));
        rowStringBuilder.append("\n");

        // Unlike compact rows, the detailed text closes each enabled store block with the share
        // separator resource.
        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_tcgp), resources.getBoolean(R.bool.default_preference_share_tcgp))) {
            shareTCGP(context, wishlistItem, rowStringBuilder, shareServerLinkFlag);
            rowStringBuilder.append(context.getString(R.string.shareSeparator));
        }

        if (sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_mkm), resources.getBoolean(R.bool.default_preference_share_mkm))) {
            shareMKM(context, wishlistItem, rowStringBuilder, shareServerLinkFlag);
            rowStringBuilder.append(context.getString(R.string.shareSeparator));
        }

        // The footer begins with its own newline, so together with this one a blank line comes
        // before it.
        rowStringBuilder.append("\n").append(getShareFooter(context));

        return rowStringBuilder.toString();
    }

    /**
     * Appends a store title line, then low, average and high prices on one line, each formatted
     * with this store's currency by FormatTypeUtils, then the item's store link when
     * addStoreServerLink is true. Returns the same builder it was given; the callers here ignore
     * that return.
     */
    private static StringBuilder shareTCGP(Context context, WishlistItem wishlistItem, StringBuilder rowStringBuilder, boolean addStoreServerLink) {
        rowStringBuilder.append(context.getString(R.string.storetitleTCGP) + PARAMETER_SEPARATOR + "\n");
        rowStringBuilder.append(context.getString(R.string.label_tcgplowprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpLowPrice(), StoreMode.TCGP) + PRICE_SEPARATOR
                + context.getString(R.string.label_tcgpavgprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpAvgPrice(), StoreMode.TCGP) + PRICE_SEPARATOR
                + context.getString(R.string.label_tcgphighprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpHighPrice(), StoreMode.TCGP) + PRICE_SEPARATOR + "\n");

        if (addStoreServerLink)
            rowStringBuilder.append(StoreMode.TCGP.getLink(wishlistItem) + "\n");

        return rowStringBuilder;
    }

    /**
     * Same layout as shareTCGP, but with four prices on the line: estimated, low, average and
     * sell.
     */
    private static StringBuilder shareMKM(Context context, WishlistItem wishlistItem, StringBuilder rowStringBuilder, boolean addStoreServerLink) {
        rowStringBuilder.append(context.getString(R.string.storeTitleMKM) + PARAMETER_SEPARATOR + "\n");
        rowStringBuilder.append(context.getString(R.string.label_mkmestimatedprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getMkmEstimatedPrice(), StoreMode.MKM) + PRICE_SEPARATOR
                + context.getString(R.string.label_mkmlowprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getMkmLowPrice(), StoreMode.MKM) + PRICE_SEPARATOR
                + context.getString(R.string.mkm_avg_price) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getMkmAvgPrice(), StoreMode.MKM) + PRICE_SEPARATOR
                + context.getString(R.string.mkm_sell_price) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(wishlistItem.getMkmSellPrice(), StoreMode.MKM) + "\n");
        if (addStoreServerLink)
            rowStringBuilder.append(StoreMode.MKM.getLink(wishlistItem) + "\n");

        return rowStringBuilder;
    }

    /**
     * Fixed trailer built only from resources and the application version: separators around the
     * app name with its version, the webstore link, and the blog and social links, with each label
     * and link joined by " | ".
     */
    private static String getShareFooter(Context context) {
        return "\n" +
                context.getString(R.string.shareSeparator) + "\n" +
                context.getString(R.string.app_name) + " " + YuGiOhWishlist.getApplicationVersion() + "\n" +
                context.getString(R.string.webstore_name) + " | " + URLUtils.getWebstoreLink(context, false) + "\n" +
                context.getString(R.string.url_label_blog) + " | " + context.getString(R.string.url_brilara) + "\n" +
                context.getString(R.string.shareSeparator) +
                context.getString(R.string.url_label_facebook) + " | " + context.getString(R.string.url_facebook) + "\n" +
                context.getString(R.string.url_label_google_plus) + " | " + context.getString(R.string.url_google_plus) + "\n" +
                context.getString(R.string.url_label_tumblr) + " | " + context.getString(R.string.url_tumblr) + "\n" +
                context.getString(R.string.url_label_twitter) + " | " + context.getString(R.string.url_twitter) + "\n" +
                context.getString(R.string.url_label_rss) + " | " + context.getString(R.string.url_rss) + "\n" +
                context.getString(R.string.shareSeparator);
    }

    /**
     * Returns an empty string when the header preference is off. Otherwise it writes a leading
     * newline, the item count, the total price formatted for the store chosen in the sort-store
     * preference, and a separator. That store's title is added in parentheses only when it is
     * non-empty.
     */
    private static String getShareHeader(Context context, double totalPrice, int amount) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        boolean showHeaderPreference = sharedPrefs.getBoolean(context.getString(R.string.key_preference_share_header), resources.getBoolean(R.bool.default_preference_share_header));


        StringBuilder headerStringBuilder = new StringBuilder("");
        if (showHeaderPreference) {
            StoreMode storeToSortValue = StoreMode.getByLabel(sharedPrefs.getString(context.getString(R.string.key_preference_store_to_sort), context.getString(R.string.default_preference_store_to_sort)));

            headerStringBuilder.append("\n");

            String storeTitleString = storeToSortValue.getStoreTitle().length() > 0 ? " (" + storeToSortValue.getStoreTitle() + ")" : "";
            headerStringBuilder.append(context.getString(R.string.shareTotalAmount, amount) + "\n");

            headerStringBuilder.append(context.getString(R.string.shareTotalPrice) + storeTitleString + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(totalPrice, storeToSortValue));
            headerStringBuilder.append("\n");
            headerStringBuilder.append(context.getString(R.string.shareSeparator));
        }

        return headerStringBuilder.toString();
    }

    /**
     * Rows are built first and the header is put in front afterwards, because the header needs the
     * total gathered during the loop. An empty list gives no rows, a total of 0 and an amount of
     * 0.
     */
    public static String getListAsString(List<TCGWishlistItem> wishlistItemList, Context context) {

        StringBuilder rowsStringBuilder = new StringBuilder();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Total header
        double totalPrice = 0;
        for (TCGWishlistItem tcgWishlistItem : wishlistItemList) {
            WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
            //Add to the row list the string that represent each row.
            rowsStringBuilder.append(getShareRowList(context, wishlistItem));

            // Only positive preferred prices count, so an item without a usable price adds
            // nothing. Example: a price of 2.5 with qty 4 adds 10.0 to the total.
            double cardValue = FormatTypeUtils.getPreferredPrice(wishlistItem, sharedPrefs, context);
            if (cardValue > 0) {
                totalPrice += (cardValue * wishlistItem.getQty());
            }
        }

        // The amount is the number of list entries, not the summed quantities: two items of qty 3
        // each give 2.
        return getShareHeader(context, totalPrice, wishlistItemList.size()) + rowsStringBuilder.toString();
    }

}
