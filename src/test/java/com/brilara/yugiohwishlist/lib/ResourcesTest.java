package com.brilara.yugiohwishlist.lib;

import android.app.Fragment;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brilara.yugiohwishlist.lib.model.StoreMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's resources under Robolectric: read through the app's own code, every layout inflates, every
 * preference XML loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** StoreMode.getStoreTitle finds each store's label in R.array.storesValues and its title in storesOptions. */
	@Test
	public void storeTitlesComeFromTheParallelArrays() {
		assertEquals("TCGPlayer", StoreMode.TCGP.getStoreTitle());
		assertEquals("Cardmarket (MKM)", StoreMode.MKM.getStoreTitle());
		assertEquals("Magic Madhouse", StoreMode.MAGICMADHOUSE.getStoreTitle());
		assertEquals("Custom", StoreMode.CUSTOM.getStoreTitle());
	}

	/** Each layout inflates, in the phone and in the tablet (sw600dp) configuration. */
	@Test
	public void everyLayoutInflates() throws Exception {
		for (String qualifiers : new String[] {"", "+sw600dp"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			Context app = RuntimeEnvironment.getApplication();
			LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, app.getApplicationInfo().theme));
			for (Field field : R.layout.class.getFields()) {
				// R also holds the layouts of the androidx AARs
				if (!hasField(androidx.core.R.layout.class, field.getName())) {
					assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(app), false));
				}
			}
		}
	}

	/** The headers name the five screens; each loads in the app's preference fragment with its preferences. */
	@Test
	public void everyPreferenceXmlLoads() throws Exception {
		YuGiOhWishlistPreferenceActivity activity = Robolectric.buildActivity(YuGiOhWishlistPreferenceActivity.class).setup().get();
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		activity.loadHeadersFromResource(R.xml.preferences_headers, headers);
		List<String> screens = new ArrayList<>();
		for (PreferenceActivity.Header header : headers) {
			String resource = header.fragmentArguments.getString("resource");
			screens.add(resource);
			PreferenceFragment fragment = (PreferenceFragment) Fragment.instantiate(activity, header.fragment, header.fragmentArguments);
			activity.getFragmentManager().beginTransaction().add(fragment, resource).commitNow();
			assertTrue(resource, fragment.getPreferenceScreen().getPreferenceCount() > 0);
		}
		List<String> xmls = new ArrayList<>();
		for (Field field : R.xml.class.getFields()) {
			if (field.getName().startsWith("preferences_") && !field.getName().equals("preferences_headers")) {
				xmls.add(field.getName());
			}
		}
		assertTrue(screens + " " + xmls, screens.containsAll(xmls) && screens.size() == xmls.size());
	}

	private static boolean hasField(Class<?> type, String name) {
		try {
			return type.getField(name) != null;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
}
