package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;

import com.brilara.tcgutils.utils.ads.GoogleAdImplementer;

/**
 * Sets up the ad of an activity. Ads are not rebuilt: the implementation is a stand-in.
 */
public interface AdImplementer {

	/**
	 * @return the ad implementer for the activity
	 */
	static AdImplementer getInstance(Activity activity) {
		return new GoogleAdImplementer();
	}

	/**
	 * Sets up (or removes) the activity's ad; ads are shown only in free mode and online.
	 */
	void setupAd(Activity activity, boolean isFreeMode, boolean isOnline);
}
