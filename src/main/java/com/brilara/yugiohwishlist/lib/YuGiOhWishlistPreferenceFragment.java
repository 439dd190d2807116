package com.brilara.yugiohwishlist.lib;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * One screen of the preferences: the XML named by its header's extra "resource", e.g.
 * preferences_general.
 */
public class YuGiOhWishlistPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String resource = getArguments().getString("resource");
		addPreferencesFromResource(getResources().getIdentifier(resource, "xml", getActivity().getPackageName()));
		// As on the inline screens, the total value is shown only in the paid edition.
		Preference totalValue = findPreference(getString(R.string.key_preference_show_total_value));
		if (totalValue != null) {
			totalValue.setEnabled(!YuGiOhWishlist.isFreeMode());
		}
	}
}
