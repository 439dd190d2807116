package com.brilara.utils.interfaces;

import android.graphics.Bitmap;

/**
 * In-memory cache of bitmaps keyed by their image path. An android.util.LruCache&lt;String, Bitmap&gt;
 * subclass implements it as it is.
 */
public interface BitmapCache {

	/**
	 * Drops the bitmap stored under the key.
	 *
	 * @return the bitmap removed, or null when none was stored
	 */
	Bitmap remove(String key);
}
