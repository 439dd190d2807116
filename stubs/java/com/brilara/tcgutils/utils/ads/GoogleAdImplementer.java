/*
 * STAND-IN: replaces the Google Mobile Ads implementation of the ad slot. Ads are not rebuilt;
 * this class shows no ad and holds no ad view.
 */
package com.brilara.tcgutils.utils.ads;

import android.app.Activity;
import android.view.View;

import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.utils.log.UtilsLogger;

/**
 * Stand-in ad implementer: there is no ad view and setting up an ad only logs.
 */
public class GoogleAdImplementer implements AdImplementer {

	private static final String TAG = "GoogleAdImplementer";

	/**
	 * @return the activity's ad view; the stand-in has none, so null
	 */
	public static View getAdView(Activity activity) {
		return null;
	}

	@Override
	public void setupAd(Activity activity, boolean isFreeMode, boolean isOnline) {
		UtilsLogger.debug(TAG, "setupAd (stand-in, no ad): free " + isFreeMode + ", online " + isOnline);
	}
}
