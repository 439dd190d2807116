/*
 * STAND-IN for the Google Mobile Ads Consent SDK class com.google.ads.consent.ConsentInformation,
 * which no Maven Central registry serves. There is no consent service: the user is treated as
 * outside the EEA, so no consent is needed and none is stored. Only the members the app calls are
 * here.
 */
package com.google.ads.consent;

import android.util.Log;

/**
 * Stand-in consent state: holds nothing, so resetting it only logs.
 */
public class ConsentInformation {

	private static final String TAG = "ConsentInformation";

	/**
	 * Clears the stored consent; the stand-in stores none.
	 */
	public synchronized void reset() {
		Log.d(TAG, "(stand-in) reset: no consent stored, user outside the EEA");
	}
}
