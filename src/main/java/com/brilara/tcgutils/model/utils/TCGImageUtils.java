package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.LruCache;
import android.view.View;

import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Card image helpers: sizes, the memory cache of list thumbnails, stored and downloaded images,
 * the card back and view visibility.
 */
public final class TCGImageUtils {

	private static final String TAG = TCGImageUtils.class.getName();

	/**
	 * Prefix of the stored card image files.
	 */
	private static final String IMAGE_FILE_PREFIX = "img_pic_";

	/**
	 * Card image size in dp, in the card's 59:86 proportion: detail image and list thumbnail.
	 */
	private static final int CARD_WIDTH_DP = 160;
	private static final int CARD_HEIGHT_DP = 233;
	private static final int CARD_WIDTH_LIST_DP = 44;
	private static final int CARD_HEIGHT_LIST_DP = 64;

	private static final int CARD_BACK_COLOR = 0xFF6B3F1D;
	private static final int CARD_BACK_BORDER_COLOR = 0xFF3B200C;

	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 15000;

	/**
	 * Where a card image is shown, which decides its size.
	 */
	public enum ImageType {
		ListFragment, DetailFragment
	}

	private TCGImageUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * Shows the view or removes it from the layout; a null view is ignored.
	 */
	public static void setVisibility(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @return the card image width in pixels
	 */
	public static int getPxCardWidth(Context context) {
		return dpToPx(context, CARD_WIDTH_DP);
	}

	/**
	 * @return the card image height in pixels
	 */
	public static int getPxCardHeight(Context context) {
		return dpToPx(context, CARD_HEIGHT_DP);
	}

	/**
	 * @return the list thumbnail width in pixels
	 */
	public static int getPxCardWidthWishlistActivity(Context context) {
		return dpToPx(context, CARD_WIDTH_LIST_DP);
	}

	/**
	 * @return the list thumbnail height in pixels
	 */
	public static int getPxCardHeightWishlistActivity(Context context) {
		return dpToPx(context, CARD_HEIGHT_LIST_DP);
	}

	private static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * @return the list thumbnail kept in the list fragment's memory cache, or null
	 */
	@SuppressWarnings("unchecked")
	public static Bitmap getImageFromCache(TCGMasterActivity masterActivity, String imgPath) {
		TCGMasterFragment masterFragment = masterActivity == null ? null : masterActivity.getMasterFragmentImpl();
		BitmapCache memoryCache = masterFragment == null ? null : masterFragment.getMemoryCache();
		if (memoryCache instanceof LruCache && imgPath != null) {
			return ((LruCache<String, Bitmap>) memoryCache).get(imgPath);
		}
		return null;
	}

	/**
	 * @return a plain card back of the size of the image type
	 */
	public static Bitmap getBackCard(Context context, ImageType imageType) {
		int width = getWidth(context, imageType);
		int height = getHeight(context, imageType);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(CARD_BACK_COLOR);
		Paint border = new Paint();
		border.setColor(CARD_BACK_BORDER_COLOR);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(Math.max(2f, width / 20f));
		new Canvas(bitmap).drawRect(0, 0, width, height, border);
		return bitmap;
	}

	/**
	 * @param scaled true to scale the image down to the image type's size
	 * @return the card's stored image, or null when none is stored
	 */
	public static Bitmap getBitmapFromFile(Context context, TCGWishlistItem card, boolean scaled, ImageType imageType) {
		File file = context.getFileStreamPath(card.getImgPath());
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null && scaled) {
			bitmap = getScaledDownBitmap(context, bitmap, imageType);
		}
		return bitmap;
	}

	/**
	 * Downloads the image and scales it to the size.
	 *
	 * @return the image, or null when it cannot be downloaded or decoded
	 */
	public static Bitmap getScaledBitmapWithDimensions(String url, int width, int height) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			UtilsLogger.debug(TAG, "Error downloading image " + url + ": " + e.getMessage());
			return null;
		} finally {
			IOUtils.closeSilently(input);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return the image scaled down, keeping its proportion, to fit the image type's size
	 */
	public static Bitmap getScaledDownBitmap(Context context, Bitmap bitmap, ImageType imageType) {
		float ratio = Math.min((float) getWidth(context, imageType) / bitmap.getWidth(),
				(float) getHeight(context, imageType) / bitmap.getHeight());
		if (ratio >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	/**
	 * Opens the link on a click and shows the title on a long click.
	 */
	public static void setListeners(View view, Activity activity, String titleInfo, String url, View.OnClickListener listener) {
		if (view == null) {
			return;
		}
		view.setContentDescription(titleInfo);
		view.setOnClickListener(listener);
		view.setOnLongClickListener(new TitleOnLongClickListener());
	}

	/**
	 * Deletes every stored card image.
	 */
	public static void deleteAllPictures(Context context) {
		for (String file : context.fileList()) {
			if (file.startsWith(IMAGE_FILE_PREFIX)) {
				context.deleteFile(file);
			}
		}
	}

	private static int getWidth(Context context, ImageType imageType) {
		return imageType == ImageType.ListFragment ? getPxCardWidthWishlistActivity(context) : getPxCardWidth(context);
	}

	private static int getHeight(Context context, ImageType imageType) {
		return imageType == ImageType.ListFragment ? getPxCardHeightWishlistActivity(context) : getPxCardHeight(context);
	}
}
