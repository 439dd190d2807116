/*
 * Creates and upgrades the app's SQLite database of card catalogue, expansion sets and wishlist
 * entries, and bulk-loads catalogue rows from numbered CSV assets. onCreate and onUpgrade change
 * the schema at once, then hand a list of asset names to a CardLoader AsyncTask. That loader
 * replays the names through processCSVInsertFile in one transaction on a background thread while a
 * progress dialog runs. The helper and its loaders share the isRunning and isToClose flags:
 * close() is deferred while a load is in flight, and the loader closes the database when it ends.
 * The nested column classes hold the table names, column names and DDL that createTables executes.
 */
package com.brilara.yugiohwishlist.lib.model.sql;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.view.WindowManager;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.interfaces.ProgressBarCreateDB;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemAttributeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.yugiohwishlist.lib.model.io.CsvReaderInsertFile;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Opens yugiohwishlist.db at DATABASE_VERSION. Schema work is synchronous, but loading catalogue
 * data is always left to a CardLoader, so the database can be open and usable before its rows are
 * filled.
 */
public class CardListOpenHelper extends SQLiteOpenHelper {

    /**
     * A quoted SQL literal that is spliced into DDL as it stands, so the wishlist RARITY column is
     * declared with DEFAULT followed by this literal.
     */
    public final static String DEFAULT_DT_ID = "''";
    public final static String WISHLIST_ID = "YUGIOH_WISHLIST_ID";
    private static final String TAG = CardListOpenHelper.class.getName();
    /**
     * Schema thresholds that onUpgrade compares with oldVersion. Each step runs when oldVersion is
     * below its threshold, so one call on an old install runs every matching step, in the order
     * they appear in onUpgrade.
     */
    private static final int MAGIC_MADHOUSE_FIX = 39;
    private static final int VERSION_FOREIGN_LANGUAGES = 2;
    private static final String COLUMN_RARITY_DEFAULT = DEFAULT_DT_ID;
    private static final String COLUMN_QUANTITY_DEFAULT = "1";
    private static final String COLUMN_FOIL_FLAG_DEFAULT = "0";
    private static final String COLUMN_ZERO_DEFAULT = "0";
    private static final int VERSION_FOREIGN_LANGUAGES_2 = 5;
    private static final int VERSION_FOREIGN_LANGUAGES_3_KO_RU = 35;
    private static final int VERSION_SECE_FIX = 10;
    private static final int COMPARATOR_FIX = 16;
    private static final int TCGP_EXPANSION_COLUMN = 3;
    private static final String INDEX_CARD_NAME = "card_name_index";
    /**
     * Built with nocase to match the nocase collation of CARD_NAME, so case-insensitive name
     * lookups can use the index. createTables runs it after all_cards exists.
     */
    private static final String ALL_CARDS_TABLE_INDEX = "CREATE INDEX " + INDEX_CARD_NAME + " ON " + AllCardsColumns.TABLE_ALL_CARDS + "(" + AllCardsColumns.CARD_NAME + " collate nocase);";

    private static final String DATABASE_NAME = "yugiohwishlist.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. It also moves the
     * upper end of the numbered upgrade assets that onUpgrade scans, which stop at this value
     * minus one.
     */
    private static final int DATABASE_VERSION = 47;
    private static final String COMPRESSED_ASSET_EXTENSION = ".csv";
    /**
     * Creation assets are this prefix plus the extension plus a three-digit counter, e.g.
     * insert_all_cards.csv.001, built from the pattern in getFileFormatNames.
     */
    private static final String CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION = "insert_all_cards";
    public static final String INSERT_EXPANSION_SET_FILE = "expansion_set_init.csv";
    /**
     * Upgrade assets carry a three-digit suffix equal to a schema version being upgraded from,
     * e.g. upgrade_set.csv.045 or upgrade.csv.045.
     */
    private static final String UPGRADE_EXPANSION_SET_FILE = "upgrade_set.csv";
    private static final String UPGRADE_FILE = "upgrade.csv";

    /**
     * Strong context used for assets and preferences, and as the fallback loader context when the
     * weak one has been collected.
     */
    private Context context;

    /**
     * Context the loaders show their dialog in. It is held weakly so the helper does not keep it
     * alive; each launch site falls back to context when get() returns null.
     */
    private WeakReference<Context> cardLoaderContext;
    /**
     * True from the moment a loader is launched until that loader's onPostExecute. It blocks a
     * second onCreate load and makes close() defer.
     */
    private boolean isRunning;
    /**
     * Set by close() while a load runs; onPostExecute then closes the database itself.
     */
    private boolean isToClose;

    /**
     * Order matters: expansion_sets must exist before all_cards, whose foreign key names it, and
     * the index needs all_cards. This runs before onCreate's try block, so a DDL failure
     * propagates out and the transaction SQLiteOpenHelper wraps around onCreate is rolled back.
     */
    private synchronized void createTables(SQLiteDatabase db) {

        db.execSQL(WishlistTable.TABLE_CREATE);
        db.execSQL(WishlistTable.getTableFirstInsert(YuGiOhWishlist.getAppContext()));
        db.execSQL(ExpansionSetColumns.EXPANSION_TABLE_CREATE);
        db.execSQL(AllCardsColumns.ALL_CARDS_TABLE_CREATE);
        db.execSQL(WishlistColumns.LISTED_CARDS_TABLE_CREATE);

        db.execSQL(ALL_CARDS_TABLE_INDEX);
    }

    /**
     * Database name and version are fixed, so every instance opens the same file. Both flags start
     * false, and the loader context is only weakly held.
     */
    public CardListOpenHelper(Context context, Context cardLoaderContext) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.cardLoaderContext = new WeakReference<>(cardLoaderContext);
        this.isRunning = false;
        this.isToClose = false;
    }

    /**
     * Returns printf patterns, not file names. Each pattern takes one integer that
     * getCreationScriptFileNames fills with 1, 2, 3 and so on.
     */
    private static List<String> getFileFormatNames() {

        List<String> fileNames = new ArrayList<String>();
        fileNames.add(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION + COMPRESSED_ASSET_EXTENSION + ".%03d");

        return fileNames;
    }

    /**
     * Lists the root assets and expands each pattern with 1, 2, 3..., stopping at the first number
     * that is missing. With assets .001, .002 and .004 it returns [.001, .002], and .004 is never
     * reached. The list.length bound only caps the attempts. It returns a new mutable list in
     * numeric order, which is why callers can insert the expansion set file at index 0. The result
     * is empty when .001 is absent.
     */
    public static List<String> getCreationScriptFileNames() throws IOException {

        String[] list = YuGiOhWishlist.getAppContext().getAssets().list("");
        // binarySearch is only defined on a sorted array. Without this sort, files that are
        // present could be reported missing.
        Arrays.sort(list);

        List<String> fileNames = new ArrayList<String>();

        for (String fileName : CardListOpenHelper.getFileFormatNames()) {
            for (int i = 1; i <= list.length; i++) {

                String insertFile = String.format(Locale.US, fileName, i);
                LoggerYuGiOhWishlist.debug(TAG, insertFile);

                int result = Arrays.binarySearch(list, insertFile);
                if (result < 0) {
                    break;
                } else {
                    fileNames.add(insertFile);
                }
            }
        }
        return fileNames;
    }

    /**
     * Picks a reader by name prefix. Creation card files and upgrade.csv.NNN go to the static
     * full-cards reader, which also gets the loader and totalTasks, the count already loaded, as
     * an offset. Expansion set files go to an instance reader. A name matching neither prefix
     * returns 0. The prefixes do not overlap, because upgrade_set.csv does not start with
     * upgrade.csv.
     */
    public long processCSVInsertFile(SQLiteDatabase db, String insertFile, int totalTasks, CardLoader creationTask) throws TCGWishlistException, IOException {

        LoggerYuGiOhWishlist.debug(TAG, "processCSVInsertFile: " + insertFile);
        int result = 0;
        if (insertFile.startsWith(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION) || insertFile.startsWith(UPGRADE_FILE)) {

            result += CsvReaderInsertFile
                    .executeInsertFullCardsFromCSV(
                            YuGiOhWishlist.getAppContext().getAssets().open(insertFile),
                            db, creationTask, totalTasks);
        } else if (insertFile.startsWith(INSERT_EXPANSION_SET_FILE)
                || insertFile.startsWith(UPGRADE_EXPANSION_SET_FILE)) {

            result += new CsvReaderInsertFile(YuGiOhWishlist.getAppContext()).executeInsertExpansionSetsFromCSV(
                    YuGiOhWishlist.getAppContext().getAssets().open(insertFile), db);
        }
        return result;
    }

    /**
     * Schema is created synchronously, but rows arrive later from the loader. If onCreate is
     * entered while a load is still running, the exception thrown inside the try is caught and
     * logged, so no second loader starts and the method returns normally.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        this.createTables(database);
        try {
            if (this.isRunning) {
                throw new TCGWishlistException("onCreate method called twice");
            } else {
                //llamada a insercion
                List<String> list = CardListOpenHelper.getCreationScriptFileNames();
                // The expansion set file is loaded first, so set codes exist before card rows that
                // name them.
                list.add(0, INSERT_EXPANSION_SET_FILE);
                // Prefer the weakly held context for the dialog, falling back to the helper's
                // context.
                Context cardLoaderContext = context;
                if(this.cardLoaderContext.get() != null){
                    cardLoaderContext = this.cardLoaderContext.get();
                }
                // Set before execute, so a close() arriving between here and onPreExecute is
                // already deferred.
                this.isRunning = true;
                // AsyncTask.execute must be called on the main thread. creation is true, so
                // cancelling this loader closes and deletes the database file.
                new CardLoader(cardLoaderContext, database, true).execute(list.toArray(new String[list.size()]));
            }
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error(e);
        }
    }

    /**
     * A ladder of version gates inside one transaction. For oldVersion 4 it skips the first two
     * steps, then adds language columns to all_cards and queues a full reload, deletes the SECE
     * set, rewrites the comparator preference, queues a second reload for <35, adds
     * MAGIC_MADHOUSE_PRICE, and scans upgrade assets .004 to .046. Any exception is logged and
     * rethrown as RuntimeException, which rolls back the schema changes and fails the open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerYuGiOhWishlist.debug(TAG, "Upgrading from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            // ALTER TABLE ADD COLUMN fails if the column already exists, so each such step may run
            // at most once per install. The version gate is what ensures that.
            if (oldVersion < VERSION_FOREIGN_LANGUAGES) {
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.CARD_NAME_DE + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.CARD_NAME_IT + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.CARD_NAME_ES + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.CARD_NAME_FR + " TEXT"));
            }
            // For oldVersion 1 this empties all_cards and reloads every creation file. For
            // oldVersion 2 only expansion_sets is emptied, and the list is just
            // [expansion_set_init.csv].
            if (oldVersion < 3) {
                // Unlike in onCreate, this throw reaches the outer catch, so the whole upgrade
                // fails.
                if (this.isRunning) {
                    throw new TCGWishlistException("onCreate method called twice");
                }
                // reload the expansion sets, and the full card list for the oldest versions
                List<String> fileNames = new ArrayList<String>();
                if (oldVersion < VERSION_FOREIGN_LANGUAGES) {
                    db.execSQL(String.format(Locale.US, "delete from %s where %s", AllCardsColumns.TABLE_ALL_CARDS, "1=1"));
                    fileNames = CardListOpenHelper.getCreationScriptFileNames();
                }
                db.execSQL(String.format(Locale.US, "delete from %s where %s", ExpansionSetColumns.TABLE_EXPANSION_SETS, "1=1"));
                fileNames.add(0, INSERT_EXPANSION_SET_FILE);
                Context androidContext = context;
                if(cardLoaderContext.get() != null){
                    androidContext = cardLoaderContext.get();
                }
                this.isRunning = true;
                new CardLoader(androidContext, db, false).execute(fileNames.toArray(new String[fileNames.size()]));
            }
            // The columns are added before recreateExpansionSets, whose reload writes into them.
            // That reload also empties and refills all_cards.
            if (oldVersion < VERSION_FOREIGN_LANGUAGES_2) {
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.CARD_NAME_ZH + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.CARD_NAME_PT + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.CARD_NAME_KO + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.CARD_NAME_JA + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.SERIAL_NUMBER + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.EFFECTS + " TEXT"));

                this.recreateExpansionSets(db, oldVersion);
            }
            if (oldVersion < VERSION_SECE_FIX) {
                // Removes only the expansion set row whose code is SECE; cards naming that code
                // are left as they are.
                db.execSQL(String.format(Locale.US, "delete from %s where %s", ExpansionSetColumns.TABLE_EXPANSION_SETS, ExpansionSetColumns.EXPANSION_CODE + " ='SECE'"));
            }

            // The stored class name is matched by substring, and the first match is replaced by
            // that class's current fully qualified name. For example, a value ending in
            // WishlistItemPriceComparator under any package becomes
            // WishlistItemPriceComparator.class.getName(). An empty or unmatched value is left
            // unchanged.
            if (oldVersion < COMPARATOR_FIX) {
                String comparatorClass = PreferenceUtils.getPreferenceString(YuGiOhWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", "");
                if (comparatorClass.length() > 0) {
                    if (comparatorClass.contains("WishlistItemCardTypeComparator")) {
                        PreferenceUtils.putPreferenceString(YuGiOhWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", WishlistItemCardTypeComparator.class.getName());
                    } else if (comparatorClass.contains("WishlistItemAttributeComparator")) {
                        PreferenceUtils.putPreferenceString(YuGiOhWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", WishlistItemAttributeComparator.class.getName());
                    } else if (comparatorClass.contains("WishlistItemExpansionSetComparator")) {
                        PreferenceUtils.putPreferenceString(YuGiOhWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", WishlistItemExpansionSetComparator.class.getName());
                    } else if (comparatorClass.contains("WishlistItemPriceComparator")) {
                        PreferenceUtils.putPreferenceString(YuGiOhWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", WishlistItemPriceComparator.class.getName());
                    }
                }
            }
            if (oldVersion < VERSION_FOREIGN_LANGUAGES_3_KO_RU) {
                this.recreateExpansionSets(db, oldVersion);
            }
            if (oldVersion < MAGIC_MADHOUSE_FIX) {
                // Added as REAL with no default, so existing wishlist rows hold NULL here.
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.MAGIC_MADHOUSE_PRICE + " REAL"));
            }

            // Sorted for the binarySearch below, as in getCreationScriptFileNames.
            String[] list = context.getAssets().list("");
            Arrays.sort(list);
            List<String> fileNames = new ArrayList<String>();

            // All expansion set files are queued before any card file, each kind in version order.
            // For oldVersion 45 and newVersion 47 this checks upgrade_set.csv.045, .046, then
            // upgrade.csv.045, .046, and keeps only those present. Missing numbers are skipped,
            // not treated as an end.
            for (String upgradeFile : new String[]{UPGRADE_EXPANSION_SET_FILE, UPGRADE_FILE}) {

                for (int i = oldVersion; i < newVersion; i++) {
                    // %03d pads to three digits (7 gives 007). A version of 1000 or more would
                    // give four digits.
                    String insertFile = String.format(Locale.UK, upgradeFile + ".%03d", i);
                    int result = Arrays.binarySearch(list, insertFile);
                    if (result >= 0) {
                        fileNames.add(insertFile);
                    }
                }
            }
            // A loader starts only when at least one upgrade asset exists. It may be queued behind
            // loaders launched by earlier steps of this call.
            if (fileNames.size() > 0) {
                Context androidContext = context;
                if(cardLoaderContext.get() != null){
                    androidContext = cardLoaderContext.get();
                }
                this.isRunning = true;
                new CardLoader(androidContext, db, false).execute(fileNames.toArray(new String[fileNames.size()]));
            }
            String preferenceStore = PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_store_to_sort),
                    context.getString(R.string.default_preference_store_to_sort));
            // A stored store-to-sort value of exactly "chf" is replaced by the default; other
            // values are left unchanged.
            if ("chf".equals(preferenceStore))
                PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_store_to_sort),
                        context.getString(R.string.default_preference_store_to_sort));

            // Without this call, endTransaction rolls back. The transaction is nested in the one
            // SQLiteOpenHelper opens around onUpgrade, which decides the final commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error upgrading db from " + oldVersion + " to " + newVersion, e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
            // Runs on success and on failure alike, since it is in finally.
            YuGiOhWishlistPreferenceUtils.resetIntegrity();
        }
    }

    /**
     * Drops and rebuilds expansion_sets, empties all_cards, and reloads both from the assets in
     * the background. oldVersion is passed on so onPostExecute can repair wishlist names for
     * installs older than VERSION_FOREIGN_LANGUAGES_2. An upgrade from below that version comes
     * here twice, after the reload of the step below 3 for the oldest installs: each call queues
     * its own loader, and AsyncTask runs the loaders one after another once the upgrade commits.
     */
    void recreateExpansionSets(SQLiteDatabase db, int oldVersion) throws IOException, TCGWishlistException {
        // Dropping an AUTOINCREMENT table also removes its sequence entry, so reloaded sets get
        // _ID values counted from 1 again.
        db.execSQL("DROP TABLE " + ExpansionSetColumns.TABLE_EXPANSION_SETS);//cuidado si se modifica el _ID
        db.execSQL(ExpansionSetColumns.EXPANSION_TABLE_CREATE);

        //llamada a insercion
        List<String> fileNames = new ArrayList<String>();

        // all_cards is emptied because every creation file is reloaded after the sets;
        // wishlist_cards is not touched.
        db.execSQL(String.format(Locale.US, "delete from %s where %s", AllCardsColumns.TABLE_ALL_CARDS, "1=1"));
        fileNames = CardListOpenHelper.getCreationScriptFileNames();
        fileNames.add(0, INSERT_EXPANSION_SET_FILE);

        Context androidContext = context;
        if(cardLoaderContext.get() != null){
            androidContext = cardLoaderContext.get();
        }
        this.isRunning = true;
        // Passing oldVersion enables the wishlist name repair in onPostExecute for installs below
        // VERSION_FOREIGN_LANGUAGES_2.
        new CardLoader(androidContext, db, false, oldVersion).execute(fileNames.toArray(new String[fileNames.size()]));
    }

    /**
     * Only logs before delegating. The default SQLiteOpenHelper behaviour refuses a downgrade by
     * throwing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerYuGiOhWishlist.debug(TAG, "Downgrading from " + oldVersion + " to " + newVersion);
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * True while a loader launched by this helper has not finished onPostExecute.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * During a load the close is recorded and not performed; CardLoader.onPostExecute closes the
     * database when the load ends. Synchronized so the flag check and the decision happen
     * together.
     */
    @Override
    public synchronized void close() {
        if(this.isRunning){
            this.isToClose = true;
        } else {
            super.close();
        }
    }

    /**
     * Deletes the database file at db's path through the application context. The caller should
     * close db first, as onCancelled does.
     */
    public static synchronized void deleteDatabase(SQLiteDatabase db) {
        YuGiOhWishlist.getAppContext().deleteDatabase(db.getPath());
    }

    /**
     * Names and DDL for expansion_sets, keyed by the unique EXPANSION_CODE that all_cards refers
     * to.
     */
    public static final class ExpansionSetColumns implements BaseColumns {

        public static final String EXPANSION_CODE = "EXPANSION_CODE",
                MKM_DESCRIPTION = "MKM_DESCRIPTION",
                EXPANSION_NAME = "EXPANSION_NAME",
                EXPANSION_NAME_DE = "EXPANSION_NAME_DE",
                EXPANSION_NAME_ES = "EXPANSION_NAME_ES",
                EXPANSION_NAME_FR = "EXPANSION_NAME_FR",
                EXPANSION_NAME_IT = "EXPANSION_NAME_IT",
                EXPANSION_NAME_JA = "EXPANSION_NAME_JA",
                EXPANSION_NAME_PT = "EXPANSION_NAME_PT",
                EXPANSION_NAME_KO = "EXPANSION_NAME_KO";

        /**
         * Same order as the DDL below; cursors built from this array return columns in this order.
         */
        public final static String[] ALL_COLUMNS_TABLE = {_ID, EXPANSION_CODE, MKM_DESCRIPTION, EXPANSION_NAME,
                EXPANSION_NAME_DE,
                EXPANSION_NAME_ES,
                EXPANSION_NAME_FR,
                EXPANSION_NAME_IT,
                EXPANSION_NAME_JA,
                EXPANSION_NAME_PT,
                EXPANSION_NAME_KO
        };

        public static final String TABLE_EXPANSION_SETS = "expansion_sets";

        /**
         * ON CONFLICT FAIL makes an insert of a duplicate code fail with a constraint error while
         * keeping changes already made by the same statement. A set file that repeats a code makes
         * the loader's transaction fail.
         */
        protected final static String EXPANSION_TABLE_CREATE = "create table " + TABLE_EXPANSION_SETS + " ("
                + _ID + " integer primary key autoincrement, "
                + EXPANSION_CODE + " TEXT, "
                + MKM_DESCRIPTION + " TEXT, "
                + EXPANSION_NAME + " TEXT, "
                + EXPANSION_NAME_DE + " TEXT, "
                + EXPANSION_NAME_ES + " TEXT, "
                + EXPANSION_NAME_FR + " TEXT, "
                + EXPANSION_NAME_IT + " TEXT, "
                + EXPANSION_NAME_JA + " TEXT, "
                + EXPANSION_NAME_PT + " TEXT, "
                + EXPANSION_NAME_KO + " TEXT, "
                + "UNIQUE(" + EXPANSION_CODE + ") ON CONFLICT FAIL" + ");";

    }

    /**
     * Names and DDL for all_cards. The constant CARD_NAME_JA names the column CARD_NAME_JP, so SQL
     * must use the value, not the constant name.
     */
    public static final class AllCardsColumns implements BaseColumns {

        public static final String CARD_NAME = "CARD_NAME",
                EXPANSION_SET = "EXPANSION_SET",
                SERIAL_NUMBER = "SERIAL_NUMBER",
                RARITY = "RARITY",
                ATK = "ATK",
                DEF = "DEF",
                MONSTER_TYPE = "MONSTER_TYPE",
                SPELL_TYPE = "SPELL_TYPE",
                EFFECTS = "EFFECTS",
                TEXT = "TEXT",
                TYPE = "TYPE",
                ATTRIBUTE = "ATTRIBUTE",
                LEVEL = "LEVEL",
                DISPLAY_NAME = "DISPLAY_NAME",
                CARD_NUMBER = "CARD_NUMBER",
                CARD_NAME_ES = "CARD_NAME_ES",
                CARD_NAME_IT = "CARD_NAME_IT",
                CARD_NAME_DE = "CARD_NAME_DE",
                CARD_NAME_FR = "CARD_NAME_FR",
                CARD_NAME_PT = "CARD_NAME_PT",
                CARD_NAME_JA = "CARD_NAME_JP",
                CARD_NAME_KO = "CARD_NAME_KO",
                CARD_NAME_ZH = "CARD_NAME_ZH";

        /**
         * Its order differs from the DDL, and code reading by index must follow this array.
         * DISPLAY_NAME is not part of it or of the table.
         */
        public final static String[] ALL_COLUMNS_TABLE = {_ID, CARD_NAME, EXPANSION_SET, RARITY, ATK, DEF, MONSTER_TYPE, SPELL_TYPE, TEXT, TYPE, ATTRIBUTE, LEVEL, CARD_NUMBER, CARD_NAME_ES,
                CARD_NAME_IT,
                CARD_NAME_FR,
                CARD_NAME_DE,
                CARD_NAME_ZH,
                CARD_NAME_PT,
                CARD_NAME_KO,
                CARD_NAME_JA,
                SERIAL_NUMBER,
                EFFECTS,
        };

        public static final String TABLE_ALL_CARDS = "all_cards";

        /**
         * All name columns use nocase, so comparisons on them ignore ASCII case. SQLite enforces
         * the foreign key only when foreign key checks are on for the connection. The unique
         * triple allows one row per name, set and rarity; a duplicate aborts the insert under the
         * default conflict rule.
         */
        protected final static String ALL_CARDS_TABLE_CREATE = "create table " + TABLE_ALL_CARDS + " ("
                + _ID + " integer primary key autoincrement, "
                + CARD_NAME + " TEXT collate nocase, "
                + EXPANSION_SET + " TEXT, "
                + RARITY + " TEXT, "
                + ATK + " TEXT, "
                + DEF + " TEXT, "
                + MONSTER_TYPE + " TEXT, "
                + SPELL_TYPE + " TEXT, "
                + TEXT + " TEXT, "
                + TYPE + " TEXT, "
                + ATTRIBUTE + " TEXT, "
                + LEVEL + " TEXT, "
                + CARD_NUMBER + " TEXT, "
                + CARD_NAME_ES + " TEXT collate nocase, "
                + CARD_NAME_IT + " TEXT collate nocase, "
                + CARD_NAME_FR + " TEXT collate nocase, "
                + CARD_NAME_DE + " TEXT collate nocase, "
                + CARD_NAME_PT + " TEXT collate nocase, "
                + CARD_NAME_JA + " TEXT collate nocase, "
                + CARD_NAME_KO + " TEXT collate nocase, "
                + CARD_NAME_ZH + " TEXT collate nocase, "
                + SERIAL_NUMBER + " TEXT collate nocase, "
                + EFFECTS + " TEXT collate nocase, "
                + " FOREIGN KEY (" + EXPANSION_SET + ") REFERENCES " + ExpansionSetColumns.TABLE_EXPANSION_SETS + " (" + ExpansionSetColumns.EXPANSION_CODE + ")"
                + "," + "UNIQUE(" + CARD_NAME + " , " + EXPANSION_SET + " , " + RARITY + ")" + ");";
    }

    /**
     * Names and DDL for wishlist_cards. The constant CARD_NAME_KO names the column CARD_NAME_RU,
     * and CARD_NAME_JA here names CARD_NAME_JA, unlike all_cards.
     */
    public static final class WishlistColumns implements BaseColumns {

        public static final String CARD_NAME = "CARD_NAME",
                QUANTITY = "QUANTITY",
                FIRST_FLAG = "FIRST",
        VALUE = "VALUE",
                NOTES = "NOTES",
                CONDITION = "CONDITION",
                RARITY = "RARITY",
                EXPANSION_SET = "EXPANSION_SET",
                SIGNED = "SIGNED",
                ALTERED = "ALTERED",
                INSERTION_DATE = "INSERTION_DATE",
                TCGP_ID = "TCGP_ID",
                TCGP_LOW_PRICE = "TCGP_LOW_PRICE",
                TCGP_AVG_PRICE = "TCGP_AVG_PRICE",
                TCGP_AVG_FOIL_PRICE = "TCGP_AVG_FOIL_PRICE",
                TCGP_HIGH_PRICE = "TCGP_HIGH_PRICE",
                TCGP_LINK = "TCGP_LINK",
                CARD_NAME_ES = "CARD_NAME_ES",
                CARD_NAME_IT = "CARD_NAME_IT",
                CARD_NAME_FR = "CARD_NAME_FR",
                CARD_NAME_DE = "CARD_NAME_DE",
                CARD_NAME_ZH = "CARD_NAME_ZH",
                CARD_NAME_JA = "CARD_NAME_JA",
                CARD_NAME_PT = "CARD_NAME_PT",
                CARD_NAME_KO = "CARD_NAME_RU",
                CARD_IMAGE_LINK = "CARD_IMAGE_LINK",
                MKM_PRICE = "MKM_PRICE",
                MKM_ESTIMATED_PRICE = "MKM_ESTIMATED_PRICE",
                MKM_AVG_PRICE = "MKM_AVG_PRICE",
                MKM_SELL_PRICE = "MKM_SELL_PRICE",
        ADVO_LINK = "ADVO_LINK",
                ADVO_FOIL_LINK = "ADVO_FOIL_LINK",
                ADVO_CONDITION_1 = "ADVO_CONDITION_1",
                ADVO_CONDITION_2 = "ADVO_CONDITION_2",
                ADVO_FOIL_CONDITION_1 = "ADVO_FOIL_CONDITION_1",
                ADVO_FOIL_CONDITION_2 = "ADVO_FOIL_CONDITION_2",
                ADVO_PRICE_1 = "ADVO_PRICE_1",
                ADVO_PRICE_2 = "ADVO_PRICE_2",
                ADVO_FOIL_PRICE_1 = "ADVO_FOIL_PRICE_1",
                ADVO_FOIL_PRICE_2 = "ADVO_FOIL_PRICE_2",
        CARD_SHARK_PRICE = "CARD_SHARK_PRICE",
                CARD_SHARK_LINK = "CARD_SHARK_LINK",
                CARD_SHARK_FOIL_PRICE = "CARD_SHARK_FOIL_PRICE",
        UPDATE_DATE = "UPDATE_DATE",
                CARD_LANGUAGE = "CARD_LANGUAGE",
                ONLINE_FLAG = "ONLINE_FLAG",
                WISHLIST_LIST_FK = "WISHLIST_LIST_FK",
                CARD_SHARK_ONLINE_PRICE = "CARD_SHARK_ONLINE_PRICE",
                CARD_SHARK_FOIL_ONLINE_PRICE = "CARD_SHARK_FOIL_ONLINE_PRICE",
                CARD_SHARK_ONLINE_LINK = "CARD_SHARK_ONLINE_LINK",
                MAGIC_MADHOUSE_PRICE = "MAGIC_MADHOUSE_PRICE";

        /**
         * Returned by the static getters as the same array instance, so a caller that writes into
         * it changes what every later caller gets.
         */
        private static String[] ALL_COLUMNS_TABLE = {_ID,
                CARD_NAME,
                RARITY,
                QUANTITY,
                VALUE,
                NOTES,
                EXPANSION_SET,
                TCGP_LOW_PRICE,
                TCGP_AVG_PRICE,
                TCGP_HIGH_PRICE,
                TCGP_ID,
                TCGP_LINK,
                MKM_PRICE,
                MKM_ESTIMATED_PRICE,
                MKM_AVG_PRICE,
                MKM_SELL_PRICE,
        FIRST_FLAG,
                CONDITION,
                SIGNED,
                ALTERED,
                INSERTION_DATE,
                CARD_NAME_DE,
                CARD_NAME_ES,
                CARD_NAME_FR,
                CARD_NAME_IT,
                CARD_NAME_JA,
                CARD_NAME_PT,
                CARD_NAME_KO,
                CARD_NAME_ZH,
                CARD_IMAGE_LINK,
        ADVO_LINK,
                ADVO_FOIL_LINK,
                ADVO_CONDITION_1,
                ADVO_CONDITION_2,
                ADVO_PRICE_1,
                ADVO_PRICE_2,
                ADVO_FOIL_PRICE_1,
                ADVO_FOIL_PRICE_2,
                ADVO_FOIL_CONDITION_1,
                ADVO_FOIL_CONDITION_2,
        CARD_SHARK_PRICE,
                CARD_SHARK_FOIL_PRICE,
                CARD_SHARK_LINK,
        UPDATE_DATE,
                TCGP_AVG_FOIL_PRICE,
                CARD_LANGUAGE,
                ONLINE_FLAG,
        WISHLIST_LIST_FK,
        CARD_SHARK_ONLINE_PRICE,
                CARD_SHARK_FOIL_ONLINE_PRICE,
                CARD_SHARK_ONLINE_LINK,
                MAGIC_MADHOUSE_PRICE
        };

        /**
         * _ID, CARD_IMAGE_LINK and UPDATE_DATE appear both here and in the non-editable list, so
         * the two lists are not a partition of the table.
         */
        private static String[] ALL_COLUMNS_EDITABLE_TABLE = {_ID,
                RARITY,
                QUANTITY,
                VALUE,
                NOTES,
                EXPANSION_SET,
                CARD_IMAGE_LINK,
                FIRST_FLAG,
                CONDITION,
                SIGNED,
                ALTERED,
                UPDATE_DATE,
                CARD_LANGUAGE,
                ONLINE_FLAG,
        };

        private static String[] ALL_COLUMNS_NON_EDITABLE_TABLE = {_ID,
                CARD_NAME,
                TCGP_LOW_PRICE,
                TCGP_AVG_PRICE,
                TCGP_HIGH_PRICE,
                TCGP_ID,
                TCGP_LINK,
                MKM_PRICE,
                MKM_ESTIMATED_PRICE,
                MKM_AVG_PRICE,
                MKM_SELL_PRICE,
                INSERTION_DATE,
                CARD_NAME_DE,
                CARD_NAME_ES,
                CARD_NAME_FR,
                CARD_NAME_IT,
                CARD_NAME_JA,
                CARD_NAME_PT,
                CARD_NAME_KO,
                CARD_NAME_ZH,
                CARD_IMAGE_LINK,
                ADVO_LINK,
                ADVO_FOIL_LINK,
                ADVO_CONDITION_1,
                ADVO_CONDITION_2,
                ADVO_PRICE_1,
                ADVO_PRICE_2,
                ADVO_FOIL_PRICE_1,
                ADVO_FOIL_PRICE_2,
                ADVO_FOIL_CONDITION_1,
                ADVO_FOIL_CONDITION_2,
                CARD_SHARK_PRICE,
                CARD_SHARK_FOIL_PRICE,
                CARD_SHARK_LINK,
                UPDATE_DATE,
                TCGP_AVG_FOIL_PRICE,
                WISHLIST_LIST_FK,
                CARD_SHARK_ONLINE_PRICE,
                CARD_SHARK_FOIL_ONLINE_PRICE,
                CARD_SHARK_ONLINE_LINK,
                MAGIC_MADHOUSE_PRICE
        };
        public static final String TABLE_WISHLIST = "wishlist_cards";

        /**
         * Defaults matter for inserts that omit columns: QUANTITY 1, flags 0, both dates 0, Advo
         * and Card Shark prices 0, and WISHLIST_LIST_FK 1, which places a row in list 1. CARD_NAME
         * is the only NOT NULL column. Install-time DDL already holds the columns that upgrades
         * add by ALTER.
         */
        protected final static String LISTED_CARDS_TABLE_CREATE = String.format("create table %s (", TABLE_WISHLIST)
                + _ID + " integer primary key autoincrement, "
                + CARD_NAME + " TEXT" + " " + "NOT NULL" + ", "
                + QUANTITY + " " + "INTEGER" + " DEFAULT " + COLUMN_QUANTITY_DEFAULT + ", "
                + RARITY + " TEXT DEFAULT " + COLUMN_RARITY_DEFAULT + ", "
                + VALUE + " REAL, "
                + NOTES + " TEXT, "
                + EXPANSION_SET + " TEXT, "
                + TCGP_LOW_PRICE + " REAL, "
                + TCGP_AVG_PRICE + " REAL, "
                + TCGP_HIGH_PRICE + " REAL, "
                + TCGP_ID + " INTEGER, "
                + TCGP_LINK + " TEXT, "
                + MKM_PRICE + " REAL, "
                + MKM_ESTIMATED_PRICE + " REAL, "
                + MKM_AVG_PRICE + " REAL, "
                + MKM_SELL_PRICE + " REAL, "
                + FIRST_FLAG + " INTEGER DEFAULT " + COLUMN_FOIL_FLAG_DEFAULT + ", "
                + CONDITION + " TEXT, "
                + SIGNED + " INTEGER DEFAULT " + COLUMN_FOIL_FLAG_DEFAULT + ", "
                + ALTERED + " INTEGER DEFAULT " + COLUMN_FOIL_FLAG_DEFAULT + ", "
                + INSERTION_DATE + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_NAME_JA + " TEXT, "
                + CARD_NAME_PT + " TEXT, "
                + CARD_NAME_KO + " TEXT, "
                + CARD_NAME_ZH + " TEXT, "
                + CARD_IMAGE_LINK + " TEXT, "
                + CARD_NAME_DE + " TEXT, "
                + CARD_NAME_ES + " TEXT, "
                + CARD_NAME_FR + " TEXT, "
                + CARD_NAME_IT + " TEXT, "
                + ADVO_LINK + " TEXT, "
                + ADVO_FOIL_LINK + " TEXT, "
                + ADVO_CONDITION_1 + " TEXT, "
                + ADVO_CONDITION_2 + " TEXT, "
                + ADVO_FOIL_CONDITION_1 + " TEXT, "
                + ADVO_FOIL_CONDITION_2 + " TEXT, "
                + ADVO_PRICE_1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + ADVO_PRICE_2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + ADVO_FOIL_PRICE_1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + ADVO_FOIL_PRICE_2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_SHARK_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_SHARK_FOIL_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_SHARK_LINK + " TEXT, "
                + UPDATE_DATE + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + TCGP_AVG_FOIL_PRICE + " REAL, "
                + CARD_LANGUAGE + " TEXT, "
                + ONLINE_FLAG + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + WISHLIST_LIST_FK + " INTEGER DEFAULT " + 1L + ", "
                + CARD_SHARK_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_SHARK_FOIL_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
                + CARD_SHARK_ONLINE_LINK + " TEXT, "
                + MAGIC_MADHOUSE_PRICE + " REAL" + ");";

    }

    /**
     * Non-static, so it reads and clears the outer isRunning and isToClose and calls
     * processCSVInsertFile. onPreExecute shows a dialog on the main thread; doInBackground loads
     * the files; progress strings come back through onProgressUpdate; onPostExecute repairs,
     * notifies and releases.
     */
    public class CardLoader extends AsyncTask<String, String, String> {

        /**
         * Shadows the outer context; used for the dialog, string resources, analytics and the
         * completion callback.
         */
        private Context context;
        private ProgressDialog bar;
        private SQLiteDatabase db;
        private boolean creation;
        /**
         * Only the dialog's maximum; it does not limit how many rows are loaded.
         */
        private int total = 27520;
        private long startTime;
        /**
         * -1 unless given, which keeps the wishlist repair in onPostExecute switched off.
         */
        private int oldVersion;

        public CardLoader(Context context, SQLiteDatabase database, boolean creation) {
            this(context, database, creation, -1);
        }

        public CardLoader(Context context, SQLiteDatabase database, boolean creation, int oldVersion) {
            super();

            this.context = context;
            this.db = database;
            this.creation = creation;
            // Taken at construction, so the time sent to analytics includes any wait in the
            // AsyncTask queue.
            this.startTime = new Date().getTime();
            this.oldVersion = oldVersion;
        }

        /**
         * Cancels any dialog already held before replacing it, so two dialogs are not left open.
         * Errors from cancel are only logged.
         */
        protected void setProgressBar(ProgressDialog bar) {
            try {
                if (this.bar != null) {
                    this.bar.cancel();
                }
            } catch (Exception e) {
                LoggerYuGiOhWishlist.debug(TAG, "SetProgressBar error: " + e, e);
            }
            this.bar = bar;
        }

        /**
         * show() throws BadTokenException when the context cannot host a window, for example the
         * application context. That is caught, so the load goes on with no dialog showing. Title
         * and message are set only for creation.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                LoggerYuGiOhWishlist.debug(TAG, "onPreExecute: " + this.context.getClass().getName());

                this.bar = new ProgressDialog(this.context);
                if (this.creation) {
                    this.bar.setTitle(this.context.getString(R.string.progressCreateDatabaseTitle));
                    this.bar.setMessage(this.context.getString(R.string.progressCreateDatabaseMessage));
                    this.bar.setIndeterminate(false);
                }
                this.bar.setMax(this.total);
                this.bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.bar.setCancelable(false);
                this.bar.show();
            } catch (IllegalStateException e) {
                LoggerYuGiOhWishlist.debug(TAG, "IllegalStateException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (WindowManager.BadTokenException e) {
                LoggerYuGiOhWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
            }

            // Marks the helper busy again, for a loader that was queued behind another one which
            // has already cleared the flag.
            isRunning = true;
        }

        /**
         * Returns null; all errors are handled inside runCreationScripts, so onPostExecute always
         * runs unless the task was cancelled.
         */
        @Override
        protected String doInBackground(String... filePaths) {
            this.runCreationScripts(this.db, filePaths);
            return null;
        }

        /**
         * The string is parsed as an integer; a non-numeric value is caught by the generic catch
         * and skipped. A dialog that was hidden is shown again.
         */
        protected void onProgressUpdate(String... progress) {
            try {
                LoggerYuGiOhWishlist.debug(TAG, "onProgressUpdate: " + this.context.getClass().getName() + " bar!=null " + this.bar + " progress: " + progress[0]);

                if (this.bar != null) {
                    this.bar.setProgress(Integer.parseInt(progress[0]));
                    if (!this.bar.isShowing()) {
                        this.bar.show();
                    }
                }
            } catch (IllegalStateException e) {
                LoggerYuGiOhWishlist.debug(TAG, "IllegalStateException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (WindowManager.BadTokenException e) {
                LoggerYuGiOhWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
            }
        }

        @Override
        protected void onPostExecute(String result) {

            LoggerYuGiOhWishlist.debug(TAG, "onPostExecute");

            try {
                // Only loaders from recreateExpansionSets with 0 < oldVersion < 5 pass; creation
                // and plain upgrade loaders carry -1.
                if (oldVersion > 0 && oldVersion < VERSION_FOREIGN_LANGUAGES_2) {
                    try {
                        // Targets wishlist names holding exactly one double quote, and sets each
                        // to a catalogue name that starts with it and has another quote later.
                        // Wishlist Foo "Bar builds the pattern Foo "Bar%"%, which matches
                        // catalogue Foo "Bar". Rows with no match are left unchanged. With several
                        // matches the subquery yields one row.
                        db.execSQL("update " + WishlistColumns.TABLE_WISHLIST +
                                " set " + WishlistColumns.CARD_NAME + "=(select distinct b." + AllCardsColumns.CARD_NAME + " from " + AllCardsColumns.TABLE_ALL_CARDS + " b where b." + AllCardsColumns.CARD_NAME + " like " + WishlistColumns.TABLE_WISHLIST + "." + WishlistColumns.CARD_NAME + " || '%\"%') " +
                                "where " + WishlistColumns.TABLE_WISHLIST + "." + WishlistColumns.CARD_NAME + " like '%\"%' and not " + WishlistColumns.TABLE_WISHLIST + "." + WishlistColumns.CARD_NAME + " like '%\"%\"%' and (select distinct b." + AllCardsColumns.CARD_NAME + " from " + AllCardsColumns.TABLE_ALL_CARDS + " b where b." + AllCardsColumns.CARD_NAME + " like " + WishlistColumns.TABLE_WISHLIST + "." + WishlistColumns.CARD_NAME + " || '%\"%') is not null");

                        // Runs only after the name update succeeds; any error in either step is
                        // logged and the rest of onPostExecute goes on.
                        WishlistCardsDataSource.getInstance(false).setWishlistLanguages();
                    } catch (Exception e) {
                        UtilsLogger.debug(TAG, "Error onPostExecute: " + e.getMessage(), e);
                    }
                }
                if (bar != null) {
                    if (bar.isShowing()) {
                        try {
                            bar.dismiss();
                        } catch (Exception e) {
                            LoggerYuGiOhWishlist.warning("Error dismissing creationDialog", e);
                        }
                    }
                }

                // Notifies the context only if it implements the callback; other contexts get no
                // signal that loading ended.
                if (context instanceof ProgressBarCreateDB) {
                    ((ProgressBarCreateDB) context).onCreateDBFinished();
                }
                // Cleared before the deferred-close check, so a later close() goes straight to
                // SQLiteOpenHelper.
                CardListOpenHelper.this.isRunning = false;
                // Closes the SQLiteDatabase object directly, not through the helper's close().
                if(isToClose){
                    IOUtils.closeSilently(this.db);
                }
            } catch (IllegalStateException e) {
                LoggerYuGiOhWishlist.debug(TAG, "IllegalStateException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (WindowManager.BadTokenException e) {
                LoggerYuGiOhWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
            }
        }

        @Override
        protected void onCancelled() {
            LoggerYuGiOhWishlist.warning("Card Load canceled");
            try {
                if (creation) {
                    IOUtils.closeSilently(db);
                    CardListOpenHelper.deleteDatabase(db);
                }
            } catch (IllegalStateException e) {
                LoggerYuGiOhWishlist.debug(TAG, "IllegalStateException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (WindowManager.BadTokenException e) {
                LoggerYuGiOhWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
            }
        }

        /**
         * Public int overload of the protected varargs AsyncTask method, for code that holds the
         * loader and reports counts. The value is sent as the string onProgressUpdate parses;
         * errors are logged, not thrown.
         */
        public void publishProgress(int progress) {
            try {
                this.publishProgress(Integer.toString(progress));
            } catch (Exception e) {
                LoggerYuGiOhWishlist.debug(TAG, "Error showing progress: " + e.getMessage(), e);
            }
        }

        /**
         * All files go in one transaction, so a failure in any file rolls back every file of this
         * loader. The total is a running sum: if the first file returns 1000, the second gets
         * offset 1000, and if it returns 500 the progress reaches 1500.
         */
        private synchronized void runCreationScripts(SQLiteDatabase db, String... fileNames) {

            int totalTasks = 0;

            try {
                Date start = new Date();
                try {
                    db.beginTransaction();
                    for (String fileName : fileNames) {

                        LoggerYuGiOhWishlist.debug(TAG, "Opening file: " + fileName);
                        // totalTasks is passed before it is increased, so the reader sees only the
                        // counts of earlier files.
                        totalTasks += CardListOpenHelper.this.processCSVInsertFile(db, fileName, totalTasks, this);
                        try {
                            this.publishProgress(Integer.toString(totalTasks));
                            long millis = new Date().getTime() - startTime;
                            LoggerYuGiOhWishlist.debug(TAG, "DB Execution millis: " + millis);
                            // Reports elapsed milliseconds since construction after each file,
                            // labelled creation or upgrade, with the current schema version.
                            GoogleAnalyticsUtils.trackTime(this.context, "card_loader", this.creation ? "creation" : "upgrade", Integer.toString(db.getVersion()), millis);
                        } catch (Exception e2) {
                            LoggerYuGiOhWishlist.error("Error publishing progress on CardLoader", e2);
                        }
                    }
                    // Reached only when every file loaded; otherwise endTransaction in finally
                    // rolls back.
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    LoggerYuGiOhWishlist.error("Error creating database", e);
                    // Deletes the database file by name on any failure, for upgrade loaders as
                    // well as creation.
                    YuGiOhWishlist.getAppContext().deleteDatabase(DATABASE_NAME);
                } finally {
                    db.endTransaction();
                }

                // Debug builds only. The seconds value is truncated by integer division, so 2500
                // ms is logged as 2.
                if (YuGiOhWishlist.isDebug()) {
                    Date end = new Date();
                    DateFormat df = DateFormat.getInstance();
                    Calendar cal = Calendar.getInstance();
                    df.setCalendar(cal);
                    LoggerYuGiOhWishlist.debug(TAG, "dates: " + df.format(start) + "--" + df.format(end));
                    LoggerYuGiOhWishlist.debug(TAG, "dates (seconds): " + Long.toString((end.getTime() - start.getTime()) / 1000));
                }
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error(e);
            } catch (Throwable e) {
                LoggerYuGiOhWishlist.error("Throwable catched", e);
            }
        }
    }

    /**
     * Returns the shared array itself, not a copy; callers must not modify it.
     */
    public static String[] getAllColumns() {
        return WishlistColumns.ALL_COLUMNS_TABLE;
    }

    public static String[] getAllNonEditableColumns() {
        return WishlistColumns.ALL_COLUMNS_NON_EDITABLE_TABLE;
    }

    public static String[] getAllEditableColumns() {
        return WishlistColumns.ALL_COLUMNS_EDITABLE_TABLE;
    }

    public static String[] getCardHolderAllColumns() {
        return AllCardsColumns.ALL_COLUMNS_TABLE;
    }

    /**
     * Copies every entry after the first and relies on _ID being at index 0. {_ID, CARD_NAME,
     * RARITY, ...} becomes {CARD_NAME, RARITY, ...}, one shorter.
     */
    public static String[] getAllColumnsWithoutId() {
        String[] result = new String[WishlistColumns.ALL_COLUMNS_TABLE.length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = WishlistColumns.ALL_COLUMNS_TABLE[i + 1];
        }
        return result;
    }

    /**
     * Checks only that the file exists on disk; it does not open it or check its schema or
     * contents.
     */
    public static boolean isDatabaseExists() {
        return YuGiOhWishlist.getAppContext().getDatabasePath(DATABASE_NAME).exists();
    }
}
