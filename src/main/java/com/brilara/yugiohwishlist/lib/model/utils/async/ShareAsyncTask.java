/*
 * Shares the wishlist either as plain text or as a picture of the list view, doing the work off
 * the UI thread and handing the result to a share action when the task finishes. doInBackground
 * either builds the text or asks the UI thread to draw the list into the shared bitmap field.
 * onPostExecute then checks that field and the returned string to choose between sharing the image
 * and sharing text.
 */
package com.brilara.yugiohwishlist.lib.model.utils.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.TextUtils;
import com.brilara.utils.ui.ImageUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.ShareUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareAsyncTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Held weakly so the task does not keep a finished Activity alive; if it has been collected,
	 * no image is drawn and onPostExecute shares nothing.
	 */
	private WeakReference<Activity> contextRef;
	private boolean isImage;
	/**
	 * Written by the UI-thread Runnable and read in onPostExecute; it stays null when drawing
	 * throws or the Activity is not a TCGMasterActivity.
	 */
	private Bitmap bitmap;
	private List<TCGWishlistItem> list;
	private String subject;
	
	public ShareAsyncTask(Activity context, String subject, List<TCGWishlistItem> list, boolean isImage) {
		contextRef = new WeakReference<Activity>(context);
		this.list = list;
		this.subject = subject;
		this.isImage = isImage;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if(isImage) {
				Activity context = contextRef.get();
				if(context instanceof TCGMasterActivity) {				
					final TCGMasterFragment masterFragment= ((TCGMasterActivity) context).getMasterFragmentImpl();
					// The list view has to be drawn on the UI thread
					context.runOnUiThread(new Runnable() {
						public void run() {						
							try {
								bitmap = ImageUtils.getWholeListViewItemsToBitmap(masterFragment.getListView(), R.drawable.ic_logo_yugioh_export_image);
							} catch (Throwable t) {
								LoggerYuGiOhWishlist.warning("Error sharing", t);
							}
						}
					});
				}
				// The marker only tells onPostExecute that this path did not throw; it does not
				// wait for the Runnable, and whether a bitmap exists is checked there instead.
				return "Success";
			} else {				
				return ShareUtils.getListAsString(list, YuGiOhWishlist.getAppContext());
			}
		} catch (Throwable t) {
			LoggerYuGiOhWishlist.warning("Error sharing", t);
			// An empty result makes onPostExecute return without sharing anything.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(TextUtils.isEmpty(result)) {
			return;
		}
		Activity context = contextRef.get();
		if(context != null) {
			if(isImage && bitmap != null) {
				com.brilara.utils.ShareUtils.shareScreenshot(context.getString(R.string.email_subject, context.getString(R.string.app_name)), context.getString(R.string.email_body), context, bitmap);
			} else {
				// An image that could not be drawn falls back to the list as text, not the marker.
				com.brilara.utils.ShareUtils.shareText(subject, isImage ? ShareUtils.getListAsString(list, context) : result, context);
			}
		}
	}
}
