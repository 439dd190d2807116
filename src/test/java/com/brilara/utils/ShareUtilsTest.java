/*
 * Shares a small bitmap from a started activity and inspects what Robolectric recorded. The
 * started intent wraps the real share intent in EXTRA_INTENT, which must carry a PNG type, a
 * content Uri under the app's file provider authority and the read grant flag. The Uri is then
 * queried through the content resolver to show the file exists with its display name and a
 * non-zero size.
 */
package com.brilara.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared screenshot reaches the chosen app through the app's FileProvider: a file Uri would throw
 * FileUriExposedException on a device (target SDK 24 and above).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	@Test
	public void screenshotIsSharedByAContentUriTheChosenAppCanRead() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareUtils.shareScreenshot("subject", "body", activity, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.brilara.yugiohwishlist.lib.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
		// Without this flag the receiving app could not open the content Uri.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// try-with-resources closes the cursor even when an assertion fails.
		try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals("screenshot.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
		}
	}
}
