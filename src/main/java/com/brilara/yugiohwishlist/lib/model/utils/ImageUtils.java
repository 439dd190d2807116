/*
 * Loads card images into ImageViews, downloads and saves them in bulk, and deletes image files in
 * app-private storage. setWizardsImg tries several sources in turn: the in-memory cache (list
 * views only), then the saved file (detail views only), then a background ImageGetterAsyncTask.
 * Before that task starts, a DownloadedDrawable placeholder links the task to the view.
 * getImageURLList builds the ordered URL list that both the async task and downloadImageAndWrite
 * walk until one URL yields a bitmap.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Downloading, loading and writing card images
 *
 */
public class ImageUtils {

	/**
	 * Utility class
	 */
	private ImageUtils() {
		// Blocks instantiation, including through reflection.
		throw new AssertionError();
	}

	/**
	 * Sets the Wizards Image from server
	 *
	 * @param card
	 * @param wizardsImgView
	 * @param imageType
	 */
	public static void setWizardsImg(final WishlistItem card, final ImageView wizardsImgView, TCGImageUtils.ImageType imageType) {
		// A null view is ignored, so callers need not check.
		if (wizardsImgView == null) {
			return;
		}
		try {
			final Context context = wizardsImgView.getContext();

			// Set image only if preference
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(wizardsImgView.getContext());
			// The load-images preference defaults to a boolean resource when it is not set.
			boolean isLoadImagePref = preference.getBoolean(context.getString(R.string.key_preference_card_load_images), context.getResources().getBoolean(
					R.bool.default_preference_card_load_images));
			if (!isLoadImagePref) {
				// With images disabled the view is removed from layout, and nothing is loaded.
				wizardsImgView.setVisibility(View.GONE);
			} else {
				// Only GONE is reversed, so a view that callers made INVISIBLE stays invisible.
				if (wizardsImgView.getVisibility() == View.GONE) {
					wizardsImgView.setVisibility(View.VISIBLE);
				}
				// masterActivity stays null when the context is not a TCGMasterActivity.
				TCGMasterActivity masterActivity = null;
				if (context instanceof TCGMasterActivity) {
					masterActivity = (TCGMasterActivity) context;
				}
				Bitmap cachedBitmap = null;
				// The memory cache is consulted only for ListFragment, matching the task, which
				// also caches only ListFragment results.
				if (imageType == TCGImageUtils.ImageType.ListFragment) {
					cachedBitmap = TCGImageUtils.getImageFromCache(masterActivity, card.getImgPath());
				}
				if (cachedBitmap != null) {
					wizardsImgView.setImageBitmap(cachedBitmap);
				} else if (!card.isCardNameExists()) {
					wizardsImgView.setImageBitmap(TCGImageUtils.getBackCard(context, imageType));
				} else {

					boolean imageLoadedFromDetailFragment = false;
					// Detail views read the saved file on the calling thread before they fall back
					// to a download.
					if (imageType == TCGImageUtils.ImageType.DetailFragment) {
						Bitmap imageBitmap = TCGImageUtils.getBitmapFromFile(context, card, true, imageType);
						if (imageBitmap != null) {
							imageLoadedFromDetailFragment = true;
							card.setRightImage(true);
							wizardsImgView.setImageBitmap(imageBitmap);
						}
					}
					if (!imageLoadedFromDetailFragment) {
						// When the view is already downloading this same card, no new task is
						// started and the running one keeps going.
						if (ImageGetterAsyncTask.cancelPotentialDownload(card, wizardsImgView)) {
							ImageGetterAsyncTask task = new ImageGetterAsyncTask(context, card, wizardsImgView, imageType);
							// Download in segundo plano
							ImageGetterAsyncTask.DownloadedDrawable downloadedDrawable = new ImageGetterAsyncTask.DownloadedDrawable(task);
							// The placeholder must be set before execute(). The task's
							// onPostExecute sets its bitmap only if the view still holds this
							// task's placeholder, so older downloads that finish late are dropped.
							wizardsImgView.setImageDrawable(downloadedDrawable);
							try {
								task.execute();
							} catch (Exception e) {
								// If execute fails, the transparent placeholder stays in the view.
								LoggerYuGiOhWishlist.error("Error executing AsyncTask", e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error executing setting Image", e);
		}
	}

	/**
	 * Deletes the saved image file of each card in getWishlistCards. A failure on one file is
	 * logged and the loop goes on.
	 */
	public static void deleteAllPicturesByTableId() {
		final Context context = YuGiOhWishlist.getAppContext();
		for (TCGWishlistItem wishlistCard : WishlistCardsDataSource.getInstance(false).getWishlistCards()) {
			try {
				context.deleteFile(wishlistCard.getImgPath());
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("Error deleting image: " + wishlistCard.getCardName());
			}
		}
	}

	/**
	 * Scan all files deleting the unused ones
	 */
	public static void cleanUnusedImages() {
		// Deletes private files that start with "img_pic_" and that no card in getAllWishlistCards
		// references. Files without that prefix are never touched.
		try {
			List<TCGWishlistItem> wishlistCards = WishlistCardsDataSource.getInstance(false).getAllWishlistCards();
			// A set of referenced paths makes each per-file check a lookup, and duplicate paths
			// collapse into one entry.
			Set<String> imagePaths = new TreeSet<>();
			for (TCGWishlistItem wishlistCard : wishlistCards) {
				imagePaths.add(wishlistCard.getImgPath());
			}
			String[] fileList = YuGiOhWishlist.getAppContext().fileList();
			for (String file : fileList) {
				if (file != null && file.length() > 0 && file.startsWith("img_pic_") && !imagePaths.contains(file)) {
					// The boolean result of deleteFile is logged and nothing else is done with it.
					LoggerYuGiOhWishlist.debug("Deleting unused file: " + file + ". " + YuGiOhWishlist.getAppContext().deleteFile(file));
				}
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("Error cleaningUnusedImages: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns URLs in try order. The card's own link comes first, then URLs built from the
	 * expansion and the wizards image name. An "AE" variant is added when the card name contains
	 * "AE". The fallback URLs, built from the expansion even when it is empty, are added only when
	 * isAllowFallback is set.
	 */
	public static List<String> getImageURLList(final WishlistItem card, final TCGExpansionSetHolder holder, final boolean isServeHolder,
	                                           final boolean isAllowFallback) {
		List<String> imageURLToDownload = new ArrayList<>();
		if (holder != null && isServeHolder) {
			holder.getWizardsImage();
		}
		final String linkImg = card.getCardImageLink();
		final String expansion = card.getExpansion();
		UtilsLogger.debug("mkmapi URL = " + linkImg);
		// A non-empty card link always goes first, so it is tried before any built URL.
		if (!TextUtils.isEmpty(linkImg)) {
			imageURLToDownload.add(linkImg);
		}
		if (isServeHolder) {
			// The expansion code and the wizards image name fill the two %s slots. For example,
			// expansion "LOB" gives .../items/5/LOB/<name>.jpg.
			if (!TextUtils.isEmpty(expansion)) {
				String wizardsURL = String.format(Locale.US, ImageGetterAsyncTask.MKM_BASE_URL_TO_FORMAT, card.getExpansion(), card.getCardNameWizardsImage());
				imageURLToDownload.add(wizardsURL);
				// The match is case-sensitive: only an uppercase "AE" in the name adds the
				// alternate image-name URL.
				if (card.getCardName().contains("AE")) {
					imageURLToDownload.add(String.format(Locale.US, ImageGetterAsyncTask.MKM_BASE_URL_TO_FORMAT, card.getExpansion(), card.getCardNameWizardsImageAE()));
				}
			}
		}
		if (isAllowFallback) {
			// Unlike the block above, this one does not check that the expansion is non-empty.
			imageURLToDownload.add(String.format(Locale.US, ImageGetterAsyncTask.MKM_BASE_URL_TO_FORMAT, expansion, card.getCardNameWizardsImage()));
			if (card.getCardName().contains("AE")) {
				imageURLToDownload.add(String.format(Locale.US, ImageGetterAsyncTask.MKM_BASE_URL_TO_FORMAT, expansion, card.getCardNameWizardsImageAE()));
			}
		}
		return imageURLToDownload;
	}

	public static void downloadImageAndWrite(TCGWishlistItem card, ExpansionSetHolder holder) {
		try {
			Context context = YuGiOhWishlist.getAppContext();
			// Returns early for a null card, when offline, when the image file already exists, or
			// when image loading is turned off, so files that already exist are never downloaded
			// again.
			if (card == null || !MTGURLHelper.isOnline() || context.getFileStreamPath(card.getImgPath()).exists() || !YuGiOhWishlistPreferenceUtils.isLoadImagePref()) {
				return;
			}
			LoggerYuGiOhWishlist.debug("downloadImageAndWrite: " + card.getCardName());

			Bitmap image = null;
			// The fallback URLs are not requested here, so only the card link and the
			// expansion-based URLs are tried.
			List<String> imageURLList = ImageUtils.getImageURLList((WishlistItem) card, holder, true, false);
			for (String url : imageURLList) {
				if (!TextUtils.isEmpty(url)) {
					// Each non-empty URL is tried in order, and the first one that decodes to a
					// bitmap stops the loop.
					image = TCGImageUtils.getScaledBitmapWithDimensions(url, TCGImageUtils.getPxCardWidth(context), TCGImageUtils.getPxCardHeight(context));
				}
				if (image != null) {
					break;
				}
			}
			if (image != null) {
				ImageGetterAsyncTask.writeBitmapFile(card.getImgPath(), image);
				// The bitmap is only saved, not shown, so it is recycled right after writing to
				// free its memory.
				image.recycle();
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error writting image: " + e.getMessage(), e);
		} catch (Error e) {
			LoggerYuGiOhWishlist.warning("Error writting image: " + e.getMessage(), e);
		}
	}

	public static void setListeners(View view, Activity context, String titleInfo, String description) {
		TCGImageUtils.setListeners(view, context, titleInfo, description, new OpenURLOnClickListener(context, description));
	}
}
