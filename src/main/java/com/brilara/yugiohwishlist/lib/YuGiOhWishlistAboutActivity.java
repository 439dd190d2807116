/*
 * Shows the about screen: sets the layout, then fills in the app name and a version line formatted
 * from the installed version name, which is empty when the package manager cannot find the
 * package.
 */
package com.brilara.yugiohwishlist.lib;

import android.os.Bundle;
import android.widget.TextView;

import com.brilara.tcgutils.activities.TCGFragmentActivity;

/**
 * About screen: the app's name and version.
 */
public class YuGiOhWishlistAboutActivity extends TCGFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.about_version, YuGiOhWishlist.getApplicationVersion()));
	}
}
