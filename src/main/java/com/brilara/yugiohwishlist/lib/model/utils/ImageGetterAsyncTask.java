package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.io.IOUtils;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads a card image off the UI thread. It tries the stored file first, then online URLs, and
 * finally the card back. The view and context are held weakly so a pending task does not keep them
 * alive.
 */
public class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {

	static final String MKM_BASE_URL_TO_FORMAT = "https://api.cardmarket.com/img/items/5/%s/%s.jpg";

	private TCGImageUtils.ImageType imageType;

	private WeakReference<ImageView> imageView;

	private WeakReference<Context> context;

	protected WishlistItem card;

	public ImageGetterAsyncTask(final Context context, final WishlistItem card, final ImageView targetView, final TCGImageUtils.ImageType imageType) {
		this.context = new WeakReference<>(context);
		this.card = card;
		this.imageType = imageType;
		this.imageView = new WeakReference<>(targetView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The network is used only when no stored file exists and the device is online.
		Bitmap image = TCGImageUtils.getBitmapFromFile(YuGiOhWishlist.getAppContext(), card, true, imageType);
		try {
			// Getting online
			if (image == null && MTGURLHelper.isOnline()) {
				ExpansionSetHolder expansionSetHolder = null;
				try {
					// A failed expansion lookup is logged and ignored, and the URL list is then
					// built with a null holder.
					WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(false);
					if (wishlistCardsDataSource != null && wishlistCardsDataSource.isOpen()) {
						expansionSetHolder = wishlistCardsDataSource.getExpansionFromExpansionCode(card.getExpansion());
					}
				} catch (Exception e) {
					LoggerYuGiOhWishlist.error(e);
				}
				// Try the known image URLs first
				image = getImageFromWizardsURL(card, expansionSetHolder, true);
				if (image == null) {
					// Fallback link
					final String linkImg = card.getCardImageLink();
					if (linkImg != null && linkImg.length() > 0) {
						LoggerYuGiOhWishlist.warning("Image not found on wizards, trying link " + linkImg);
						image = getImageFromURL(card, linkImg);
					}
				} else {
					card.setRightImage(true);
				}
				if (image == null) {
					// This is the last attempt, passing false for isAllowFallback. Its result is
					// always flagged as not the right image, even when a bitmap comes back.
					image = getImageFromWizardsURL(card, expansionSetHolder, false);
					card.setRightImage(false);
				} else {
					card.setRightImage(true);
				}
			} else if (image != null) {
				card.setRightImage(true);
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("Exception loading image: " + e.getMessage(), e);
		}

		// The card back stands in when every source failed, so null is never returned.
		if (image == null) {
			image = TCGImageUtils.getBackCard(YuGiOhWishlist.getAppContext(), imageType);
		}

		return image;
	}

	/**
	 * Returns true if the current download has been canceled or if there was no download in progress on this image view. Returns false if the download in
	 * progress deals with the same card. The download is not stopped in that case.
	 */
	protected static boolean cancelPotentialDownload(WishlistItem card, ImageView imageView) {
		ImageGetterAsyncTask bitmapDownloaderTask = getImageGetterAsyncTask(imageView);

		if (bitmapDownloaderTask != null) {
			WishlistItem taskCard = bitmapDownloaderTask.card;
			// A task for another card, or one with no card, is cancelled so its result cannot land
			// in this view.
			if ((taskCard == null) || (!taskCard.equals(card))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same card is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active download task (if any) associated with this imageView.
	 */
	private static ImageGetterAsyncTask getImageGetterAsyncTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		try {
			if (imageView != null) {
				ImageView imageViewTemp = imageView.get();
				ImageGetterAsyncTask bitmapDownloaderTask = getImageGetterAsyncTask(imageViewTemp);
				// Only the task currently attached to the view through its DownloadedDrawable may
				// set the bitmap, so a stale task that finishes later is ignored. A cleared view
				// reference yields null here and is skipped.
				if (this == bitmapDownloaderTask) {
					imageViewTemp.setImageBitmap(result);

					Context contextLocal = context.get();
					if (contextLocal != null && contextLocal instanceof TCGMasterActivity) {
						// Only list thumbnails go into the activity's memory cache, keyed by image
						// path. ImageUtils.setWizardsImg reads them back with the same key.
						if (imageType == TCGImageUtils.ImageType.ListFragment) {
							((TCGMasterActivity) contextLocal).addBitmapToMemoryCache(card.getImgPath(), result);
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning(e);
		}
	}

	protected Bitmap getImageFromWizardsURL(final WishlistItem card, final ExpansionSetHolder expansionHolder, final boolean isAllowFallback) {
		List<String> imageURLList = ImageUtils.getImageURLList(card, expansionHolder, isAllowFallback, true);
		Bitmap image = null;
		// Stops at the first URL that yields a bitmap. Empty entries are skipped.
		for (String imageUrl : imageURLList) {
			if (!TextUtils.isEmpty(imageUrl)) {
				image = getImageFromURL(card, imageUrl);
			}
			if (image != null) {
				break;
			}
		}

		return image;
	}

	/**
	 * Get Bitmap from a given URL and store in file
	 *
	 * @param linkImg URL of the image
	 * @return the scaled down image, or null if it could not be loaded
	 */
	protected Bitmap getImageFromURL(final WishlistItem card, final String linkImg) {
		Bitmap imageSmallBitmap = null;
		try {
			LoggerYuGiOhWishlist.debug("Getting Image from " + linkImg);
			final Context appContext = YuGiOhWishlist.getAppContext();
			imageSmallBitmap = TCGImageUtils
					.getScaledBitmapWithDimensions(linkImg, TCGImageUtils.getPxCardWidth(appContext), TCGImageUtils.getPxCardHeight(appContext));
			if (imageSmallBitmap != null) {
				// The downloaded card-sized bitmap is written before scaling for the image type,
				// so the stored file keeps the larger version.
				writeBitmapFile(card.getImgPath(), imageSmallBitmap);
			}
			if (imageSmallBitmap != null) {
				imageSmallBitmap = TCGImageUtils.getScaledDownBitmap(appContext, imageSmallBitmap, imageType);
			}

		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning(e.getMessage(), e);
		}
		return imageSmallBitmap;
	}

	/**
	 * Writes a PNG at quality 100 to app-private storage under imgPath. Errors are logged, and the
	 * stream is closed in every case.
	 */
	static void writeBitmapFile(final String imgPath, final Bitmap imageBitmap) {
		FileOutputStream out = null;
		try {
			out = YuGiOhWishlist.getAppContext().openFileOutput(imgPath, Context.MODE_PRIVATE);
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error writing file", e);
		} finally {
			IOUtils.closeSilently(out);
		}
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download is in progress.
	 * <p/>
	 * <p/>
	 * Contains a reference to the actual download task, so that a download task can be stopped if a new binding is required, and makes sure that only the last
	 * started download process can bind its result, independently of the download finish order.
	 * </p>
	 */
	public static class DownloadedDrawable extends ColorDrawable {
		/**
		 * Held weakly so the placeholder does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<ImageGetterAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(ImageGetterAsyncTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<>(bitmapDownloaderTask);
		}

		public ImageGetterAsyncTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}
}
