package com.brilara.utils;

import android.content.Context;
import android.widget.Toast;

import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Text helpers: emptiness checks, parsing, joining, capitalising, decoders and toasts.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * @return true for null, "" or whitespace only
	 */
	public static boolean isEmptyTrim(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * @return true only for "true", in any case; null, "" and anything else give false
	 */
	public static boolean parseBoolean(String text) {
		return Boolean.parseBoolean(text);
	}

	/**
	 * Joins the elements in iteration order.
	 *
	 * @param delimiter put between two elements
	 * @param collection the elements
	 * @return the joined text, "" for an empty collection
	 */
	public static String getDelimitedCollection(String delimiter, Collection<String> collection) {
		return android.text.TextUtils.join(delimiter, collection);
	}

	/**
	 * Upper-cases the first letter of each space-separated word; the other letters stay as they
	 * are. "lord of the rings" gives "Lord Of The Rings".
	 */
	public static String getCapitalizedString(String text) {
		char[] chars = text.toCharArray();
		boolean wordStart = true;
		for (int i = 0; i < chars.length; i++) {
			if (wordStart) {
				chars[i] = Character.toUpperCase(chars[i]);
			}
			wordStart = chars[i] == ' ';
		}
		return new String(chars);
	}

	/**
	 * A new UTF-8 decoder (Android's default charset) that replaces malformed input, as an
	 * InputStreamReader given a charset does. Decoders keep state, so each reader needs its own.
	 */
	public static CharsetDecoder getDefaultCharsetDecoder() {
		return StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Shows a short toast. Must run on a thread with a Looper.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a short toast of a string resource.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a long toast of a string resource.
	 */
	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
