package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.TextUtils;

/**
 * Checks the MKM access the user has given to the app.
 */
public class AccessImpl {

	private final Context context;

	public AccessImpl(Context context) {
		this.context = context;
	}

	/**
	 * Checks that the access token and its stored secret are there to sign requests.
	 *
	 * @throws MagicCardMarketMissingCredentials when the token or its secret is missing
	 */
	public void access(String accessKey) throws MagicCardMarketMissingCredentials {
		String accessSecret = TCGWishlistPreferenceUtils.getMkmAccessSecret(context);
		if (TextUtils.isEmptyTrim(accessKey) || TextUtils.isEmptyTrim(accessSecret)) {
			throw new MagicCardMarketMissingCredentials("MKM access token or secret missing");
		}
	}
}
