package com.brilara.utils.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Network helpers: connectivity, page download, store links and opening links.
 */
public final class URLUtils {

	private static final String TAG = URLUtils.class.getName();

	private static final String WEBSTORE_APP_LINK = "market://details?id=%s";
	private static final String WEBSTORE_WEB_LINK = "https://play.google.com/store/apps/details?id=%s";
	private static final String AMAZON_SEARCH_LINK = "https://www.amazon.com/s?k=%s&i=%s";
	private static final String ANALYTICS_PARAMS = "utm_source=%s&utm_medium=Android&utm_campaign=%s";

	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 10000;
	private static final long HTTP_CACHE_SIZE = 10L * 1024L * 1024L;

	private URLUtils() {
	}

	/**
	 * @return true when the device has a connected network
	 */
	public static boolean isOnline(Context context) {
		return isOnline(context, false);
	}

	/**
	 * @param wifiOnly when true only a connected Wi-Fi network counts
	 * @return true when the device has a connected network of the kind asked for
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context, boolean wifiOnly) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& (!wifiOnly || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * URL-encodes a query value as UTF-8 ("Dark Magician" gives "Dark+Magician").
	 *
	 * @return the encoded value, or the value unchanged if it cannot be encoded
	 */
	public static String getUTF8Url(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Store link of this app.
	 *
	 * @param appLink true for the link the store app opens, false for the web page link
	 */
	public static String getWebstoreLink(Context context, boolean appLink) {
		return getWebstoreLink(context, context.getPackageName(), appLink);
	}

	/**
	 * Store link of the given package.
	 *
	 * @param appLink true for the link the store app opens, false for the web page link
	 */
	public static String getWebstoreLink(Context context, String packageName, boolean appLink) {
		return String.format(appLink ? WEBSTORE_APP_LINK : WEBSTORE_WEB_LINK, packageName);
	}

	/**
	 * Adds the campaign parameters (source: the app name, campaign: the store code) to a link.
	 */
	public static String getLinkWithAnalytics(Context context, String link) {
		String params = String.format(ANALYTICS_PARAMS, getUTF8Url(context.getString(R.string.app_name)),
				getUTF8Url(context.getString(R.string.webstore_code)));
		return link + (link.contains("?") ? "&" : "?") + params;
	}

	/**
	 * Downloads a page with a GET and parses it with jsoup.
	 *
	 * @param url the page
	 * @param charsetName the page charset, or null to detect it from the page (BOM or meta tag,
	 *            else UTF-8)
	 * @throws DeviceNotOnlineException when the device has no connection
	 * @throws IOException when the download fails
	 */
	public static Document getDocumentFromUrl(String url, String charsetName, Context context)
			throws DeviceNotOnlineException, IOException {
		if (!isOnline(context)) {
			throw new DeviceNotOnlineException();
		}
		HttpURLConnection connection = openConnection(url);
		InputStream inputStream = null;
		try {
			inputStream = connection.getInputStream();
			return Jsoup.parse(inputStream, charsetName, url);
		} finally {
			IOUtils.closeSilently(inputStream);
			connection.disconnect();
		}
	}

	/**
	 * Opens a connection to the url with the library's connect (15 s) and read (10 s) timeouts.
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		return connection;
	}

	/**
	 * Opens the link in the app that views it, usually the browser. A link no app can open is
	 * logged.
	 */
	public static void openLink(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			UtilsLogger.warning(TAG, "No activity opens " + url, e);
		}
	}

	/**
	 * Opens an Amazon search for the query within a search index, such as "ToysAndGames" (sent as
	 * its web alias "toys-and-games").
	 *
	 * @return true when the search was opened, false when no app can open it
	 */
	public static boolean openAmazonSearch(Activity activity, String searchIndex, String query) {
		String alias = searchIndex.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase(Locale.ENGLISH);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format(AMAZON_SEARCH_LINK, getUTF8Url(query), alias))));
			return true;
		} catch (ActivityNotFoundException e) {
			UtilsLogger.warning(TAG, "No activity opens the Amazon search", e);
			return false;
		}
	}

	/**
	 * Turns HTTP keep-alive off before Froyo, where reusing a pooled connection could corrupt it.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Installs a 10 MiB HTTP response cache in the app's cache folder, once.
	 */
	public static void enableHttpResponseCache(Context context) {
		if (HttpResponseCache.getInstalled() == null) {
			try {
				HttpResponseCache.install(new File(context.getCacheDir(), "http"), HTTP_CACHE_SIZE);
			} catch (IOException e) {
				UtilsLogger.warning(TAG, "HTTP response cache not installed", e);
			}
		}
	}
}
