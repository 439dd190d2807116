/*
 * Static accessors over the app's preferences, all resolved through the application context from
 * YuGiOhWishlist. It stores epoch-millisecond timestamps of past checks and decides staleness by
 * passing a stored time and an interval to DateUtils.isOutDated. Card, threshold and cardplace
 * checks take their interval from the user's check-interval preference in hours, while the
 * currency check uses a fixed two-day interval. It also keeps a counter that limits database
 * integrity checks, plus the MKM access key and secret as preference strings.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.content.Context;

import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.Date;

public class YuGiOhWishlistPreferenceUtils {

    /**
     * Fallback interval used when the interval preference does not parse as an integer.
     */
    private static final int ONE_DAY_HOURS = 24;
    /**
     * Integrity checks stay allowed while the counter is at most this value, that is at counts 0,
     * 1, 2 and 3.
     */
    private static final int MAX_INTEGRITY_CHECKS = 3;
    /**
     * 48 h × 60 min × 60 s × 1000 ms = 172,800,000 ms, which fits in an int before being widened
     * to long.
     */
    private static final long TWO_DAY_TIME = 48 * 60 * 60 * 1000;
    /**
     * Internal preference keys written as literal strings rather than taken from string resources.
     */
    private static final String KEY_CHECK_TOP_LIST_DATE = "KEY_CHECK_TOP_LIST_DATE";
    private static final String KEY_CURRENCY_CHECKED = "KEY_CURRENCY_CHECKED";
    private static final String KEY_CHECK_PRICE_THRESHOLD_DATE = "KEY_CHECK_PRICE_THRESHOLD_DATE";
    private static final String KEY_INTEGRITY_CHECK = "KEY_INTEGRITY_CHECK";
    private static final String KEY_CARDPLACE_DATE = "KEY_CARDPLACE_DATE";

    private YuGiOhWishlistPreferenceUtils() {

    }

    /**
     * Reads the interval preference as a string and parses it, falling back to the resource
     * default when unset. For example "12" gives 12, while "abc" or "" is logged at debug level
     * and gives 24.
     */
    private static int getCheckTimeIntervalHours(int preferenceKeyId, int defaultRefProperty) {
        Context context = YuGiOhWishlist.getAppContext();
        String timeIntervalPreference = PreferenceUtils.getPreferenceString(context, context.getString(preferenceKeyId), context.getResources().getString(defaultRefProperty));
        int hours = ONE_DAY_HOURS;

        try {
            hours = Integer.parseInt(timeIntervalPreference);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.debug("Error getting integer from " + timeIntervalPreference);
        }

        return hours;
    }

    public static void setCheckedTopList() {
        PreferenceUtils.putPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CHECK_TOP_LIST_DATE, new Date().getTime());
    }

    ////////////////CARD INFORMATION
    public static boolean isCardOutdated(long lastCheckTime) {
        // Compares the caller-supplied last check time of the card, not a stored preference,
        // against the configured interval.
        return DateUtils.isOutDated(lastCheckTime, getMillisCheckTimeInterval());
    }

    ///////////////////CURRENCY - TWO DAY UPDATE////////////////////////////
    public static boolean isCurrencyCheckOutdated() {
        // Defaults to 0 when nothing was ever written, so the first check is measured from the
        // epoch.
        long lastCheckTime = PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CURRENCY_CHECKED, 0);
        LoggerYuGiOhWishlist.debug("Currency LastCheckTime: " + lastCheckTime + "sysdate: " + DateUtils.getSysDate() + " Interval: " + TWO_DAY_TIME);
        return DateUtils.isOutDated(lastCheckTime, TWO_DAY_TIME);
    }

    public static boolean setCurrencyChecked() {
        // Passes on the boolean result of putPreferenceLong to the caller.
        return PreferenceUtils.putPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CURRENCY_CHECKED, DateUtils.getSysDate());
    }

    ////////////////CARD IMAGE//////////////////////////////
    public static boolean isLoadImagePref() {
        Context context = YuGiOhWishlist.getAppContext();
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_card_load_images),
                context.getResources().getBoolean(R.bool.default_preference_card_load_images));
    }

    ////////////////WISHLIST ITEM STORE MODE//////////////////////////
    public static StoreMode getDefaultStoreMode() {
        Context context = YuGiOhWishlist.getAppContext();
        // Maps the label stored in the sort-store preference to a StoreMode through getByLabel;
        // the share header uses the same lookup.
        return StoreMode.getByLabel(PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_store_to_sort), context.getString(R.string.default_preference_store_to_sort)));
    }

    ////////////////CHECK THRESHOLD//////////////////////////////
    public static boolean isCheckValueThresholdNeeded() {
        Context context = YuGiOhWishlist.getAppContext();
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_check_price_threshold),
                context.getResources().getBoolean(R.bool.default_preference_check_price_threshold));
    }

    public static boolean isLowestPrices() {
        Context context = YuGiOhWishlist.getAppContext();
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_lowest_prices),
                context.getResources().getBoolean(R.bool.default_preference_lowest_prices));
    }

    public static boolean isCheckValueThresholdOutdated() {
        // The stored date defaults to 0 when it was never set.
        return DateUtils.isOutDated(PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CHECK_PRICE_THRESHOLD_DATE, 0), getMillisCheckTimeInterval());
    }

    public static void setCheckedValueThreshold() {
        PreferenceUtils.putPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CHECK_PRICE_THRESHOLD_DATE, new Date().getTime());
    }

    public static boolean isCardplaceFileOutdated() {
        return DateUtils.isOutDated(PreferenceUtils.getPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CARDPLACE_DATE, 0), getMillisCheckTimeInterval());
    }

    public static void setCardplaceFileDate() {
        PreferenceUtils.putPreferenceLong(YuGiOhWishlist.getAppContext(), KEY_CARDPLACE_DATE, new Date().getTime());
    }

    private static long getMillisCheckTimeInterval() {
        // Converts the preferred hour count to milliseconds, for example the 24 h fallback.
        return DateUtils.millisFromHours(getCheckTimeIntervalHours(R.string.key_preference_check_time_interval, R.string.default_preference_check_time_interval));
    }

    ////////////////////DATABASE INTEGRITY CHECK//////////////
    public static boolean isCheckIntegrityNeeded() {
        // All three conditions must hold: the counter is at most 3, this launch is not an upgrade,
        // and the database helper is not running. Resetting the counter to 0 makes checks possible
        // again.
        return (PreferenceUtils.getPreferenceInt(YuGiOhWishlist.getAppContext(), KEY_INTEGRITY_CHECK, 0) <= MAX_INTEGRITY_CHECKS)
                && !VersionUtils.isUpgrade(YuGiOhWishlist.getAppContext()) && !WishlistCardsDataSource.isDBHelperRunning();
    }

    public static void incrementIntegrityCheck() {
        incrementIntegrityCheck(1);
    }

    public static void incrementIntegrityCheck(int step) {
        Context context = YuGiOhWishlist.getAppContext();
        // Adds step to the current counter, which is read with a default of 0.
        PreferenceUtils.putPreferenceInt(context, KEY_INTEGRITY_CHECK, PreferenceUtils.getPreferenceInt(context, KEY_INTEGRITY_CHECK, 0) + step);
    }

    public static void resetIntegrity() {
        try {
            // A failure while resetting is only logged at debug level.
            PreferenceUtils.putPreferenceInt(YuGiOhWishlist.getAppContext(), KEY_INTEGRITY_CHECK, 0);
        } catch (Exception e) {
            LoggerYuGiOhWishlist.debug("Error resetting integrity", e);
        }
    }

    public static String getMkmAccessKey() {
        Context context = YuGiOhWishlist.getAppContext();
        // Returns an empty string when no key has been saved.
        return PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_mkm_access_key), "");
    }

    public static void setMkmAccessKey(String value) {
        Context context = YuGiOhWishlist.getAppContext();
        PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_key), value);
    }

    public static String getMkmAccessSecret() {
        Context context = YuGiOhWishlist.getAppContext();
        return PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_mkm_access_secret), "");
    }

    public static void setMkmAccessSecret(String value) {
        Context context = YuGiOhWishlist.getAppContext();
        PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_secret), value);
    }
}
