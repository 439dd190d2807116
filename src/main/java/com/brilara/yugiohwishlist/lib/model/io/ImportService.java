/*
 * Imports cards into the local wishlist database in the background, from the user's MKM sells
 * list, their MKM wishlists, a whole expansion set, the selected entries of a zip archive, or a
 * single file. Each intent runs these steps in a fixed order; each step returns at once when its
 * extra is absent, and a step that returns false or throws ends the chain. The steps share the
 * running card count and the error fields, which progress notifications and the final notification
 * read. A successful run then sets card languages and starts a refresh.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AccessImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * As an IntentService, intents are handled one at a time on a worker thread, so the instance
 * fields can safely carry state from one step of an intent to the next.
 */
public class ImportService extends IntentService {

    protected static final String TAG = ImportService.class.getName();
    /**
     * Progress notifications and the final result use this same id, so each one replaces the
     * previous one in place.
     */
    public static final int NOTIFICATION_ID = 2;

    public static final String DECKBOX_ID = "DECKBOX_ID";

    /**
     * Extra keys read from the start intent. Any extra whose key contains MKM, as each of the
     * first four does, makes setMkmKeys load the stored access keys, even when its value is false.
     */
    public static final String  MKM_API_KEY         = "MKM_API_KEY";
    public static final String  MKM_USERNAME        = "MKM_USERNAME";
    public static final String  MKM_WANTS           = "MKM_WANTS";
    public static final String  MKM_SELLS           = "MKM_SELLS";
    public static final String  EXPANSION_SET_MWS   = "EXPANSION_SET_MWS";
    public static final String  WISHLIST_ROW_ID     = "WISHLIST_ROW_ID";

    /**
     * ZIP_FILE_NAME carries both archive and plain file paths; the .zip suffix decides which step
     * handles it.
     */
    public static final String  ZIP_FILE_NAME = "zipFileName";
    public static final String  FILE_NAMES = "fileNames";
    public static final String  ACCOUNT_NAME = "accountName";

    /**
     * Reset at the start of every intent; error is the exception whose message the failure
     * notification shows.
     */
    private boolean     errors          = false;
    private int         countCards      = 0;
    private Exception   error           = null;

    /**
     * Only fileNames is cleared per intent; accountName and zipFilename keep the value from the
     * last import that set them.
     */
    private String      accountName     = null;
    private String      zipFilename     = null;
    private List<String>  fileNames       = null;

    /**
     * Blank until setMkmKeys loads them; the MKM steps refuse to run while either is blank after
     * trimming.
     */
    private String mkmAccessKey;
    private String mkmAccessSecretKey;

    private NotificationManager notificationManager;

    public ImportService() {
        super("YuGiOhWishlist ImportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        UtilsLogger.debug(TAG, "onCreate ImportService");
        // Get instances of the notification manager
        notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);

        // The keys are only set here and in setMkmKeys, so a later failed load leaves the previous
        // intent's keys in place.
        mkmAccessKey 		   = "";
        mkmAccessSecretKey 	   = "";

    }

    /**
     * Returns null when the intent is null, the extra is empty, or the text names no
     * ImportExportMode constant, since valueOf throws then; both callers fall back to CSV.
     */
    private ImportExportMode getImportExportMode(Intent intent) {

        if (intent != null){
            String strImportExportMode = intent.getStringExtra("IMPORT_EXPORT_MODE");

            if (!TextUtils.isEmpty(strImportExportMode)) {
                try {
                    return ImportExportMode.valueOf(strImportExportMode);
                } catch (Exception e) {
                    UtilsLogger.debug(TAG, "Import error: " + e.getMessage(), e );
                }
            }
        }

        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        UtilsLogger.debug(TAG, "import service onStartCommand");

        // One instance can handle several intents: each import starts with no errors and no cards.
        errors = false;
        countCards = 0;
        error = null;
        fileNames = null;

        boolean success = true;

        // -1 when the caller gave no target list; zip imports ignore it and pick a list per entry.
        long wishlistRowId = intent.getLongExtra(WISHLIST_ROW_ID, -1);

        try {
            // Runs before any step, because both MKM steps check the keys it loads.
            setMkmKeys( intent );

            // Import Normal
            success = importMKMSells(intent, wishlistRowId);

            // Step order is sells, wants, expansion set, zip, plain file. Zip and file read the
            // same extra but split on the .zip suffix, so at most one of them imports.
            if (success) {
                success = importMKMWants(intent);
            }

            if (success) {
                success = importExpansionSet(intent, wishlistRowId);
            }

            if (success) {
                success = importZip(intent, wishlistRowId);
            }

            if (success) {
                success = importFile(intent, wishlistRowId);
            }


        } catch ( TCGWishlistException e ) {
            // Every catch marks failure; they differ only in log level, so the user sees the
            // exception message either way.
            error = e;
            errors = true;
            UtilsLogger.debug(TAG, "Error importing: " + e.getMessage(), e );
            success = false;
        } catch (IOException e) {
            error = e;
            errors = true;
            UtilsLogger.warning(TAG, "Error importing: " + e.getMessage(), e);
            success = false;
        } catch (Exception e) {
            error = e;
            errors = true;
            UtilsLogger.error(TAG, "Error importing: " + e.getMessage(), e );
            success = false;
        }

        // Languages are set and the refresh is started only after a successful chain; a failure
        // here is just logged and the success notification is still shown.
        if (success) {
            // Set languages of the cards
            try {
                WishlistCardsDataSource
                        .getInstance(false)
                        .setWishlistLanguages();

                ActivityUtils.startRefreshIntent(YuGiOhWishlist.getAppContext());

            } catch ( Exception e ) {
                UtilsLogger.warning(TAG, "Error startingR Refresh Intent: " + e.getMessage(), e);
            }
        }

        // Runs on success and on failure, replacing the ongoing progress notification with a final
        // one.
        notifyImportFinished(success);
    }

    /**
     * Copies every single of the given MWS expansion into the target list, giving each the same
     * edition, signed, altered, quantity and language flags from the intent.
     */
    private boolean importExpansionSet( Intent   intent, long wishlistRowId ) {

        String setMws = intent.getStringExtra(EXPANSION_SET_MWS);

        UtilsLogger.debug(TAG, "importExpansionSet wishlistRowId: " + wishlistRowId);

        if ( setMws == null || setMws.length() == 0) {
            return true;
        }

        GoogleAnalyticsUtils.trackEvent(
                YuGiOhWishlist.getAppContext(),
                "input/output",
                "import",
                "expansion_set",
                null);

        // Missing extras mean not first edition, not signed, not altered and a quantity of 1.
        boolean isFirst     = intent.getBooleanExtra("FIRST",        false);
        boolean signed    = intent.getBooleanExtra("SIGNED",     false);
        boolean altered   = intent.getBooleanExtra("ALTERED",    false);
        int     quantity    = intent.getIntExtra("QUANTITY",       1);
        String  strLanguage = intent.getStringExtra("CARD_LANGUAGE");
        Language language  = Language.EMPTY;

        // A missing extra makes valueOf throw on null and an unknown name throws too; both keep
        // Language.EMPTY.
        try {
            language = Language.valueOf(strLanguage);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error setting language: " + e.getMessage());
        }

        WishlistCardsDataSource dataSource = WishlistCardsDataSource
                .getInstance(false);

        // Get singles in the set
        List<CardHolder> cards = dataSource.getCardHolderListFromMWSExpansion(setMws);

        WishlistItem wishlistItem;
        String importingStr = getApplicationContext().getString(R.string.importing);

        // Each card is inserted with createWishlistItem rather than the insert-or-update used by
        // file imports.
        for ( CardHolder cardHolder : cards ) {

            wishlistItem     = new WishlistItem( cardHolder.getCardName() );
            wishlistItem.setRarity( Rarity.getRarityFromCode(cardHolder.getRarity()) );
            wishlistItem.setExpansion(cardHolder.getExpansionSet());
            wishlistItem.setInsertionDate(DateUtils.getSysDate());
            wishlistItem.setWishlistId(wishlistRowId);
            wishlistItem.isFirstEdition(isFirst);
            wishlistItem.setSigned(signed);
            wishlistItem.setAltered(altered);
            wishlistItem.setQty( quantity );
            wishlistItem.setLanguage(language);

            // Insert the card
            dataSource.createWishlistItem(wishlistItem);

            countCards += 1;
            // A progress notification every 30 cards, at counts 30, 60, 90 and so on, keeps the
            // notification current without one per card.
            if ((countCards % 30) == 0) {
                sendNotification(importingStr + ".\n" + YuGiOhWishlist.getAppContext().getString(R.string.imported_cards, countCards));
            }
        }

        // Increment the paid set import counter
        PreferenceUtils.putPreferenceInt(
                this,
                "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG",
                PreferenceUtils.getPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0) + 1
        );

        return true;
    }

    /**
     * Imports the MKM sells list when the MKM_SELLS extra is true; otherwise it returns true at
     * once so the chain continues.
     */
    private boolean importMKMSells( Intent   intent, long wishlistRowId )
            throws TCGWishlistException, DeviceNotOnlineException, IOException, MagicCardMarketMissingCredentials, InvalidURLExcepton {

        UtilsLogger.debug(TAG, "importMKM wishlistRowId: " + wishlistRowId);

        if(!intent.getBooleanExtra(MKM_SELLS, false)) {
            return true;
        }

        Context context = YuGiOhWishlist.getAppContext();

        // Blank keys, for example after setMkmKeys failed, stop the whole run with the missing
        // credentials message.
        if ( TextUtils.isEmptyTrim(mkmAccessKey) ||
                TextUtils.isEmptyTrim(mkmAccessSecretKey) ) {
            throw new MagicCardMarketMissingCredentials(context.getString(R.string.mkm_invalid_url_message));
        }

        // Trimmed here so the keys sent to MKM carry no surrounding spaces; the check above
        // already ignored them.
        mkmAccessKey       = mkmAccessKey.trim();
        mkmAccessSecretKey = mkmAccessSecretKey.trim();

        GoogleAnalyticsUtils.trackEvent(
                context,
                "input/output",
                "import",
                "MKM_SELLS",
                null);

        String importStr = getApplicationContext().getString(R.string.importing) + " MKM Sells";
        sendNotification(importStr);

        // The online check comes after the first progress notification, so an offline device still
        // shows that the sells import began before the error. The count returned by importUserList
        // replaces countCards, which is still 0 here because this is the first step.
        if ( !URLUtils.isOnline(context) ) {
            throw new DeviceNotOnlineException();
        }

        // Import the user's MKM sells list
        countCards = MagicCardMarket.importUserList(
                mkmAccessKey,
                mkmAccessSecretKey,
                wishlistRowId,
                this,
                importStr );

        return true;
    }

    /**
     * Copies each MKM wishlist into a local list of the same name, creating missing local lists
     * unless the free mode limit is reached.
     */
    private boolean importMKMWants( Intent   intent )
            throws TCGWishlistException, DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {

        intent.getBooleanExtra("OVERWRITE", false);

        if(!intent.getBooleanExtra(MKM_WANTS, false)) {
            return true;
        }

        // Free mode allows at most this many local lists; the limit is only applied when a new
        // list would be created.
        int maxCountLists = 4;
        String limitReachedMsg = "";

        if ( TextUtils.isEmptyTrim(mkmAccessKey) ||
                TextUtils.isEmptyTrim(mkmAccessSecretKey) ) {
            throw new MagicCardMarketMissingCredentials(YuGiOhWishlist.getAppContext().getString(R.string.mkm_invalid_url_message));
        }

        // Uses MTGURLHelper for the online check, while the sells step uses URLUtils with the app
        // context.
        if (!MTGURLHelper.isOnline()) {
            throw new DeviceNotOnlineException();
        }

        GoogleAnalyticsUtils.trackEvent(
                YuGiOhWishlist.getAppContext(),
                "input/output",
                "import",
                "MKM_SELLS",
                null);

        MKMWishlistClient client = new MKMWishlistClient(
                mkmAccessKey,
                mkmAccessSecretKey
        );

        // The client fills in the local id of each remote list; an id of zero or less means no
        // local list matches yet.
        List<WishlistRow> wishlists = client.getWishlists();

        WishlistCardsDataSource dataSource =
                WishlistCardsDataSource
                        .getInstance( false );

        String importStr = getApplicationContext().getString(R.string.importing) + " MKM Wants";

        for (WishlistRow wishlistRow : wishlists) {

            long wishlistId = wishlistRow.getId();
            String wishlistName = wishlistRow.getName();

            UtilsLogger.debug(TAG, "Mkm list: " + wishlistName + " - " + wishlistId);

            // The list count is read again for each remote list, so in free mode with 2 local
            // lists and 3 new remote ones, the first two are created (2 to 3 to 4) and the third
            // is skipped.
            if (wishlistId <= 0) {
                UtilsLogger.debug(TAG, "Mkm list not exists: " + wishlistName);
                // wishlist does not exist
                if ( YuGiOhWishlist.isFreeMode() &&
                        dataSource.getWishlistRows().size() >= maxCountLists ) {
                    // List can not be added
                    limitReachedMsg = getString(R.string.dialogMaxCountListReached, maxCountLists, getString(R.string.app_name_upgraded));
                    UtilsLogger.debug(TAG, "Mkm List limit exceeded: " + dataSource.getWishlistRows().size());

                    GoogleAnalyticsUtils.trackEvent(
                            YuGiOhWishlist.getAppContext(),
                            "import",
                            "list",
                            "remove",
                            null);
                    sendNotification(importStr + "\n" + getString(R.string.dialogMaxCountListReached, maxCountLists, getString(R.string.app_name_upgraded)));
                    continue;
                } else {
                    // List can be added
                    wishlistId = dataSource.insertWishlistRow(wishlistName);
                }
            }

            // Also skips a list whose insert returned an id of zero or less, so no items are
            // written without a valid list.
            if (wishlistId <= 0) {
                UtilsLogger.debug(TAG, "Mkm list not exists: " + wishlistName);
                // List can not be added
                continue;
            } else {
                UtilsLogger.debug(TAG, "Mkm list exists: " + wishlistName);
            }

            // Items are fetched by list name, so a list skipped above never costs a fetch.
            List<WishlistItem> items = client.getWishlistItemsFromWishlistName(wishlistName);

            for(WishlistItem item : items) {
                item.setWishlistId(wishlistId);
                dataSource.insertOrUpdateWishlistItem(item, false);
                // Counts quantities rather than rows here, so one item with quantity 3 adds 3.
                countCards += item.getQty();
            }
        } //loop thru wishlists

        // When any list was skipped, the run ends as a failure whose message gives the cards
        // imported so far and the limit text; the later steps then do not run.
        if (!TextUtils.isEmpty(limitReachedMsg)) {
            throw new TCGWishlistException(
                YuGiOhWishlist.getAppContext().getString(R.string.imported_cards, countCards) + "\n" +
                    limitReachedMsg);
        }

        return true;
    }

    /**
     * Imports the chosen entries of a zip archive; names without the .zip suffix are left for
     * importFile.
     */
    private boolean importZip(Intent intent, long wishlistRowId) {

        String      zipFilename = intent.getStringExtra(ZIP_FILE_NAME);
        ImportExportMode importExportMode = getImportExportMode(intent);

        if (importExportMode == null) {
            importExportMode = ImportExportMode.CSV;
        }

        UtilsLogger.debug(TAG, "importZip wishlistRowId: " + wishlistRowId + " zip: " + zipFilename);

        // The suffix test is case-insensitive with a fixed locale, so DECKS.ZIP counts as a zip in
        // any device language.
        if (zipFilename == null ||
                zipFilename.length() == 0 ||
                !zipFilename.toLowerCase(Locale.US).endsWith(".zip")) {
            return true;
        }

        GoogleAnalyticsUtils.trackEvent(
                YuGiOhWishlist.getAppContext(),
                "input/output",
                "import",
                "file",
                null);

        intent.getData();

        this.zipFilename = zipFilename;

        UtilsLogger.debug(TAG, "Import zip file: " + this.zipFilename);

        // A missing FILE_NAMES array makes Arrays.asList throw, and onHandleIntent reports that as
        // an import error.
        this.fileNames  = Arrays.asList(intent.getStringArrayExtra(FILE_NAMES));

        UtilsLogger.debug(TAG, "Import file names:: " + this.fileNames);

        this.accountName  = intent.getStringExtra(ACCOUNT_NAME);

        UtilsLogger.debug(TAG, "Import account name:: " + this.accountName);

        // The wishlistRowId passed on is replaced per entry inside importFromZipFile.
        return importFromZipFile(wishlistRowId, importExportMode);
    }

    /**
     * Imports one plain file into the target list; the exact reverse of the suffix test in
     * importZip.
     */
    private boolean importFile(Intent intent, long wishlistRowId) {

        String      filename = intent.getStringExtra(ZIP_FILE_NAME);
        ImportExportMode importExportMode = getImportExportMode(intent);

        if (importExportMode == null) {
            importExportMode = ImportExportMode.CSV;
        }

        UtilsLogger.debug(TAG, "importFile wishlistRowId: " + wishlistRowId + " zip: " + filename);

        if (filename == null ||
                filename.length() == 0 ||
                filename.toLowerCase(Locale.US).endsWith(".zip")) {
            return true;
        }

        GoogleAnalyticsUtils.trackEvent(
                YuGiOhWishlist.getAppContext(),
                "input/output",
                "import",
                "file",
                null);

        this.zipFilename = filename;

        UtilsLogger.debug(TAG, "Import zip file: " + this.zipFilename);

        return importFromFile(wishlistRowId, importExportMode);
    }

    /**
     * Reads the whole file in the mode's encoding, then inserts or updates each parsed item in the
     * target list. Any exception is caught here rather than thrown, so the caller only sees the
     * false return.
     */
    private boolean importFromFile(long wishlistRowId, ImportExportMode importExportMode) {

        UtilsLogger.debug(TAG, "Import");

        sendNotification(getApplicationContext().getString(R.string.import_started));

        InputStreamReader in = null;
        List<WishlistItem>  wishlistItems;
        WishlistItem        wishlistItem;

        WishlistCardsDataSource dataSource = WishlistCardsDataSource
            .getInstance( false );


        try {

            in = new InputStreamReader(
                    new FileInputStream(this.zipFilename),
                    importExportMode.getEncoding());

            // Parsing finishes before any insert, so a file that fails to parse writes no cards.
            wishlistItems = importFromStreamReader(in, importExportMode);

            GoogleAnalyticsUtils.trackEvent(
                YuGiOhWishlist.getAppContext(),
                "input/output",
                "import",
                Integer.toString( wishlistItems.size() ),
                null);

            if ( !wishlistItems.isEmpty() ) {

                String importStr = getApplicationContext().getString(R.string.importing);
                sendNotification(importStr );

                // Every parsed item is moved to the target list, whatever list the file named.
                for ( int i = 0; i < wishlistItems.size(); i++ ) {

                    wishlistItem = wishlistItems.get(i);
                    wishlistItem.setWishlistId(wishlistRowId);

                    dataSource.insertOrUpdateWishlistItem(wishlistItem, true);

                    countCards++;

                    // Progress every 30 cards, counted across all steps of this intent because
                    // countCards is shared.
                    if ((countCards % 30) == 0) {
                        sendNotification(importStr + ".\n" + YuGiOhWishlist.getAppContext().getString(R.string.imported_cards, countCards));
                    }
                }
            } else {
                UtilsLogger.debug(TAG, "Import Empty items" );
            }


        } catch (Exception e) {
            // Sets the shared error fields so the failure notification can show this exception's
            // message.
            UtilsLogger.error(TAG, "Error importing stats: " + e.getMessage(), e );
            error = e;
            errors = true;
        } finally {
            IOUtils.closeSilently(in);
        }

        // This interim finished notification is sent even after an error; notifyImportFinished
        // then replaces it.
        sendNotification(getResources().getString(R.string.app_name) + ": " +
                getApplicationContext().getString(R.string.import_finished));

        // Returns false only when errors is set; the field is reset only in onHandleIntent, so any
        // earlier failure in the same intent also counts.
        return !errors;
    }

    /**
     * Walks the archive entries and imports each one whose full name appears in fileNames into a
     * list named after it. A failing entry stops the walk, but cards from earlier entries stay
     * imported.
     */
    private boolean importFromZipFile(long wishlistRowId, ImportExportMode importExportMode) {

        UtilsLogger.debug(TAG, "Import");

        sendNotification(getApplicationContext().getString(R.string.import_started));

        ZipInputStream  zis = null;
        InputStreamReader in = null;
        List<WishlistItem>  wishlistItems;
        WishlistItem        wishlistItem;

        WishlistCardsDataSource dataSource = WishlistCardsDataSource
                .getInstance( false );

        try {
            UtilsLogger.debug(TAG, "Import trying to load file: " + zipFilename);
            // get the zip file content
            zis = new ZipInputStream(new FileInputStream(zipFilename));

            ZipEntry ze;

            String entryName;

            // walk the zipped entries, importing only the selected files
            while ((ze = zis.getNextEntry()) != null) {

                entryName = ze.getName();

                UtilsLogger.debug(TAG, "Import trying to load file: " + entryName);

                // Matching uses the full entry name, folder and extension included, before the
                // extension is cut off below.
                if ( !fileNames.contains(entryName) ) {
                    continue;
                }

                // Cuts the text after the last dot: Deck.csv gives Deck, a.b.csv gives a.b, and
                // .hidden keeps its name because the dot is at index 0.
                if (entryName.lastIndexOf(".") > 0) {
                    entryName = entryName.substring(0, entryName.lastIndexOf("."));
                }


                // Each entry goes to the list named after it, which is created when no list of
                // that name exists yet.
                WishlistRow entryRow = dataSource.getWishlistRowFromName(entryName);
                // Overwrites the parameter, so the list id from the intent is never used for zip
                // entries.
                wishlistRowId = entryRow == null ? dataSource.insertWishlistRow(entryName) : entryRow.getId();

                // the reader is not closed here, as that would close the zip stream too
                in = new InputStreamReader(zis, importExportMode.getEncoding());

                // The reader reads from the current entry only; the next getNextEntry call moves
                // the stream on.
                wishlistItems = importFromStreamReader(in, importExportMode);

                GoogleAnalyticsUtils.trackEvent(
                        YuGiOhWishlist.getAppContext(),
                        "input/output",
                        "import",
                        Integer.toString( wishlistItems.size() ),
                        null);

                if ( !wishlistItems.isEmpty() ) {

                    String importStr = getApplicationContext().getString(R.string.importing);
                    sendNotification(importStr);

                    for ( int i = 0; i < wishlistItems.size(); i++ ) {

                        wishlistItem = wishlistItems.get(i);
                        wishlistItem.setWishlistId(wishlistRowId);

                        dataSource.insertOrUpdateWishlistItem(wishlistItem, true);

                        countCards++;

                        if ((countCards % 30) == 0) {
                            sendNotification(importStr + ".\n" + YuGiOhWishlist.getAppContext().getString(R.string.imported_cards, countCards));
                        }
                    }
                } else {
                    UtilsLogger.debug(TAG, "Import Empty items" );
                }
            }
        } catch (Exception e) {
            UtilsLogger.error(TAG, "Error importing stats: " + e.getMessage(), e );
            error = e;
            errors = true;
        } finally {

            // Only the last entry's reader is still referenced, and closing it also closes the zip
            // stream, so the second close has nothing left to do.
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(zis);
        }

        sendNotification(getResources().getString(R.string.app_name) + ": " +
                getApplicationContext().getString(R.string.import_finished));

        return !errors;
    }

    /**
     * YDK is read with TxtReaderWriter; every other mode is read as CSV. A file that fails to
     * parse throws, so the import ends in the error notification.
     */
    private List<WishlistItem> importFromStreamReader(InputStreamReader in, ImportExportMode importExportMode) throws TCGWishlistException {

        List<WishlistItem> wishlistItems = new LinkedList<>();

        try {

            switch (importExportMode) {
                case YDK:
                    wishlistItems = new TxtReaderWriter(this, importExportMode).readCards(in);
                    break;
                default:
                    wishlistItems = new CsvReaderWriter(this, importExportMode).readCards(in);
                    break;
            }
        } catch (TCGWishlistException e) {
            // Only the parser's own exception is logged here before it goes up; other exceptions
            // pass through unlogged.
            UtilsLogger.warning(TAG, "Error importing from stream reader " + e.getMessage(), e );
            throw e;
        }

        return wishlistItems;
    }

    // Show the final notification with the import result
    private void notifyImportFinished( boolean success ) {

        // Builds the final notification that opens the main screen when tapped. Any exception
        // while building it is logged only, so a failed notification never escapes the service.
        try {
            Intent   notificationIntent;

            PendingIntent   pendingIntent;

            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across runs,
            // updating its extras.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,  notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
            notification.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);
            notification.setContentIntent( pendingIntent );
            notification.setWhen(System.currentTimeMillis());
            // Unlike the silent progress notifications, the final one uses default sound,
            // vibration and lights, and is neither ongoing nor kept after a tap.
            notification.setDefaults(NotificationCompat.DEFAULT_ALL);
            notification.setAutoCancel(true);
            notification.setOngoing( false );


            if ( success ) {

                String strAppName       = getResources().getString( R.string.app_name );
                String strImportType    = getApplicationContext().getString(R.string.import_finished);
                String strTitle         = strAppName + ": " + strImportType;

                // Shows countCards, or when it is 0 the number of selected zip entries, or 0
                // otherwise: a zip run with 3 selected files that imported no cards shows 3.
                String strImportCards = getResources().
                    getString(R.string.imported_cards,
                            countCards > 0 ? countCards : (fileNames != null ? fileNames.size() : 0));

                notification.setContentTitle( strTitle );
                notification.setContentText(strImportCards);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notification);

                bigTextStyle.setBigContentTitle(strTitle);
                bigTextStyle.bigText(strImportCards);
                // The summary is the account name from the last zip import handled by this
                // instance, or null when none set it.
                bigTextStyle.setSummaryText( accountName );

                notification.setStyle( bigTextStyle );
            } else {

                String strAppName       = getResources().getString( R.string.app_name );
                String strImportType    = getApplicationContext().getString(R.string.import_error);
                String strTitle         = strAppName + ": " + strImportType;
                // On failure error is set by every path that makes success false, since each such
                // path records the exception first.
                String strImportCards   = error.getMessage();

                notification.setContentTitle( strTitle );
                notification.setContentText(strImportCards);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notification);

                bigTextStyle.setBigContentTitle(strTitle);
                bigTextStyle.bigText(strImportCards);
                bigTextStyle.setSummaryText( accountName );

                notification.setStyle( bigTextStyle );
            }

            // A failed notify is logged at debug level only and does not reach the outer catch.
            try {
                notificationManager.notify( NOTIFICATION_ID, notification.build() );
            } catch (Exception e) {
                UtilsLogger.debug(TAG, "NotificationError: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            UtilsLogger.error(TAG, "ImportError: " + e.getMessage(), e);
        }
    }

    /**
     * Sends an ongoing progress notification with the default import title; the MKM sells import
     * also receives this service.
     */
    public void sendNotification(String strImportCardsStatus)  {
        sendNotification( null, strImportCardsStatus );
    }
    public void sendNotification(String strTitle, String strImportCardsStatus)  {

        // A null or empty title falls back to the import string.
        if ( TextUtils.isEmpty(strTitle) ) {
            strTitle = getApplicationContext().getString(R.string.import_) ;
        }

        PendingIntent   pendingIntent;
        NotificationCompat.Builder notification;

        Intent notificationIntent = new Intent();
        // An empty intent with flags 0, so tapping a progress notification opens nothing.
        pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                notificationIntent,
                0);

        notification = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
        notification.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);
        notification.setContentTitle(strTitle);
        notification.setContentText(strImportCardsStatus);
        notification.setContentIntent( pendingIntent );
        // Defaults 0 keeps progress updates silent; ongoing keeps them on screen until the final
        // notification replaces them.
        notification.setDefaults(0);
        notification.setAutoCancel(true);
        notification.setOngoing( true );

        notificationManager.notify( NOTIFICATION_ID, notification.build() );
    }

    /**
     * True when any extra key contains MKM, whatever its value; a null intent or no extras gives
     * false.
     */
    private boolean isMkm(Intent intent) {

        if(intent != null) {
            Bundle bundle = intent.getExtras();

            if(bundle != null) {
                for (String key : bundle.keySet()) {
                    if(key.contains("MKM")) return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the stored MKM access key and secret for MKM runs. Any failure is logged only, leaving
     * the old keys for the MKM steps to reject if blank.
     */
    private void setMkmKeys(Intent intent) {

        // Only MKM imports need the access keys
        if(!isMkm(intent)) {
            UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
            return;
        }

        try {

            Context context = YuGiOhWishlist.getAppContext();
            // This access call runs before the keys are read, and an exception from it skips both
            // reads below.
            new AccessImpl(context).access(TCGWishlistPreferenceUtils.getMkmAccessKey(context));

            mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(YuGiOhWishlist.getAppContext());
            mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(YuGiOhWishlist.getAppContext());

        } catch (Exception e) {
            UtilsLogger.warning(TAG, "Error getting MKM Access keys: " + e.getMessage(), e);
        }

    }
}
