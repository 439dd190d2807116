package com.brilara.utils.io;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brilara.yugiohwishlist.lib.R;

/**
 * Notification helpers: the app's notification channel and "finished" notifications.
 */
public final class NotificationUtils {

	private static final String CHANNEL_ID = "default";
	/** Ids 1 and 2 are the export, import and refresh services' own notifications. */
	private static final int NOTIFICATION_ID_FINISHED = 3;

	private NotificationUtils() {
	}

	/**
	 * Returns the id of the app's notification channel, creating the channel first on API 26+.
	 */
	public static String getNotificationChannelId(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return CHANNEL_ID;
	}

	/**
	 * Posts a notification that opens activityClass when tapped and then goes away.
	 *
	 * @param activityClass the activity opened, brought to the top of its task
	 * @param smallIconRes the status bar icon
	 * @param title the title, also of the expanded view
	 * @param text the one-line text
	 * @param bigText the text of the expanded view
	 * @param ticker the ticker text announced when it is posted
	 */
	public static void notifyFinished(Context context, Class<?> activityClass, int smallIconRes, String title, String text,
			String bigText, String ticker) {
		Intent intent = new Intent(context, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannelId(context))
				.setSmallIcon(smallIconRes)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(bigText))
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID_FINISHED, builder.build());
	}
}
