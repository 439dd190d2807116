package com.brilara.tcgutils.listener;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brilara.utils.log.UtilsLogger;

import java.io.File;

/**
 * Shows the stored card image enlarged in a dialog; a tap on the image closes it.
 */
public class EnlargeImageOnClickListener implements View.OnClickListener {

	private static final String TAG = EnlargeImageOnClickListener.class.getName();

	private final Activity activity;
	private final String imgPath;

	/**
	 * @param activity the activity showing the dialog
	 * @param imgPath  the image's file name in the app's private files
	 */
	public EnlargeImageOnClickListener(Activity activity, String imgPath) {
		this.activity = activity;
		this.imgPath = imgPath;
	}

	@Override
	public void onClick(View v) {
		File file = activity.getFileStreamPath(imgPath);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap == null) {
			UtilsLogger.debug(TAG, "No stored image to enlarge: " + imgPath);
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		dialog.show();
	}
}
