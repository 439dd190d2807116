package com.brilara.tcgutils.mkm.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;

/**
 * Lets the user sign in on MKM to give the app access to the account. The sign-in page opens in
 * TCGWebViewActivity for result 222; its result hands back the access token and secret in the
 * extras MKM_ACCESS_KEY and MKM_ACCESS_SECRET, which storeAccess keeps.
 */
public class AuthenticateImpl {

	public static final int REQUEST_CODE_AUTHENTICATE = 222;

	public static final String EXTRA_ACCESS_KEY = "MKM_ACCESS_KEY";
	public static final String EXTRA_ACCESS_SECRET = "MKM_ACCESS_SECRET";

	private static final String AUTHENTICATE_URL = "https://api.cardmarket.com/ws/v2.0/authenticate/%s";

	private final Activity activity;

	public AuthenticateImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens MKM's sign-in page of the app for result 222.
	 *
	 * @throws MagicCardMarketMissingCredentials when the app has no MKM app token
	 */
	public void authenticate() throws MagicCardMarketMissingCredentials {
		String appToken = activity.getString(R.string.mkm_app_token);
		if (TextUtils.isEmptyTrim(appToken)) {
			throw new MagicCardMarketMissingCredentials("MKM app token missing");
		}
		Intent intent = new Intent(activity, TCGWebViewActivity.class);
		intent.putExtra("LINK_URL", String.format(AUTHENTICATE_URL, appToken));
		activity.startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
	}

	/**
	 * Stores the access token and secret of a sign-in result where the app reads them, with the
	 * time they were given.
	 */
	public static void storeAccess(Context context, Intent result) {
		PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_key),
				result.getStringExtra(EXTRA_ACCESS_KEY));
		PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_secret),
				result.getStringExtra(EXTRA_ACCESS_SECRET));
		PreferenceUtils.putPreferenceLong(context, TCGWishlistPreferenceUtils.KEY_MKM_ACCESS_TIMESTAMP, System.currentTimeMillis());
	}
}
