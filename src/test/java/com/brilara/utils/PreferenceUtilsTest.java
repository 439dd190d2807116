package com.brilara.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PreferenceUtils keeps its values in the store of the preference screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

	/** Values round-trip, missing keys give the default, and the preference screens' store sees the same values. */
	@Test
	public void valuesRoundTripThroughTheSettingsStore() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(7L, PreferenceUtils.getPreferenceLong(context, "long", 7L));
		assertEquals("none", PreferenceUtils.getPreferenceString(context, "string", "none"));
		assertEquals(3, PreferenceUtils.getPreferenceInt(context, "int", 3));
		assertTrue(PreferenceUtils.putPreferenceLong(context, "long", Long.MAX_VALUE));
		assertTrue(PreferenceUtils.putPreferenceString(context, "string", "Dark Magician"));
		assertTrue(PreferenceUtils.putPreferenceInt(context, "int", -2));
		assertEquals(Long.MAX_VALUE, PreferenceUtils.getPreferenceLong(context, "long", 7L));
		assertEquals("Dark Magician", PreferenceUtils.getPreferenceString(context, "string", "none"));
		assertEquals(-2, PreferenceUtils.getPreferenceInt(context, "int", 3));
		assertEquals("Dark Magician", PreferenceManager.getDefaultSharedPreferences(context).getString("string", null));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkbox", false).commit();
		assertFalse(PreferenceUtils.getPreferenceBoolean(context, "checkbox", true));
		assertTrue(PreferenceUtils.getPreferenceBoolean(context, "missing", true));
	}
}
