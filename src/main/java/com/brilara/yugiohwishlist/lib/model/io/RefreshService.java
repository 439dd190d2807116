/*
 * Refreshes the wishlist on a background worker and then prunes stale data. An IntentService
 * handles each queued intent on its own worker thread, in order. onHandleIntent runs the card
 * value threshold check, then refreshes every item, then calls cleanData to remove wishlist items
 * whose table id matches no wishlist row and to clean unused images. onCreate stores the
 * NotificationManager, and notifyImportFinished and sendNotification both depend on it. Because
 * both notification ids are equal, a finished notice takes the place of a progress notice.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.ImageUtils;
import com.brilara.yugiohwishlist.lib.model.utils.YuGiOhWishlistPreferenceUtils;
import com.brilara.yugiohwishlist.lib.model.utils.async.CheckCardValuesThreshold;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.stores.clients.MKMWishlistClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefreshService extends IntentService {
	public static final int NOTIFICATION_ID_PROGRESS = 2;//If the ids are the same, they replace eachother
	public static final int NOTIFICATION_ID_FINISHED = 2;
    public static final String MKM_USERNAME = "MKM_USERNAME";
    public static final String WISHLIST_ROW_ID = "WISHLIST_ROW_ID";
	/**
	 * Set only in onCreate; if getSystemService throws there, it stays null and both notification
	 * methods fail when they use it.
	 */
	private NotificationManager notificationManager;

    public static final String FILE_NAMES = "fileNames";
    public static final String ACCOUNT_NAME = "accountName";
    public static final String ZIP_FILE_NAME = "zipFileName";

	private String accountName = null;
    private List<String> fileNames;
    private String zipFilename;

	/**
	 * Count shown in the success message; while it stays 0, the message falls back to the number
	 * of file names.
	 */
	private int countCards = 0;
    /**
     * Read only on the failure path of notifyImportFinished, which calls getMessage on it.
     */
    private Exception error;
	private boolean errors = false;

	public RefreshService() {
		super("YuGiOhWishlist RefreshService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			LoggerYuGiOhWishlist.debug("onCreate RefreshService");
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error on service onCreate" + ": " + e.getMessage(), e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        // Runs before the try block, so an exception thrown here is not caught by the handler
        // below, and the refresh and cleanup are skipped.
        CheckCardValuesThreshold.checkAllCards();
		try {
			LoggerYuGiOhWishlist.debug("refresh service onHandleIntent");
            Uri uri = intent.getData();

            String mkmUsername = intent.getStringExtra(MKM_USERNAME);
            long rowId = intent.getLongExtra(WISHLIST_ROW_ID, -1);

            // Both calls share one try, so cleanData runs only when refreshAllItems returns
            // without throwing.
            ActivityUtils.refreshAllItems();
            cleanData();

		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error on service onHandleIntent" + ": " + e.getMessage(), e);
		}
	}

    private void mkmTest() {
        LoggerYuGiOhWishlist.debug("MKM starting");
        try {
            MKMWishlistClient mkm = new MKMWishlistClient(YuGiOhWishlistPreferenceUtils.getMkmAccessKey(), YuGiOhWishlistPreferenceUtils.getMkmAccessSecret());
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("MKM: " + e.getMessage(), e);
        }
        LoggerYuGiOhWishlist.debug("MKM ending");
    }

    /**
     * Deletes wishlist items whose table id matches no existing wishlist row, then unused images.
     * With no rows, the id set is empty and every item is outside it. Failures are logged with
     * the exception.
     */
    private void cleanData() {
        try {
            WishlistCardsDataSource datasource = WishlistCardsDataSource.getInstance(false);

            List<WishlistRow> lists = datasource.getWishlistRows();

            // A set, so rows that share an id collapse to one entry.
            Set<Long> ids = new HashSet<Long>();

            for(WishlistRow row : lists) {
                ids.add(row.getId());
            }

            // The returned count is used only for the debug log.
            long dels = datasource.deleteWishlistItemsByTableIdNotIn(ids);
            LoggerYuGiOhWishlist.debug("Clean deletions: " + dels);
            ImageUtils.cleanUnusedImages();
        } catch (Exception e) {
            LoggerYuGiOhWishlist.warning("Error cleaning data: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the completion notice, which opens MainActivity when tapped. When success is false,
     * error must already be set; if it is null, the outer catch logs the exception and no notice
     * is posted.
     */
    private void notifyImportFinished(boolean success) {
		try {
			//Cancel the first notification
			notificationManager.cancel(NOTIFICATION_ID_PROGRESS);

			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// updates its extras. FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the
			// front and closes the activities above it.
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
			mCompatBuilder.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);
			mCompatBuilder.setContentIntent(pIntent);

			mCompatBuilder.setWhen(System.currentTimeMillis());
			// DEFAULT_ALL turns on the default sound, vibration and lights for the completion
			// notice. Progress notices set none of them.
			mCompatBuilder.setDefaults(Notification.DEFAULT_ALL);

			mCompatBuilder.setAutoCancel(true);
			mCompatBuilder.setOngoing(false);
			if(success) {
                String notifyTitle = getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_finished);
                // Nested ternary. Example: countCards 0 with 3 file names gives 3; countCards 5
                // gives 5 whatever fileNames holds; 0 with null fileNames gives 0.
                String notifyMessage = getResources().getString(R.string.imported_cards, (countCards > 0? countCards : fileNames != null? fileNames.size() : 0));
				
				mCompatBuilder.setContentTitle(notifyTitle);
				mCompatBuilder.setContentText(notifyMessage);

				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mCompatBuilder);
				style.setBigContentTitle(notifyTitle);
				style.bigText(notifyMessage);
				style.setSummaryText(accountName);

				mCompatBuilder.setStyle(style);
			} else {
				String notifyTitle = getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_error);
				String notifyMessage = error.getMessage();
				
				mCompatBuilder.setContentTitle(notifyTitle);
				mCompatBuilder.setContentText(notifyMessage);
				
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mCompatBuilder);
				style.setBigContentTitle(notifyTitle);
				style.bigText(notifyMessage);
				style.setSummaryText(accountName);
				
				mCompatBuilder.setStyle(style);
			}
			
			// Own try, so a failure in notify is logged at debug level and is not reported as an
			// ImportError.
			try {
				notificationManager.notify(NOTIFICATION_ID_FINISHED, mCompatBuilder.build());
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("NotificationError: " + e.getMessage(), e);
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("ImportError: " + e.getMessage(), e);
		}
	}

	/**
	 * Posts a progress notice under NOTIFICATION_ID_PROGRESS, so each call replaces the previous
	 * one. setDefaults(0) keeps these updates silent. The notice is ongoing, so the user cannot
	 * swipe it away. notifyImportFinished cancels it.
	 */
	protected void sendNotification(String msg) {
		Intent notificationIntent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		
		NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
		mCompatBuilder.setSmallIcon(R.drawable.ic_action_yugioh_wishlist);

		String notifyTitle = getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_);
		mCompatBuilder.setContentTitle(notifyTitle);

        mCompatBuilder.setContentText(msg);
        mCompatBuilder.setContentIntent(pIntent);
        mCompatBuilder.setDefaults(0);

        mCompatBuilder.setAutoCancel(true);
		mCompatBuilder.setOngoing(true);

		notificationManager.notify(NOTIFICATION_ID_PROGRESS, mCompatBuilder.build());
	}
}
