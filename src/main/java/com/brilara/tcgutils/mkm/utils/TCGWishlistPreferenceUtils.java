package com.brilara.tcgutils.mkm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads and writes the wishlist preferences kept in the default shared preferences.
 */
public final class TCGWishlistPreferenceUtils {

	/**
	 * When the MKM access key was stored (epoch milliseconds); it is outdated after
	 * MKM_ACCESS_VALIDITY_MILLIS.
	 */
	public static final String KEY_MKM_ACCESS_TIMESTAMP = "KEY_MKM_ACCESS_TIMESTAMP";
	private static final long MKM_ACCESS_VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(30);
	private static final String KEY_DRAWER_VISITED = "KEY_DRAWER_VISITED";
	private static final String KEY_CONSENT_PROVIDED = "KEY_CONSENT_PROVIDED";

	private TCGWishlistPreferenceUtils() {
		throw new AssertionError("private constructor");
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the stored MKM access key, "" when none is stored
	 * @throws MagicCardMarketMissingCredentials when the stored value cannot be read as a key
	 */
	public static String getMkmAccessKey(Context context) throws MagicCardMarketMissingCredentials {
		return getCredential(context, R.string.key_preference_mkm_access_key);
	}

	/**
	 * @return the stored MKM access secret, "" when none is stored
	 * @throws MagicCardMarketMissingCredentials when the stored value cannot be read as a secret
	 */
	public static String getMkmAccessSecret(Context context) throws MagicCardMarketMissingCredentials {
		return getCredential(context, R.string.key_preference_mkm_access_secret);
	}

	private static String getCredential(Context context, int keyResId) throws MagicCardMarketMissingCredentials {
		try {
			return getPreferences(context).getString(context.getString(keyResId), "");
		} catch (ClassCastException e) {
			throw new MagicCardMarketMissingCredentials("Unreadable MKM credential " + context.getString(keyResId));
		}
	}

	/**
	 * @return true when the MKM access key was stored longer ago than its validity
	 */
	public static boolean isMKMAccessOutdated(Context context) {
		long storedMillis = getPreferences(context).getLong(KEY_MKM_ACCESS_TIMESTAMP, 0);
		return storedMillis > 0 && System.currentTimeMillis() - storedMillis > MKM_ACCESS_VALIDITY_MILLIS;
	}

	/**
	 * @return the user's country code, lower case, used for eBay sites
	 */
	public static String getEbayCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
	}

	/**
	 * @return true when the ad consent preference is on
	 */
	public static boolean isConsentInfoChecked(Context context) {
		return getPreferences(context).getBoolean(context.getString(R.string.key_preference_consent_info),
				context.getResources().getBoolean(R.bool.default_preference_consent_info));
	}

	/**
	 * Records whether the user gave ad consent.
	 */
	public static void setConsentProvided(Context context, boolean consentProvided) {
		getPreferences(context).edit().putBoolean(KEY_CONSENT_PROVIDED, consentProvided).commit();
	}

	/**
	 * @return true once the drawer has been opened on a first launch
	 */
	public static boolean isDrawerVisited(Context context) {
		return getPreferences(context).getBoolean(KEY_DRAWER_VISITED, false);
	}

	/**
	 * Records that the drawer has been shown.
	 */
	public static void setDrawerVisited(Context context) {
		getPreferences(context).edit().putBoolean(KEY_DRAWER_VISITED, true).commit();
	}

	/**
	 * @return true when card name suggestions must match from the start of the name
	 */
	public static boolean isExactSearch(Context context) {
		return getPreferences(context).getBoolean(context.getString(R.string.key_preference_exact_search),
				context.getResources().getBoolean(R.bool.default_preference_exact_search));
	}

	/**
	 * @return true when cards are searched by their name in the app's language too
	 */
	public static boolean isLocalNameChecked(Context context) {
		return getPreferences(context).getBoolean(context.getString(R.string.key_preference_show_localized_name),
				context.getResources().getBoolean(R.bool.default_preference_show_localized_name));
	}

	/**
	 * @return true when links open inside the app
	 */
	public static boolean isOpenInternalLink(Context context) {
		return getPreferences(context).getBoolean(context.getString(R.string.key_preference_open_internal_link),
				context.getResources().getBoolean(R.bool.default_preference_open_internal_link));
	}

	/**
	 * @return true when the list footer shows the total value (callers allow it outside free mode
	 * only)
	 */
	public static boolean isTotalValueFooter(Context context) {
		return getPreferences(context).getBoolean(context.getString(R.string.key_preference_show_total_value),
				false);
	}
}
