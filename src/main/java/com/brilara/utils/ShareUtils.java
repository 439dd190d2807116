package com.brilara.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends content to other apps through share intents, letting the user pick the app.
 */
public final class ShareUtils {

	private static final String TAG = ShareUtils.class.getName();
	private static final String SCREENSHOT_FILE_NAME = "screenshot.png";

	private ShareUtils() {
	}

	/**
	 * Shares a bitmap as a PNG file, with an email subject and body. The file is written to the
	 * app's external cache folder and sent by a content Uri of the app's FileProvider (authority:
	 * the package name + ".fileprovider"), readable by the chosen app; a file Uri would throw
	 * FileUriExposedException. Each share overwrites the previous one. A failure to write it is
	 * logged and nothing is shared.
	 */
	public static void shareScreenshot(String subject, String body, Context context, Bitmap bitmap) {
		File file = new File(context.getExternalCacheDir(), SCREENSHOT_FILE_NAME);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (IOException e) {
			UtilsLogger.warning(TAG, "Error writing the screenshot " + file, e);
			return;
		} finally {
			IOUtils.closeSilently(outputStream);
		}
		Intent intent = getShareIntent("image/png", subject, body);
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startChooser(context, intent);
	}

	/**
	 * Shares plain text with an email subject.
	 */
	public static void shareText(String subject, String text, Context context) {
		startChooser(context, getShareIntent("text/plain", subject, text));
	}

	private static Intent getShareIntent(String type, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private static void startChooser(Context context, Intent intent) {
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.menuShare)));
	}
}
