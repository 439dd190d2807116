package com.brilara.utils.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws views into bitmaps for sharing. Each image is the content on the theme's background with
 * a footer strip holding the logo at its right. Must run on the UI thread.
 */
public final class ImageUtils {

	private static final int LOGO_MARGIN_PX = 8;

	private ImageUtils() {
	}

	/**
	 * Draws a view with the logo below it. For a ScrollView the whole scrolled content is drawn,
	 * not only the part on screen.
	 *
	 * @param view the laid-out view
	 * @param logoDrawableRes the logo drawable
	 */
	public static Bitmap getViewToBitmap(ViewGroup view, int logoDrawableRes) {
		View content = view instanceof ScrollView ? view.getChildAt(0) : view;
		Drawable logo = ContextCompat.getDrawable(view.getContext(), logoDrawableRes);
		Canvas canvas = new Canvas();
		Bitmap bitmap = createBitmap(canvas, view, content.getWidth(), content.getHeight(), logo);
		content.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws every item of the list, not only the visible ones, one below the other, with the
	 * logo below them. Each row is built by the list's adapter at the list's width.
	 *
	 * @param listView the laid-out list
	 * @param logoDrawableRes the logo drawable
	 */
	public static Bitmap getWholeListViewItemsToBitmap(ListView listView, int logoDrawableRes) {
		ListAdapter adapter = listView.getAdapter();
		int width = listView.getWidth();
		int dividerHeight = listView.getDividerHeight();
		List<View> rows = new ArrayList<View>();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
			rows.add(row);
			height += row.getMeasuredHeight() + dividerHeight;
		}
		Drawable logo = ContextCompat.getDrawable(listView.getContext(), logoDrawableRes);
		Canvas canvas = new Canvas();
		Bitmap bitmap = createBitmap(canvas, listView, width, height, logo);
		for (View row : rows) {
			row.draw(canvas);
			canvas.translate(0, row.getHeight() + dividerHeight);
		}
		return bitmap;
	}

	/**
	 * Creates a bitmap of the content size plus the logo strip, fills it with the theme's
	 * background colour, draws the logo at the bottom right and leaves the canvas drawing on it
	 * from the top left.
	 */
	private static Bitmap createBitmap(Canvas canvas, View view, int width, int contentHeight, Drawable logo) {
		int logoWidth = logo.getIntrinsicWidth();
		int logoHeight = logo.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, contentHeight + logoHeight + 2 * LOGO_MARGIN_PX, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		TypedValue background = new TypedValue();
		view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		canvas.drawColor(background.data);
		int logoLeft = width - logoWidth - LOGO_MARGIN_PX;
		int logoTop = contentHeight + LOGO_MARGIN_PX;
		logo.setBounds(logoLeft, logoTop, logoLeft + logoWidth, logoTop + logoHeight);
		logo.draw(canvas);
		return bitmap;
	}
}
