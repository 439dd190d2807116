/*
 * An IntentService that, on its worker thread, sends every stored wishlist row through
 * MKMWishlistClient and reports the combined outcome in a notification. onHandleIntent resets the
 * per-intent results, loads the MKM keys from preferences when the intent has an MKM extra, and
 * collects each row's results. It then calls notifyExportFinished. Each kind of failure sets
 * errorMessage first, and notifyExportFinished reads that field to pick the notification text.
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
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.impl.AccessImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClient;

import java.io.FileNotFoundException;

public class ExportWebService extends IntentService {
    /**
     * Both IDs are 1, so the finished notification takes the same slot that the progress
     * notification used.
     */
    public static final int NOTIFICATION_ID_PROGRESS = 1;
    public static final int NOTIFICATION_ID_FINISHED = 1;

    protected static final String TAG = ExportWebService.class.getName();

    /**
     * This field is only shown when the export did not succeed and it is not empty. Otherwise the
     * count summary is used.
     */
    private String errorMessage = "";
    private ImportExportResults results;
    private NotificationManager notificationManager;
    private String msg = "";
    private String mkmAccessKey;
    private String mkmAccessSecretKey;

    public ExportWebService() {
        // IntentService uses this name for its worker thread.
        super("YuGiOhWishlist ExportWebService");
        // Each intent starts its own results in onHandleIntent.
        results = new ImportExportResults();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is fetched once per service instance, and every later notify and cancel call
        // relies on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The keys are not cleared for each intent. If a later intent fails to load them, it keeps
        // whatever keys an earlier intent in the same service life loaded.
        mkmAccessKey = "";
        mkmAccessSecretKey = "";
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        try {
            LoggerYuGiOhWishlist.debug("export service onStartCommand");
            // Intents are handled one after another by the same instance, so the state from the
            // previous intent is cleared here.
            results = new ImportExportResults();
            errorMessage = "";

            setMkmKeys(intent);
            
            // A missing or unknown mode makes valueOf throw. The generic catch then reports that
            // exception's message.
            String mode = intent.getStringExtra("IMPORT_EXPORT_MODE");
            boolean overwrite = intent.getBooleanExtra("OVERWRITE", false);
            boolean includeVersions = intent.getBooleanExtra("INCLUDE_EXPANSION", false);

            // Only the MKM wantlist mode sends anything. Any other mode reaches the notification
            // with zero processed items.
            if (ImportExportMode.valueOf(mode) == ImportExportMode.MKMWANTLIST) {
            	MKMWishlistClient client = new MKMWishlistClient(mkmAccessKey, mkmAccessSecretKey);
            	// The results of every row accumulate in the same results object, so the final
            	// counts cover all wishlists.
            	for (WishlistRow wishlist : WishlistCardsDataSource.getInstance(false).getWishlistRows()) {
                	results.addResults(
                			client.sendWishlist(
                					wishlist,
                					includeVersions,
                					overwrite));
            	}
            }
            // Success means at least one item was processed. For example, if every item errored,
            // success is false, but with an empty errorMessage the count summary is still shown.
            notifyExportFinished(results.getProcessedCount() > 0);
        } catch (FileNotFoundException e) {
            errorMessage = YuGiOhWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
            LoggerYuGiOhWishlist.warning(e);

            try {
                notifyExportFinished(false);
            } catch (Exception ex) {
                LoggerYuGiOhWishlist.error(ex);
            }
        } catch (InvalidURLExcepton e) {
            errorMessage = YuGiOhWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
            // The cause's message is kept in msg, which sendNotification reads.
            msg = e.getCause() != null ? e.getCause().getMessage() : "";

            try {
                notifyExportFinished(false);
            } catch (Exception ex) {
                LoggerYuGiOhWishlist.error(ex);
            }
        } catch (DeviceNotOnlineException e) {
            errorMessage = YuGiOhWishlist.getAppContext().getString(R.string.message_not_connected);

            try {
                notifyExportFinished(false);
            } catch (Exception ex) {
                LoggerYuGiOhWishlist.error(ex);
            }
        } catch (Exception e) {
        	errorMessage = e.getMessage();
            LoggerYuGiOhWishlist.error(e);
            try {
                notifyExportFinished(false);
            } catch (Exception ex) {
                LoggerYuGiOhWishlist.error(ex);
            }
        }
    }

    /**
     * Removes the progress notification and posts a summary with the counts, or with errorMessage
     * when the export failed with a message. The names of any errored cards are appended in both
     * cases.
     */
    private void notifyExportFinished(boolean success) {
        try {
            notificationManager.cancel(NOTIFICATION_ID_PROGRESS);

            int errorCount = results.getErroredCount();
            int totalCount = results.getProcessedCount();

            String text = "";

            // For example, with 3 processed and 2 errored, exported_cards is formatted with 3 and
            // 5. Two errored cards named A and B then make the text end in " A, B".
            if (success || TextUtils.isEmpty(errorMessage)) {
                text = getApplicationContext().getString(R.string.exported_cards, totalCount, totalCount + errorCount);
            } else {
                text = errorMessage;
            }
            
            String delimiter = " ";
            // The first name is preceded by a space and each later one by a comma, so the names
            // read as a list after the summary.
            if (errorCount > 0) {
                for (TCGWishlistItem item : results.getErroredItems()) {
                    text += delimiter + item.getCardName();
                    delimiter = ", ";
                }
            }

            String title = getApplicationContext().getString(R.string.export_finished);

            // The channel ID is needed for the notification to appear on Android 8 and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
            notificationBuilder.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);
            // The big-text style lets the full text, including a long list of card names, show
            // when the notification is expanded.
            NotificationCompat.BigTextStyle notificationBuilderStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            notificationBuilderStyle.bigText(text);
            notificationBuilderStyle.setBigContentTitle(title);
            notificationBuilder.setStyle(notificationBuilderStyle);

            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOngoing(false);

            // A failure to post is only logged at debug level. The outer catch covers failures
            // while the text is being built.
            try {
                notificationManager.notify(NOTIFICATION_ID_FINISHED, notificationBuilder.build());
            } catch (Exception e) {
                LoggerYuGiOhWishlist.debug("NotificationError: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            LoggerYuGiOhWishlist.error("notifyExportFinished: " + e.getMessage(), e);
        }
    }

    /**
     * Posts a silent notification under the progress ID, titled with the app name and the export
     * label. Its content intent is empty.
     */
    protected void sendNotification(String text) {
        Intent intent = new Intent();
        msg.length();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.export_));
        notificationBuilder.setContentText(text);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDefaults(0);
        // The notification goes away after clicking it.
        notificationBuilder.setAutoCancel(true);
        // The user can't dismiss the notification.
        notificationBuilder.setOngoing(true);

        notificationManager.notify(NOTIFICATION_ID_PROGRESS, notificationBuilder.build());
    }

    /**
     * Returns true when any extra key contains "MKM". A null intent, or one with no extras, gives
     * false. The key IMPORT_EXPORT_MODE does not match even when its value is the MKM wantlist
     * mode.
     */
    private boolean isMkm(Intent intent) {
        boolean hasMkmExtra = false;

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (key.contains("MKM")) {
                        hasMkmExtra = true;
                    }
                }
            }
        }

        return hasMkmExtra;
    }

    private void setMkmKeys(Intent intent) {
        if (!isMkm(intent)) {
            UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
        } else {
            try {
                Context context = YuGiOhWishlist.getAppContext();
                // The access call runs before the keys are read. If it or the reads throw, the
                // exception is logged and the key fields keep their previous values.
                AccessImpl mkmAccess = new AccessImpl(context);
                mkmAccess.access(TCGWishlistPreferenceUtils.getMkmAccessKey(context));

                mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(context);
                mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(context);
            } catch (Exception e) {
            	UtilsLogger.warning(TAG, "Error getting MKM Access keys: " + e.getMessage(), e);
            }
        }
    }
}
