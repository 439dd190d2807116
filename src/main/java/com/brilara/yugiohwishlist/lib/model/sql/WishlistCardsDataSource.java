/*
 * Stores and reads a trading-card wishlist in SQLite: the user's items live in wishlist_cards,
 * each tied by WISHLIST_LIST_FK to a list in WISHLIST_ROWS, while all_cards and expansion_sets
 * serve as the card catalogue. getInstance builds one shared instance, and each read or write gets
 * its handle from getDataBase, which opens the writable database through CardListOpenHelper on
 * first use. The current list id comes from the KEY_WISHLIST_ROW preference, which defaults to 1.
 * Cursor rows are turned into model objects by the cursorTo helpers. Many methods log their
 * exceptions and return an empty list, 0 or null instead of throwing.
 */
package com.brilara.yugiohwishlist.lib.model.sql;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.exception.EmptyCursorException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.view.WishlistItemArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are created only inside getInstance. The static dataSource field holds the shared one,
 * and deleteDatabase clears it so the next getInstance builds a fresh instance and helper.
 */
public class WishlistCardsDataSource {
    /**
     * Tag passed to UtilsLogger in the error paths that log through it instead of
     * LoggerYuGiOhWishlist.
     */
    protected final static String TAG = WishlistCardsDataSource.class.getName();

    /**
     * Writable handle assigned by open. It is null until the first open, and isOpen checks it
     * before getDataBase hands it out.
     */
    protected SQLiteDatabase database;

    /**
     * Helper that creates the schema and supplies the column lists. isCreating and deleteDatabase
     * also ask it whether it is still running.
     */
    protected CardListOpenHelper dbHelper;
    /**
     * Kept as a String because it is passed as the LIMIT argument of the autocomplete queries. The
     * constructor stores it only after it parses as an integer.
     */
    private String autoCompleteNum;
    private Resources res;
    private SharedPreferences sp;
    /**
     * Shared instance guarded by the static synchronized getInstance. It is also read directly by
     * the static helpers getAttribute and getCardType.
     */
    private static WishlistCardsDataSource dataSource = null;
    /**
     * This initializer runs before the constructor body, so this.context is always the application
     * context and never the constructor's parameter.
     */
    private Context context = YuGiOhWishlist.getAppContext();

    /**
     * Forces a open operation on the database if needed.
     */
    public static synchronized WishlistCardsDataSource getInstance(Context context, boolean open) {
        // Only the first call builds the instance, and the open flag only matters on that call.
        // Later calls return the existing instance whether or not it is open. A failed open is
        // logged and shown as a toast, yet the instance is still returned, because getDataBase
        // tries to open again on first use.
        if (dataSource == null) {
            dataSource = new WishlistCardsDataSource(context);

            if (open) {
                try {
                    dataSource.open();

                } catch (SQLException e) {
                    LoggerYuGiOhWishlist.error("Database Couldn't Open", e);

                    // The toast has its own try so that a failure to show it is only logged and
                    // the instance is still returned.
                    try {
                        TextUtils.showToast(context, e.getMessage());

                    } catch (Exception e2) {
                        LoggerYuGiOhWishlist.warning("Error displaying toast" + e2.getMessage(), e2);
                    }
                }
            }
        }

        return dataSource;
    }

    /**
     * False when no instance exists yet. Otherwise it reports the helper's running state through
     * isCreating.
     */
    public static synchronized boolean isDBHelperRunning() {
        return dataSource != null ? dataSource.isCreating() : false;
    }

    /**
     * Convenience overload that uses the application context.
     */
    public static synchronized WishlistCardsDataSource getInstance(boolean open) {
        return getInstance(YuGiOhWishlist.getAppContext(), open);
    }

    /**
     * The parameter only reaches the helper as its second argument. Preferences, resources and
     * strings below all come from the application-context field.
     */
    private WishlistCardsDataSource(Context context) {
        dbHelper = new CardListOpenHelper(this.context, context);

        sp = PreferenceManager.getDefaultSharedPreferences(this.context);

        String autoCompleteConfigNumber = this.context.getString(R.string.autoCompleteNum);
        this.res = this.context.getResources();

        // Checks the configured autocomplete limit. A value such as "10" is kept. A non-numeric
        // value throws NumberFormatException and falls back to "8", so the LIMIT clause always
        // receives a number.
        try {
            Integer.valueOf(autoCompleteConfigNumber);
            autoCompleteNum = autoCompleteConfigNumber;

        } catch (NumberFormatException e) {
            autoCompleteNum = "8";
        }
    }

    /**
     * Does nothing when the handle is already open. If getWritableDatabase fails the first time,
     * the failure is logged and the call is made once more. An exception from that second attempt
     * reaches the caller.
     */
    private synchronized void open() throws SQLException {
        if (dbHelper != null && !isOpen()) {
            try {
                database = dbHelper.getWritableDatabase();

            } catch (Exception e) {
                LoggerYuGiOhWishlist.warning("Retrying to open db", e);
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Closes through the helper. The database field keeps its reference, so isOpen reports false
     * afterwards and the next getDataBase reopens the database.
     */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Any exception thrown by the helper's isRunning is logged and counted as not running.
     */
    public synchronized boolean isCreating() {
        try {
            return dbHelper.isRunning();

        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error on isCreating: " + e.getMessage(), e);
        }

        return false;
    }

    /**
     * Reopens the database on demand. Because each query and write below takes its handle from
     * here, callers never need to call open themselves.
     */
    private synchronized SQLiteDatabase getDataBase() {
        if (!isOpen()) {
            open();
        }

        return database;
    }

    /**
     * An item with a negative list id is put into the current list from the KEY_WISHLIST_ROW
     * preference, which defaults to 1. The row id returned by insert is stored in the item, and
     * the same object is returned. SQLiteDatabase.insert reports -1 on failure, and that value
     * would then become the id.
     */
    public synchronized WishlistItem createWishlistItem(WishlistItem wishlistItem) {
        if (wishlistItem.getWishlistId() < 0) {
            wishlistItem.setWishlistId(PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1));
        }

        ContentValues values = getContentValues(wishlistItem);
        LoggerYuGiOhWishlist.debug("Inserting " + wishlistItem.getCardName());

        try {
            long insertId = getDataBase().insert("wishlist_cards", null, values);
            wishlistItem.setId(insertId);

        } catch (SQLiteFullException e) {
            TextUtils.showToast(YuGiOhWishlist.getAppContext(), e.getMessage());
            throw e;
        }

        return wishlistItem;
    }

    /**
     * Returns a one-element list holding the localized share-list title, not ids read from the
     * database.
     */
    public synchronized static List<String> getWishlistIds() {
        String strDefaultName = YuGiOhWishlist.getAppContext().getString(R.string.shareListTitle);

        return Arrays.asList(strDefaultName);
    }

    /**
     * The three wrappers differ only in the column set taken from CardListOpenHelper: all columns,
     * the non-editable ones or the editable ones.
     */
    private ContentValues getContentValues(WishlistItem wishlistItem) {
        return getContentValues(wishlistItem, CardListOpenHelper.getAllColumns());
    }

    private ContentValues getNonEditableContentValues(TCGWishlistItem wishlistItem) {
        return getContentValues(wishlistItem, CardListOpenHelper.getAllNonEditableColumns());
    }

    private ContentValues getEditableContentValues(TCGWishlistItem wishlistItem) {
        return getContentValues(wishlistItem, CardListOpenHelper.getAllEditableColumns());
    }

    /**
     * Asks the item for each listed column and copies non-null String, Long, Integer and Double
     * values. Null values and other types are left out, so an update built from these values
     * leaves those columns as stored. A null item gives empty values.
     */
    private ContentValues getContentValues(TCGWishlistItem wishlistItem, String[] fields) {
        ContentValues values = new ContentValues();

        if (wishlistItem == null) {
            return values;
        }

        Object value;

        for (String columnName : fields) {
            value = wishlistItem.getValueFromColumnName(columnName);

            if (value == null) {
                continue;

            } else if (value instanceof String) {
                values.put(columnName, (String) value);

            } else if (value instanceof Long) {
                // A Long under _id is skipped, so inserts let SQLite assign the key and updates
                // never rewrite it.
                if (!columnName.equals("_id")) {
                    values.put(columnName, (Long) value);
                }

            } else if (value instanceof Integer) {
                values.put(columnName, (Integer) value);

            } else if (value instanceof Double) {
                values.put(columnName, (Double) value);
            }
        }

        return values;
    }

    /**
     * The id is bound as a query argument. Returns null when no row matches or when the row cannot
     * be mapped, and both cases are only logged. The finally block closes the cursor on every
     * path.
     */
    public synchronized WishlistItem getWishlistItem(long id) {
        WishlistItem wishlistItem = null;
        String[] allColumns = CardListOpenHelper.getAllColumns();

        Cursor cursor = null;
        String[] selectionArgs = new String[]{Long.toString(id)};

        try {
            cursor = getDataBase().query("wishlist_cards", allColumns, "_id = ?", selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                wishlistItem = cursorToWishlistItem(cursor);

            } else {
                LoggerYuGiOhWishlist.warning("Empty cursor getWishlistItem(id): " + id, new EmptyCursorException("wishlist_cards", null, null));
            }

        } catch (TCGWishlistException e) {
            LoggerYuGiOhWishlist.warning(e);

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error(e);

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return wishlistItem;
    }

    /**
     * Same lookup, limited to the current list from the preference, which defaults to 1.
     */
    public List<WishlistItem> getWishlistItemList(WishlistItem wishlistItem) {
        return getWishlistItemList(PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1), wishlistItem);
    }

    /**
     * Lists the rows of the given list that have exactly the item's card name and expansion. Only
     * those two fields of the passed item are used. The result is never null: no match or an error
     * gives an empty list.
     */
    public List<WishlistItem> getWishlistItemList(long wishlistId, WishlistItem wishlistItem) {
        List<WishlistItem> wishlistList = new ArrayList<WishlistItem>();
        WishlistItem wishlistItemDB = null;

        LoggerYuGiOhWishlist.debug("getWishlistItemList: " + wishlistItem.getCardName() + " - " + wishlistItem.getExpansion());

        String[] allColumns = CardListOpenHelper.getAllColumns();


        String selectionStr = "CARD_NAME = ? AND EXPANSION_SET = ? AND WISHLIST_LIST_FK = ?";

        String[] selectionArgs = new String[]{wishlistItem.getCardName(), wishlistItem.getExpansion(), Long.toString(wishlistId)};

        Cursor cursor = null;

        try {
            cursor = getDataBase().query("wishlist_cards", allColumns, selectionStr, selectionArgs, null, null, null);

            // moveToFirst returns false on an empty result. In that case the walk is skipped and
            // the empty case is logged at debug level only.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    wishlistItemDB = cursorToWishlistItem(cursor);
                    wishlistList.add(wishlistItemDB);
                    cursor.moveToNext();
                }

            } else {
                LoggerYuGiOhWishlist.debug("Empty cursor getWishlistItemList(item)", new EmptyCursorException("wishlist_cards", selectionStr, selectionArgs));
            }

        } catch (TCGWishlistException e) {
            LoggerYuGiOhWishlist.debug(e);

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error(e);

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return wishlistList;
    }

    /**
     * Upsert keyed on the nine identity columns matched by updateWishlistItemNonIdBased. When no
     * row changes, the item is inserted as new, with its update date reset to 0 and its insertion
     * date filled in when it looks unset. For example, an insertion date of 0 or 500 is replaced
     * by the current time in milliseconds, while a real timestamp is kept. An update that throws
     * also returns 0, so it leads to an insert as well.
     */
    public synchronized void insertOrUpdateWishlistItem(WishlistItem wishlistItem, boolean touch) {
        int updateCount = updateWishlistItemNonIdBased(wishlistItem, touch);

        if (updateCount == 0) {
            wishlistItem.setUpdateDate(0);

            if (wishlistItem.getInsertionDate() <= 1000) {
                wishlistItem.setInsertionDate(new Date().getTime());
            }

            createWishlistItem(wishlistItem);
        }
    }

    /**
     * Matches rows by value, not by _id. A row counts as the same item only when card name,
     * expansion, list, FIRST, condition, language, altered, notes and signed all equal the item's
     * values. The condition and language must be set, because their name() is read.
     */
    public synchronized int updateWishlistItemNonIdBased(WishlistItem wishlistItem, boolean touch) {

        if (wishlistItem == null) {
            return 0;
        }

        String selectString = "CARD_NAME = ? AND EXPANSION_SET = ? AND WISHLIST_LIST_FK = ? AND FIRST = ? AND CONDITION = ? AND CARD_LANGUAGE = ? AND ALTERED = ? AND NOTES = ? AND SIGNED = ?";

        String[] selectArgs = new String[]{
                wishlistItem.getCardName(),
                wishlistItem.getExpansion(),
                Long.toString(wishlistItem.getWishlistId()),
                Integer.toString(wishlistItem.getFoil()),
                wishlistItem.getCondition().name(),
                wishlistItem.getLanguage().name(),
                Integer.toString(wishlistItem.getAltered()),
                wishlistItem.getNotes(),
                Integer.toString(wishlistItem.getSigned())};

        // The update date is stamped before the values are built, so it is written with either
        // column set.
        wishlistItem.setUpdateDate(new Date().getTime());

        // With touch set, every column is written. Otherwise only the getUpdateColumns subset is
        // written. Returns the number of rows changed, or 0 on a null item or on any failure.
        ContentValues values = touch ? getContentValues(wishlistItem) : getContentValues(wishlistItem, getUpdateColumns());

        try {
            return getDataBase().update("wishlist_cards", values, selectString, selectArgs);

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error updating" + wishlistItem.getCardName(), e);
            return 0;
        }
    }

    /**
     * Writes every column to the row whose _id matches the item. The builder skips _id itself. The
     * item must be a WishlistItem because of the cast. A full database shows a toast, and any
     * failure gives 0.
     */
    public synchronized int updateWishlistItem(TCGWishlistItem wishlistItem) {
        if (wishlistItem == null) {
            return 0;
        }

        wishlistItem.setUpdateDate(new Date().getTime());

        ContentValues values = getContentValues((WishlistItem) wishlistItem);

        try {
            return getDataBase().update("wishlist_cards", values, "_id = " + wishlistItem.getId(), null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error updating" + wishlistItem.getCardName(), e);
        }

        return 0;
    }

    /**
     * Like updateWishlistItem, but writes only the non-editable columns plus whatever of them the
     * item holds. The row is found by _id.
     */
    public synchronized int updateWishlistItemNonEditable(TCGWishlistItem wishlistItem) {
        if (wishlistItem == null) {
            return 0;
        }

        wishlistItem.setUpdateDate(new Date().getTime());

        ContentValues values = getNonEditableContentValues(wishlistItem);

        try {
            return getDataBase().update("wishlist_cards", values, "_id = " + wishlistItem.getId(), null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);

        } catch (Exception e) {
            UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
        }

        return 0;
    }

    /**
     * Writes only the editable column set to the row with the item's _id. The update date is
     * stamped first.
     */
    public synchronized int updateWishlistItemEditable(TCGWishlistItem wishlistItem) {
        if (wishlistItem == null) {
            return 0;
        }

        wishlistItem.setUpdateDate(new Date().getTime());

        ContentValues values = getEditableContentValues(wishlistItem);

        try {
            return getDataBase().update("wishlist_cards", values, "_id = " + wishlistItem.getId(), null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);

        } catch (Exception e) {
            UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
        }

        return 0;
    }

    /**
     * Does nothing while the helper reports it is still running. Otherwise it closes the handle,
     * asks the helper to delete the database, and clears the shared instance so that the next
     * getInstance starts over with a new helper.
     */
    public synchronized void deleteDatabase() {
        try {
            if (dbHelper == null || dbHelper.isRunning()) {
                return;
            }

            IOUtils.closeSilently(database);

            CardListOpenHelper.deleteDatabase(database);

            dataSource = null;

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting database", e);
        }
    }

    /**
     * Deletes by the item's _id. A null item lands in the catch, where the logged id is still -1.
     */
    public synchronized void deleteWishlistItem(TCGWishlistItem wishlistItem) {
        long id = -1;
        try {
            id = wishlistItem.getId();
            LoggerYuGiOhWishlist.debug("Item deleted with id: " + id);
            getDataBase().delete("wishlist_cards", "_id = " + id, null);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting item with id: " + id);
        }
    }

    /**
     * Copies localized names from the all_cards catalogue into every wishlist row whose CARD_NAME
     * exists there, using one correlated subquery per language column. The final where clause
     * leaves rows without a catalogue match untouched.
     */
    public synchronized void setWishlistLanguages() {
        try {
            getDataBase().execSQL("update wishlist_cards set CARD_NAME_DE=" + "(select distinct b.CARD_NAME_DE FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_ES=" + "(select distinct b.CARD_NAME_ES FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_FR=" + "(select distinct b.CARD_NAME_FR FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_IT=" + "(select distinct b.CARD_NAME_IT FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_JA=" + "(select distinct b.CARD_NAME_JP FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_RU=" + "(select distinct b.CARD_NAME_KO FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_PT=" + "(select distinct b.CARD_NAME_PT FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)," + " CARD_NAME_ZH=" + "(select distinct b.CARD_NAME_ZH FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME)" + " where (select b.CARD_NAME FROM all_cards b where wishlist_cards.CARD_NAME = b.CARD_NAME) is not null");

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error setWishlisLanguages item with id: " + e.getMessage(), e);
        }
    }

    /**
     * Removes every wishlist item whose list id is not in the set, so only items of the listed
     * lists remain. A null or empty set returns 0 without deleting, so the method never builds an
     * empty NOT IN () list.
     */
    public synchronized int deleteWishlistItemsByTableIdNotIn(Set<Long> tableIds) {
        try {
            if (tableIds == null || tableIds.size() <= 0) {
                return 0;
            }

            String idList = "";

            // Each id is prefixed with a comma, and the first comma is then stripped. For {1, 4}
            // the loop builds ",1,4", and the clause becomes WISHLIST_LIST_FK NOT IN (1,4).
            for (Long id : tableIds) {
                idList += "," + Long.toString(id);
            }

            idList = idList.length() > 0 ? idList.substring(1) : idList;

            String whereClause = "WISHLIST_LIST_FK NOT IN (" + idList + ")";

            LoggerYuGiOhWishlist.debug("Cleaning: " + whereClause);

            int cleaned = getDataBase().delete("wishlist_cards", whereClause, null);

            return cleaned;

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting items");
        }

        return 0;
    }

    /**
     * Removes all items of one list and returns how many rows went. An error is logged and gives
     * 0.
     */
    public synchronized int deleteWishlistItemsByTableId(long wishlistRowId) {
        try {
            LoggerYuGiOhWishlist.debug("Item deleted with id: " + wishlistRowId);

            return getDataBase().delete("wishlist_cards", "WISHLIST_LIST_FK = " + wishlistRowId, null);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting item with id: " + wishlistRowId);
        }

        return 0;
    }

    /**
     * Deletes the list's items first and then the list row itself, and returns the sum of both
     * counts. Deleting a list that holds 3 items therefore returns 4.
     */
    public synchronized int deleteWishlistRow(WishlistRow row) {
        long id = -1;
        try {
            id = row.getId();
            int countItems = deleteWishlistItemsByTableId(id);
            LoggerYuGiOhWishlist.debug(countItems + " Items deleted for id: " + id);

            return countItems + getDataBase().delete("WISHLIST_ROWS", "_id = " + id, null);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting item with id: " + id);
        }

        return 0;
    }

    /**
     * Only the NAME column is written, so this renames the list found by its _id. A full database
     * shows a toast and gives 0.
     */
    public synchronized int updateWishlistRow(WishlistRow wishlistRow) {
        long id = -1;

        try {
            id = wishlistRow.getId();

            ContentValues values = new ContentValues();
            values.put("NAME", wishlistRow.getName());

            try {
                return getDataBase().update("WISHLIST_ROWS", values, "_id = " + wishlistRow.getId(), null);
            } catch (SQLiteFullException e) {
                handleSQLiteException(e);
                return 0;
            }

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error updating row with id: " + id);
        }

        return 0;
    }

    /**
     * Passing a null where clause deletes the items of every list, but the lists themselves are
     * kept.
     */
    public synchronized void deleteAllWishlistItems() {
        try {
            LoggerYuGiOhWishlist.debug("Item deleted with all items");
            getDataBase().delete("wishlist_cards", null, null);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error deleting all items");
        }
    }

    /**
     * Reads one catalogue card by _id and returns null when there is none. Unlike many reads here
     * it has no catch, so query errors reach the caller, and only the cursor is closed in finally.
     */
    public synchronized CardHolder getCardHolder(long id) {
        CardHolder cardHolder = null;
        Cursor cursor = null;

        try {
            cursor = getDataBase()
                    .query("all_cards",
                            CardListOpenHelper.getCardHolderAllColumns(), "_id = " + id, null,
                            null, null, null);

            if (cursor.moveToFirst()) {
                cardHolder = cursorToCardHolder(cursor);

            } else {
                LoggerYuGiOhWishlist.warning("Empty cursor getCardHolder(id)", new EmptyCursorException("all_cards", null, null));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return cardHolder;
    }

    /**
     * getCardFromAllCards returns a single CardHolder, a List or null. This wrapper turns that
     * into a list: one card becomes a one-element list, and no card becomes an empty list.
     */
    public List<TCGCardHolder> getCardHolderListFromAllCards(String name) {
        Object cardHolder = getCardFromAllCards("CARD_NAME", name);

        List<TCGCardHolder> listCardHolder = new ArrayList<TCGCardHolder>();

        if (cardHolder instanceof CardHolder) {
            listCardHolder.add((CardHolder) cardHolder);

        } else if (cardHolder instanceof List) {
            listCardHolder = (List<TCGCardHolder>) cardHolder;
        }

        return listCardHolder;
    }

    /**
     * Same normalisation as the name lookup, matching the SERIAL_NUMBER column exactly.
     */
    public List<TCGCardHolder> getCardHolderListFromSerialNumber(String serialNumber) {
        List<TCGCardHolder> listCardHolder = new ArrayList<TCGCardHolder>();
        Object cardHolder = getCardFromAllCards("SERIAL_NUMBER", serialNumber);

        if (cardHolder instanceof CardHolder) {
            listCardHolder.add((CardHolder) cardHolder);

        } else if (cardHolder instanceof List) {
            listCardHolder = (List<TCGCardHolder>) cardHolder;
        }

        return listCardHolder;
    }

    /**
     * Same normalisation, returning every catalogue card whose EXPANSION_SET equals the given
     * code.
     */
    public List<CardHolder> getCardHolderListFromMWSExpansion(String expansionSet) {
        Object cardHolder = getCardFromAllCards("EXPANSION_SET", expansionSet);

        List<CardHolder> listCardHolder = new ArrayList<CardHolder>();

        if (cardHolder instanceof CardHolder) {
            listCardHolder.add((CardHolder) cardHolder);

        } else if (cardHolder instanceof List) {
            listCardHolder = (List<CardHolder>) cardHolder;
        }

        return listCardHolder;
    }

    /**
     * Builds an equality filter from the holder and skips each field set to its localized "any"
     * choice. Expansion set and rarity are also skipped when empty. With all four fields on "any",
     * the map stays empty and every card in all_cards is returned. A null holder gives an empty
     * list.
     */
    public List<CardHolder> getCardHolderListFromFilterHolder(WishlistItemArrayAdapter.FilterHolder filterHolder) {
        List<CardHolder> listCardHolder = new ArrayList<CardHolder>();
        if (filterHolder == null) {
            return listCardHolder;
        }

        Context context = YuGiOhWishlist.getAppContext();

        // Busqueda
        Object queryObj;
        Map<String, String> filterMap = new HashMap<String, String>();

        if (!context.getString(R.string.filterAnyAttribute).equals(filterHolder.attribute)) {
            filterMap.put("ATTRIBUTE", filterHolder.attribute);
        }
        if (!context.getString(R.string.filterAnyLevel).equals(filterHolder.level)) {
            filterMap.put("LEVEL", filterHolder.level);
        }
        if (!TextUtils.isEmpty(filterHolder.expansionSet) && !context.getString(R.string.filterAnySet).equals(filterHolder.expansionSet)) {
            filterMap.put("EXPANSION_SET", filterHolder.expansionSet);
        }
        if (!TextUtils.isEmpty(filterHolder.rarity) && !context.getString(R.string.filterAnyRarity).equals(filterHolder.rarity)) {
            filterMap.put("RARITY", filterHolder.rarity);
        }

        queryObj = getCardFromAllCards(filterMap);

        if (queryObj instanceof CardHolder) {
            listCardHolder.add((CardHolder) queryObj);

        } else if (queryObj instanceof List) {
            listCardHolder = (List<CardHolder>) queryObj;
        }

        return listCardHolder;
    }

    /**
     * Wraps a single column and value into a one-entry filter map.
     */
    private Object getCardFromAllCards(String columnName, String value) {
        Map<String, String> columnMap = new HashMap<String, String>();
        columnMap.put(columnName, value);

        return getCardFromAllCards(columnMap);
    }

    /**
     * Turns catalogue cards into new wishlist items that carry only name and expansion. Nothing is
     * written to the database.
     */
    public static ArrayList<TCGWishlistItem> getWishlistItemListFromCardHolderList(List<CardHolder> cardHolderList) {
        ArrayList<TCGWishlistItem> wishlistItemList = new ArrayList<TCGWishlistItem>();
        WishlistItem wishlistItem;

        for (CardHolder cardHolder : cardHolderList) {
            wishlistItem = new WishlistItem(cardHolder.getCardName());
            wishlistItem.setExpansion(cardHolder.getExpansionSet());

            wishlistItemList.add(wishlistItem);
        }

        return wishlistItemList;
    }

    /**
     * Builds an AND of one condition per map entry, with each value bound as an argument. TYPE is
     * matched as a substring with LIKE, and the other keys must match exactly. For example,
     * {RARITY=Rare, TYPE=Spell} gives RARITY = ? AND TYPE LIKE '%'||?||'%' with args [Rare,
     * Spell], though the order follows the HashMap. An empty map leaves the selection null, so
     * every row is read. The map must not be null, since its keys are iterated.
     */
    public Object getCardFromAllCards(Map<String, String> filterMap) {
        CardHolder cardHolder = null;
        List<CardHolder> cardHolderList = new ArrayList<CardHolder>();

        String[] allColumns = CardListOpenHelper.AllCardsColumns.ALL_COLUMNS_TABLE;

        String selectionStr = filterMap != null && filterMap.size() != 0 ? "" : null;

        ArrayList<String> selectionArgsList = new ArrayList<String>();

        for (String key : filterMap.keySet()) {
            // " AND " is placed before every condition except the first. The first is recognised
            // because no argument has been added yet.
            if (selectionArgsList.size() > 0) {
                selectionStr += " AND ";
            }

            if ("TYPE".equals(key)) {
                selectionStr += key + " LIKE '%'||?||'%'";

            } else {
                selectionStr += key + " = ?";
            }

            selectionArgsList.add(filterMap.get(key));
        }

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        Cursor cursor = null;

        try {
            cursor = getDataBase().query("all_cards", allColumns, selectionStr, selectionArgs, null, null, null);

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }

            // More than one match maps every row and then fills missing details from a complete
            // printing. Exactly one match is returned as a lone CardHolder, and no match returns
            // null. Callers therefore have to check the type of the result.
            if (cursor.getCount() > 1) {
                while (!cursor.isAfterLast()) {
                    cardHolder = cursorToCardHolder(cursor);
                    cardHolderList.add(cardHolder);
                    cursor.moveToNext();
                }

                fillCardHolderList(cardHolderList);

            } else if (cursor.getCount() == 1) {
                cardHolder = cursorToCardHolder(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        if (cardHolderList.size() > 0) {
            return cardHolderList;
        }

        return cardHolder;
    }

    /**
     * A catalogue row whose card number is empty counts as incomplete.
     */
    private static boolean isUncompleteCardHolder(CardHolder cardHolder) {
        return TextUtils.isEmpty(cardHolder.getCardNumber());
    }

    /**
     * Copies details from a complete card into each incomplete one within the same result. When
     * several cards are complete, the last one in list order is the source. When none is complete,
     * fillCardHolder returns early and the incomplete cards stay as read.
     */
    private static void fillCardHolderList(List<CardHolder> cardHolderList) {
        // We create a list of uncomplete cards to complete
        Set<CardHolder> uncompleteCardHolderSet = new HashSet<CardHolder>();
        CardHolder completeCardHolder = null;

        for (CardHolder cardHolder : cardHolderList) {
            if (isUncompleteCardHolder(cardHolder)) {
                uncompleteCardHolderSet.add(cardHolder);

            } else {
                completeCardHolder = cardHolder;
            }
        }

        for (CardHolder uncompleteCardHolder : uncompleteCardHolderSet) {
            fillCardHolder(uncompleteCardHolder, completeCardHolder);
        }
    }

    /**
     * Only game data is copied: stats, attribute, text, level, types, serial number and effects.
     * Name, expansion, rarity, card number and localized names stay as read, so each printing
     * keeps its own identity.
     */
    private static void fillCardHolder(CardHolder uncompleteCardHolder, CardHolder completeCardHolder) {
        if (uncompleteCardHolder == null || completeCardHolder == null) {
            return;
        }

        uncompleteCardHolder.setAtk(completeCardHolder.getAtk());
        uncompleteCardHolder.setAttribute(completeCardHolder.getAttribute());
        uncompleteCardHolder.setText(completeCardHolder.getText());
        uncompleteCardHolder.setDef(completeCardHolder.getDef());
        uncompleteCardHolder.setLevel(completeCardHolder.getLevel());
        uncompleteCardHolder.setMonsterType(completeCardHolder.getMonsterType());
        uncompleteCardHolder.setSpellType(completeCardHolder.getSpellType());
        uncompleteCardHolder.setSerialNumber(completeCardHolder.getSerialNumber());
        uncompleteCardHolder.setEffects(completeCardHolder.getEffects());
    }

    /**
     * Looks up the expansion record for each card's set code and skips cards without a set.
     * Several cards from the same set give repeated entries. Sorting by ExpansionSetHolder's
     * natural order and then reversing leaves the list in descending order.
     */
    public synchronized List<ExpansionSetHolder> getExpansionListFromCardList(List<TCGCardHolder> cardHolderList) {
        List<ExpansionSetHolder> expansionHolderList = new ArrayList<ExpansionSetHolder>();

        for (TCGCardHolder tcgCardHolder : cardHolderList) {
            if (tcgCardHolder.getExpansionSet() != null) {
                expansionHolderList.add(getExpansionFromExpansionCode(tcgCardHolder.getExpansionSet()));
            }
        }

        Collections.sort(expansionHolderList);
        Collections.reverse(expansionHolderList);

        return expansionHolderList;
    }

    /**
     * Catalogue lookup by exact name, followed by the expansion lookup above.
     */
    public synchronized List<ExpansionSetHolder> getExpansionListFromCardName(String cardName) {
        return getExpansionListFromCardList(getCardHolderListFromAllCards(cardName));
    }

    /**
     * Collects the distinct attributes of every catalogue printing of the listed cards and returns
     * them sorted. It runs one catalogue query per wishlist item.
     */
    public List<String> getAtributeSetFromWishlistItemList(List<WishlistItem> wishlistItems) {
        Set<String> attributeSet = new HashSet<String>();
        CardHolder cardHolder;

        for (WishlistItem wishlistItem : wishlistItems) {
            List<TCGCardHolder> cardHolderList = getCardHolderListFromAllCards(wishlistItem.getCardName());

            for (TCGCardHolder tcgCardHolder : cardHolderList) {
                cardHolder = (CardHolder) tcgCardHolder;

                attributeSet.add(cardHolder.getAttribute());
            }

        }

        List<String> ret = new ArrayList<String>(attributeSet);
        Collections.sort(ret);

        return ret;
    }

    /**
     * Like getExpansionListFromCardList but across many wishlist items. A HashSet drops expansions
     * it considers equal before the descending sort. An expansion whose toString is empty is
     * logged as an error but still added.
     */
    public synchronized List<ExpansionSetHolder> getExpansionFromWishlistItemList(List<TCGWishlistItem> wishlistItems) {
        List<ExpansionSetHolder> expansionHolderList = new ArrayList<ExpansionSetHolder>();
        ExpansionSetHolder expansionSetHolder;

        Set<ExpansionSetHolder> expansionSet = new HashSet<ExpansionSetHolder>();

        for (TCGWishlistItem wishlistItem : wishlistItems) {
            List<TCGCardHolder> cardHolderList = getCardHolderListFromAllCards(wishlistItem.getCardName());

            for (TCGCardHolder tcgCardHolder : cardHolderList) {
                expansionSetHolder = getExpansionFromExpansionCode(tcgCardHolder.getExpansionSet());

                if (expansionSetHolder.toString().equals("")) {
                    LoggerYuGiOhWishlist.error(new TCGWishlistException(tcgCardHolder.getExpansionSet() + " - " + expansionSetHolder.getExpansionCode()));
                }

                expansionSet.add(expansionSetHolder);
            }
        }

        expansionHolderList = new ArrayList<ExpansionSetHolder>(expansionSet);
        Collections.sort(expansionHolderList);
        Collections.reverse(expansionHolderList);

        return expansionHolderList;
    }

    /**
     * A negative id passed to getWishlistRows reads every list.
     */
    public synchronized List<WishlistRow> getWishlistRows() {
        return getWishlistRows(-1);
    }

    /**
     * Scans all lists and compares names exactly and case-sensitively. Returns the first match, or
     * null when none matches.
     */
    public synchronized WishlistRow getWishlistRowFromName(String wishlistRowName) {
        List<WishlistRow> wishlistRowList = getWishlistRows(-1);

        for (WishlistRow wishlistRow : wishlistRowList) {
            if (wishlistRow.getName().equals(wishlistRowName)) {
                return wishlistRow;
            }
        }

        return null;
    }

    /**
     * Returns the first row for the id, or null when there is no such list.
     */
    public synchronized WishlistRow getWishlistRowFromId(long wishlistRowId) {
        List<WishlistRow> wishlistRowList = getWishlistRows(wishlistRowId);

        return wishlistRowList != null && wishlistRowList.size() > 0 ? wishlistRowList.get(0) : null;
    }

    /**
     * Resolves the current list from the KEY_WISHLIST_ROW preference, which defaults to 1.
     */
    public synchronized WishlistRow getWishlistRowDefault() {
        long wishlistRowId = PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1);

        return getWishlistRowFromId(wishlistRowId);
    }

    /**
     * Returns the new list's row id, or -1 when insert fails. The loop only logs the values being
     * written.
     */
    public synchronized long insertWishlistRow(String wishlistRowName) {
        ContentValues values = new ContentValues();
        values.put("NAME", wishlistRowName);

        LoggerYuGiOhWishlist.debug("Inserting " + wishlistRowName);

        for (Map.Entry<String, Object> keyValue : values.valueSet()) {
            LoggerYuGiOhWishlist.debug("KeyValue: " + keyValue.getKey() + "-" + keyValue.getValue());
        }

        return getDataBase().insert("WISHLIST_ROWS", null, values);
    }

    /**
     * A negative id reads every list, and any other id reads only the row with that _id. Errors
     * are logged and give an empty list, never null.
     */
    private synchronized List<WishlistRow> getWishlistRows(long id) {
        List<WishlistRow> wishlistRows = new ArrayList<WishlistRow>();

        Cursor cursor = null;

        try {
            if (id < 0) {
                cursor = getDataBase().query("WISHLIST_ROWS", WishlistTable.ALL_COLUMNS_TABLE, null, null, null, null, null);

            } else {
                String selection = "_id = ?";

                String[] selectionArgs = new String[]{Long.toString(id)};

                cursor = getDataBase().query("WISHLIST_ROWS", WishlistTable.ALL_COLUMNS_TABLE, selection, selectionArgs, null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    WishlistRow wishlistRow = cursorToWishlistRow(cursor);
                    wishlistRows.add(wishlistRow);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("Error retrieving wishlist rows " + e.getMessage(), e);

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return wishlistRows;
    }

    /**
     * Finds an expansion by its code in expansion_sets.
     */
    public synchronized ExpansionSetHolder getExpansionFromExpansionCode(String expansionCode) {
        return getExpansionFromExpansionCriteria("EXPANSION_CODE", expansionCode);
    }

    /**
     * Finds an expansion by the MKM_DESCRIPTION column.
     */
    public synchronized ExpansionSetHolder getExpansionFromMKMCode(String mkmDescription) {
        return getExpansionFromExpansionCriteria("MKM_DESCRIPTION", mkmDescription);
    }

    /**
     * A null or empty value returns an empty ExpansionSetHolder without querying, and so does a
     * value that matches no row. When several rows match, only the first is mapped.
     */
    private synchronized ExpansionSetHolder getExpansionFromExpansionCriteria(String criteriaName, String criteriaValue) {
        ExpansionSetHolder expansionSetHolder = null;
        Cursor cursor = null;

        String criteria = criteriaName + " = ?";
        String[] selectionArgs = new String[]{criteriaValue};

        if (criteriaValue == null || criteriaValue.length() == 0) {
            return new ExpansionSetHolder();
        }

        try {
            cursor = getDataBase().query("expansion_sets", CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE, criteria, selectionArgs, null, null, null);

            cursor.moveToFirst();

            if (cursor.getCount() == 0) {
                LoggerYuGiOhWishlist.debug(new TCGWishlistException("Expansion Set Criteria not satisfied: " + criteriaName + "=" + criteriaValue));

                expansionSetHolder = new ExpansionSetHolder();

            } else {
                expansionSetHolder = cursorToExpansionSetHolder(cursor);
            }

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return expansionSetHolder;
    }

    /**
     * Passing -1 reads the items of all lists.
     */
    public synchronized ArrayList<TCGWishlistItem> getAllWishlistCards() {
        return getWishlistCards(CardListOpenHelper.getAllColumns(), -1);
    }

    /**
     * Returns the number of catalogue rows. Any failure is logged and counted as 0, and the
     * compiled statement is closed in every case.
     */
    public synchronized long getCountAllDBCards() {
        SQLiteStatement statement = null;

        try {
            String sql = "SELECT COUNT(*) FROM all_cards";
            statement = getDataBase().compileStatement(sql);
            return statement.simpleQueryForLong();

        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error on getCountAllDBCards: " + e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(statement);
        }

        return 0;
    }

    /**
     * Items of the current list from the preference, which defaults to 1.
     */
    public synchronized ArrayList<TCGWishlistItem> getWishlistCards() {
        long wishlistId = PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1);
        return getWishlistCardsFromWishlistRowId(wishlistId);
    }

    public synchronized ArrayList<TCGWishlistItem> getWishlistCardsFromWishlistRowId(long wishlistRowId) {
        return getWishlistCards(CardListOpenHelper.getAllColumns(), wishlistRowId);
    }

    /**
     * A non-negative list id filters on WISHLIST_LIST_FK. A negative one removes both the where
     * clause and its argument and reads the items of every list.
     */
    private synchronized ArrayList<TCGWishlistItem> getWishlistCards(String[] allColumns, long wishlistId) {
        ArrayList<TCGWishlistItem> wishlistItems = new ArrayList<TCGWishlistItem>();
        Cursor cursor = null;

        try {
            String whereSelect = null;
            String[] selectionArgs = new String[]{Long.toString(wishlistId)};

            if (wishlistId >= 0) {
                whereSelect = "WISHLIST_LIST_FK = ?";
            } else {
                selectionArgs = null;
            }

            cursor = getDataBase().query("wishlist_cards", allColumns, whereSelect, selectionArgs, null, null, null);

            if (cursor != null) {
                // An empty cursor reports isAfterLast straight after moveToFirst, so the loop adds
                // nothing.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    wishlistItems.add(cursorToWishlistItem(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (TCGWishlistException e) {
            LoggerYuGiOhWishlist.warning(e);

        } catch (SQLiteException e) {
            // When the read fails because CARD_LANGUAGE is missing and the database version is at
            // least 10, or TCGP_AVG_FOIL_PRICE is missing and the version is at least 9, that
            // column is added. This call still returns the empty list, so the items appear on a
            // later call.
            try {
                String error = e.getMessage();

                if (error.contains("no such column: CARD_LANGUAGE") && getDataBase().getVersion() >= 10) {
                    LoggerYuGiOhWishlist.debug("no such column: CARD_LANGUAGE, executing statement");

                    getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN CARD_LANGUAGE TEXT;");

                } else if (error.contains("no such column: TCGP_AVG_FOIL_PRICE") && getDataBase().getVersion() >= 9) {
                    LoggerYuGiOhWishlist.debug("no such column: TCGP_AVG_FOIL_PRICE, executing statement");

                    getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN TCGP_AVG_FOIL_PRICE REAL;");
                }
            } catch (Exception e1) {
                LoggerYuGiOhWishlist.error(e1);
            }

        } catch (Exception e) {
            LoggerYuGiOhWishlist.error(e);

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return wishlistItems;
    }

    /**
     * Returns an open cursor sorted by expansion code in descending order and placed on its first
     * row when it has one. The caller owns the cursor and must close it.
     */
    public synchronized Cursor getExpansionSetsCursor() {
        String orderString = "EXPANSION_CODE DESC";
        Cursor cursor = getDataBase().query("expansion_sets", CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE, null, null, null, null, orderString);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Maps every expansion from the cursor above. An empty cursor is already after its last row,
     * so it gives an empty list, and the cursor is closed here.
     */
    public synchronized List<ExpansionSetHolder> getExpansionSetsList() {
        List<ExpansionSetHolder> ret = new ArrayList<ExpansionSetHolder>();
        Cursor cursor = null;

        try {
            cursor = getExpansionSetsCursor();

            while (!cursor.isAfterLast()) {
                ret.add(cursorToExpansionSetHolder(cursor));
                cursor.moveToNext();
            }

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return ret;
    }

    /**
     * Every column is read by name, so the cursor must select all of them. CARD_NAME_JP and
     * CARD_NAME_KO fill the Japanese and Korean names.
     */
    private CardHolder cursorToCardHolder(Cursor cursor) {
        CardHolder cardHolder = new CardHolder();

        cardHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        cardHolder.setCardName(cursor.getString(cursor.getColumnIndex("CARD_NAME")));
        cardHolder.setAtk(cursor.getString(cursor.getColumnIndex("ATK")));
        cardHolder.setExpansionSet(cursor.getString(cursor.getColumnIndex("EXPANSION_SET")));
        cardHolder.setRarity(cursor.getString(cursor.getColumnIndex("RARITY")));
        cardHolder.setDef(cursor.getString(cursor.getColumnIndex("DEF")));
        cardHolder.setMonsterType(cursor.getString(cursor.getColumnIndex("MONSTER_TYPE")));
        cardHolder.setSpellType(cursor.getString(cursor.getColumnIndex("SPELL_TYPE")));
        cardHolder.setAttribute(cursor.getString(cursor.getColumnIndex("ATTRIBUTE")));
        cardHolder.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
        cardHolder.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
        cardHolder.setCardType(cursor.getString(cursor.getColumnIndex("TYPE")));
        cardHolder.setCardNumber(cursor.getString(cursor.getColumnIndex("CARD_NUMBER")));

        cardHolder.setCardNameDe(cursor.getString(cursor.getColumnIndex("CARD_NAME_DE")));
        cardHolder.setCardNameEs(cursor.getString(cursor.getColumnIndex("CARD_NAME_ES")));
        cardHolder.setCardNameFr(cursor.getString(cursor.getColumnIndex("CARD_NAME_FR")));
        cardHolder.setCardNameIt(cursor.getString(cursor.getColumnIndex("CARD_NAME_IT")));
        cardHolder.setCardNameZh(cursor.getString(cursor.getColumnIndex("CARD_NAME_ZH")));
        cardHolder.setCardNamePt(cursor.getString(cursor.getColumnIndex("CARD_NAME_PT")));
        cardHolder.setCardNameJa(cursor.getString(cursor.getColumnIndex("CARD_NAME_JP")));
        cardHolder.setCardNameKo(cursor.getString(cursor.getColumnIndex("CARD_NAME_KO")));

        cardHolder.setEffects(cursor.getString(cursor.getColumnIndex("EFFECTS")));
        cardHolder.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));

        return cardHolder;
    }

    /**
     * The displayed name comes from the localized column when the preference asks for it and that
     * column holds more than two characters. Otherwise, or when the cursor lacks that column, the
     * description column named in resources is used. For example, a localized value of "" or "XY"
     * falls back to the description.
     */
    private ExpansionSetHolder cursorToExpansionSetHolder(Cursor cursor) {
        ExpansionSetHolder expansionSetHolder = new ExpansionSetHolder();
        String colDescription = res.getString(R.string.expansionSetDescriptionColumn);

        String description;

        if (sp.getBoolean(context.getString(R.string.key_preference_show_localized_name), res.getBoolean(R.bool.default_preference_show_localized_name))) {
            String colLocalized = res.getString(R.string.expansionSetLocalizedColumn);
            int colIdxLocalized = cursor.getColumnIndex(colLocalized);
            String localizedName = colIdxLocalized >= 0 ? cursor.getString(colIdxLocalized) : "";

            description = localizedName != null && localizedName.length() > 2 ? localizedName :

            cursor.getString(cursor.getColumnIndex(colDescription));

        } else {
            description = cursor.getString(cursor.getColumnIndex(colDescription));
        }

        expansionSetHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        expansionSetHolder.setExpansionName(description);

        expansionSetHolder.setExpansionCode(cursor.getString(cursor.getColumnIndex("EXPANSION_CODE")));
        expansionSetHolder.setMkmName(cursor.getString(cursor.getColumnIndex("MKM_DESCRIPTION")));
        expansionSetHolder.setNameEnglish(cursor.getString(cursor.getColumnIndex("EXPANSION_NAME")));

        return expansionSetHolder;
    }

    /**
     * The item is built from the name column named in resources. Each column the cursor selected
     * is then offered to setValueFromCursor, so the item holds whatever the query read. Reading a
     * cursor that is not on a row surfaces as TCGWishlistException.
     */
    private WishlistItem cursorToWishlistItem(Cursor cursor) throws TCGWishlistException {
        WishlistItem wishlistItem = null;

        try {
            wishlistItem = new WishlistItem(cursor.getString(cursor.getColumnIndex(context.getString(R.string.column_card_name_list))));

            String[] columns = cursor.getColumnNames();

            for (String column : columns) {
                wishlistItem.setValueFromCursor(cursor, column);
            }

        } catch (CursorIndexOutOfBoundsException e) {
            throw new TCGWishlistException("Error getting value from cursor, columns: " + cursor.getColumnCount() + " rows: " + cursor.getCount(), e);
        }

        return wishlistItem;
    }

    /**
     * Fills a list row from each column the cursor selected. Reading a cursor that is not on a row
     * surfaces as TCGWishlistException.
     */
    private WishlistRow cursorToWishlistRow(Cursor cursor) throws TCGWishlistException {
        WishlistRow wishlistRow = null;

        try {
            wishlistRow = new WishlistRow();

            String[] columns = cursor.getColumnNames();

            for (String column : columns) {
                wishlistRow.setValueFromCursor(cursor, column);
            }

        } catch (CursorIndexOutOfBoundsException e) {
            throw new TCGWishlistException("Error getting value from cursor, columns: " + cursor.getColumnCount() + " rows: " + cursor.getCount(), e);
        }

        return wishlistRow;
    }

    /**
     * Maps a name typed in the device language back to the English catalogue name. It runs the
     * prefix autocomplete query over English and the language's column, then returns the CARD_NAME
     * of the first row whose display name equals the item's name, ignoring case. Only the limited
     * autocomplete rows are searched. Returns "" for English or an unset language, or when nothing
     * matches.
     */
    public String getEnglishCardNameByLocalItem(TCGWishlistItem wishlistItem) {
        Language language = Language.getLanguageFromResource(context);

        if (language != Language.EMPTY && language != Language.ENGLISH) {
            String localColumn = language.getAllCardsDatabaseColumn();

            Cursor cursor = dataSource.getCardNameCursorAsId(wishlistItem.getCardName(), true, localColumn);

            try {
                int displayNameIndex = cursor.getColumnIndexOrThrow("DISPLAY_NAME");

                while (cursor.moveToNext()) {
                    String localName = cursor.getString(displayNameIndex);

                    if (wishlistItem.getCardName().equalsIgnoreCase(localName)) {
                        return cursor.getString(cursor.getColumnIndexOrThrow("CARD_NAME"));
                    }
                }
            } finally {
                // Closing the merged cursor closes its sub-cursors too.
                IOUtils.closeSilently(cursor);
            }
        }

        return "";
    }

    /**
     * Each cursor built from these columns has the same three column names, which lets MergeCursor
     * stack English and localized results. DISPLAY_NAME holds the name in the chosen language.
     */
    private static String[] getCardNameQueryColumns(final String nameColumn) {
        return new String[]{
                "CARD_NAME as _id", // need to alias it to _id
                "CARD_NAME as CARD_NAME", nameColumn + " as DISPLAY_NAME"
        };
    }

    /**
     * Autocomplete query: distinct, ordered by CARD_NAME and limited to autoCompleteNum rows per
     * cursor. For each local column a second query matches on that column, and MergeCursor appends
     * its rows after the English ones. The caller must close the returned cursor.
     */
    public synchronized Cursor getCardNameCursorAsId(String searchText, boolean startWithCriteria, String... localColumns) {
        String[] columns = getCardNameQueryColumns("CARD_NAME");
        String[] selectionArgs = new String[]{searchText};
        // With startWithCriteria set this gives like '' || ? || '%', a prefix match, so "Dark"
        // matches "Dark Magician". Without it, the pattern is '%' || ? || '%', a match anywhere in
        // the name.
        String criteria = " like '" + (startWithCriteria ? "" : "%") + "' || ? || '%'";

        Cursor cursor = getDataBase().query(true, "all_cards", columns,
                "CARD_NAME" + criteria,
                selectionArgs, null, // groupBy
                null, // having
                "CARD_NAME", // orderBy
                autoCompleteNum // limit the number of responses
        );

        if (localColumns != null && localColumns.length > 0) { // Merge with user language
            List<Cursor> cursorList = new ArrayList<Cursor>();
            cursorList.add(cursor);

            for (String localColumn : localColumns) {
                String[] localColumnsSplit = getCardNameQueryColumns(localColumn);

                Cursor userCursor = getDataBase().query(true, "all_cards", localColumnsSplit,
                        localColumn + criteria,
                        selectionArgs, null, // groupBy
                        null, // having
                        "CARD_NAME", // orderBy
                        autoCompleteNum // limit the number of responses
                );

                cursorList.add(userCursor);
            }

            Cursor[] arrayCursor = cursorList.toArray(new Cursor[0]);

            cursor = new MergeCursor(arrayCursor);
        }

        return cursor;
    }

    /**
     * True only when a handle exists and reports itself open.
     */
    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Needs the shared instance to exist already through getInstance. Returns the attribute of the
     * first catalogue printing, or "" when the name is unknown.
     */
    public static String getAttribute(String cardName) {
        List<TCGCardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);

        if (cardHolderList.size() > 0) {
            return ((CardHolder) cardHolderList.get(0)).getAttribute();
        }

        return "";
    }

    /**
     * Needs the shared instance to exist already. Returns the type of the first catalogue
     * printing, or "" when the name is unknown.
     */
    public static String getCardType(String cardName) {
        List<TCGCardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);

        if (cardHolderList.size() > 0) {
            return ((CardHolder) cardHolderList.get(0)).getCardType();
        }

        return "";
    }

    /**
     * Returns -1 when the database has never been opened.
     */
    public int getVersion() {
        return database != null ? database.getVersion() : -1;
    }

    /**
     * Shows the SQLite error to the user. A failure to show the toast is only logged.
     */
    private void handleSQLiteException(SQLiteException e) {
        try {
            TextUtils.showToast(YuGiOhWishlist.getAppContext(), e.getMessage());

        } catch (Exception e2) {
            LoggerYuGiOhWishlist.debug("Error on SQLite", e2);
        }
    }

    /**
     * Rewrites only WISHLIST_LIST_FK of each item's row, found by _id, and also changes the list
     * id on the item object. The count includes every update call that did not throw, even one
     * that matched no row. A null target list returns 0 and changes nothing.
     */
    public int moveWishlistItems(List<TCGWishlistItem> wishlistItems, WishlistRow newWishlistRow) {
        if (newWishlistRow == null) {
            return 0;
        }

        long wishlistRowId = newWishlistRow.getId();
        int count = 0;

        for (TCGWishlistItem wishlistItem : wishlistItems) {
            wishlistItem.setWishlistId(wishlistRowId);

            ContentValues values = getContentValues(wishlistItem, new String[]{"WISHLIST_LIST_FK"});

            try {
                getDataBase().update("wishlist_cards", values, "_id = " + wishlistItem.getId(), null);
                count++;

            } catch (SQLiteFullException e) {
                handleSQLiteException(e);

            } catch (Exception e) {
                UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
            }
        }

        return count;
    }

    /**
     * Writes each item into the target list with insertOrUpdateWishlistItem and touch false. If the
     * target list already holds a row equal on all nine identity columns, only its update columns
     * are overwritten. Otherwise a new row is inserted. The caller's item keeps its own row id and
     * list.
     */
    public int copyWishlistItems(List<TCGWishlistItem> wishlistItems, WishlistRow newWishlistRow) {
        int count = 0;

        if (newWishlistRow == null) {
            return 0;
        }

        long wishlistRowId = newWishlistRow.getId();

        for (TCGWishlistItem wishlistItem : wishlistItems) {
            // The id and list id are saved because insertOrUpdateWishlistItem works with the
            // target list id and, on insert, replaces the id through createWishlistItem. Both are
            // restored below whatever the outcome, while the update and insertion dates keep their
            // new values.
            long id = wishlistItem.getId();
            long wishlistId = wishlistItem.getWishlistId();
            wishlistItem.setWishlistId(wishlistRowId);

            try {
                insertOrUpdateWishlistItem((WishlistItem) wishlistItem, false);

                // Counted once insertOrUpdateWishlistItem returns, whether it updated an existing
                // row or inserted a new one.
                count++;

            } catch (SQLiteFullException e) {
                handleSQLiteException(e);

            } catch (Exception e) {
                UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
            }
            wishlistItem.setId(id);
            wishlistItem.setWishlistId(wishlistId);
        }

        return count;
    }

    /**
     * Columns written when touch is false. ALTERED, CARD_LANGUAGE, CONDITION, FIRST, NOTES, SIGNED
     * and WISHLIST_LIST_FK are already matched in the where clause, so rewriting them keeps their
     * values. The actual changes are therefore QUANTITY, RARITY, UPDATE_DATE and VALUE, and only
     * where the item holds non-null values for them.
     */
    private String[] getUpdateColumns() {
        return new String[]{"ALTERED", "CARD_LANGUAGE",
                "CONDITION", "FIRST",
                "NOTES", "QUANTITY",
                "RARITY", "SIGNED",
                "UPDATE_DATE", "VALUE",
                "WISHLIST_LIST_FK",};
    }
}
