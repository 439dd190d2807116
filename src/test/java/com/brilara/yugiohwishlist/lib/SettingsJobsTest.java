/*
 * Drives MainActivity, the settings screens, the dialogs and the manifest receivers through
 * Robolectric shadows, the way a user would. A menu click only records the intent it starts, so
 * the test builds that activity from the captured intent, and later returns its result to main
 * with receiveResult. Each test that starts the main screen stores it in the main field, and the
 * @After method deletes the database only when that field is set. The helpers idle the main looper
 * after each action, so posted work such as fragment changes and receiver callbacks has finished
 * before any assertion reads state.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.yugiohwishlist.lib.model.io.RefreshService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the settings and the rest, run as a user would: preferences, about, the rate and
 * upgrade prompts, the battery and connection receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Set by each test that starts the main screen; JUnit makes a new instance per test, so it
	 * stays null in the broadcast test and dropDatabase skips the deletion there.
	 */
	private MainActivity main;

	@After
	public void dropDatabase() {
		if (main != null) {
			// Deleting the database after each test that used it keeps rows written by one test
			// out of the next.
			WishlistCardsDataSource.getInstance(false).deleteDatabase();
		}
	}

	/** The filter button, the quantity column and the stored images follow the settings on return. */
	@Test
	public void changedSettingsTakeEffectOnReturn() throws Exception {
		main = AppDriver.startMain();
		// An empty file named like a stored card image; once Load card images is turned off, the
		// test expects it to be gone from the app's files.
		main.openFileOutput("img_pic_1.png", 0).close();
		// The filter button and the quantity header both start visible, so the GONE checks at the
		// end show that the settings changed them.
		assertEquals(View.VISIBLE, main.findViewById(R.id.filterImage).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rowQtyTitleHeader).getVisibility());
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The preferences item is started for a result with request code 22, and the captured
		// intent is handed back with that result once the settings close.
		assertEquals(22, started.requestCode);
		YuGiOhWishlistPreferenceActivity settings = Robolectric.buildActivity(YuGiOhWishlistPreferenceActivity.class, started.intent).setup().get();
		// The header list shows the five screens in this order; tapPreference finds a header by
		// its index in these texts.
		assertEquals(Arrays.asList("General", "Prices and sorting", "Stores", "List", "Sharing"), AppDriver.texts(settings.getListView()));
		// Each tap flips one setting from its starting value, and each of the three taps drives
		// one of the three checks after the return.
		tapPreference(settings, "List", "Show the filter button");
		tapPreference(settings, "List", "Show the quantity");
		tapPreference(settings, "General", "Load card images");
		// Back finishes the settings activity, and receiveResult then delivers its result code and
		// intent to main's onActivityResult.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals(View.GONE, main.findViewById(R.id.filterImage).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rowQtyTitleHeader).getVisibility());
		// With image loading turned off, the stored image file is removed on the return.
		assertFalse(Arrays.asList(main.fileList()).contains("img_pic_1.png"));
	}

	/** The about menu item shows the app's name and version. */
	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		main = AppDriver.startMain();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		Intent intent = shadowOf(main).getNextStartedActivity();
		YuGiOhWishlistAboutActivity about = Robolectric.buildActivity(YuGiOhWishlistAboutActivity.class, intent).setup().get();
		// The about screen's visible texts, in order, are exactly the app name and the version
		// line.
		assertEquals(Arrays.asList("YuGiOh Wishlist", "Version 1.0"), AppDriver.texts(about.findViewById(android.R.id.content)));
	}

	/** The tenth visit asks for a rating that opens the app's Play page; the spent free searches open the upgrade. */
	@Test
	public void ratePromptAndUpgradeOpenThePlayStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Nine recorded visits make this startup the tenth, which brings the rate prompt; the
		// search count with a current timestamp sets up the spent free searches, so the search
		// icon later brings the upgrade dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("COUNT_APP_VISITS", 9)
				.putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 40).putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", System.currentTimeMillis()).commit();
		main = AppDriver.startMain();
		// Looks through every shown dialog rather than the latest, and picks the rate prompt by
		// its message.
		AlertDialog rate = dialogSaying(app.getString(R.string.leaveFeedbackMessage));
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id=com.brilara.yugiohwishlist.lib"));
		// With the free searches spent, the search icon shows an alert whose positive button opens
		// the pro package's store page.
		main.findViewById(R.id.listViewSearchIcon).performClick();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id=com.brilara.yugiohwishlist.pro"));
	}

	/** Power and connectivity broadcasts reach the manifest's receivers, which record the power and start the refresh. */
	@Test
	public void broadcastsStartTheRefresh() {
		// Sent first with its result ignored; the disconnect that follows must clear the plug
		// state and start no refresh.
		broadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		assertFalse(broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
		assertFalse(BatteryStatusSingleton.getInstance().isBatteryPlugged());
		assertTrue(broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
		assertTrue(BatteryStatusSingleton.getInstance().isBatteryPlugged());
		// A connectivity broadcast whose no-connectivity extra is false reports a network, and it
		// must also start the refresh.
		assertTrue(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)));
	}

	/** Sends the broadcast as the system would; true when it started the refresh service. */
	private static boolean broadcast(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent);
		// Idling delivers the broadcast to the receivers, which run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		boolean refresh = false;
		// getNextStartedService removes each start from the queue, so the loop drains every start
		// recorded so far; one start of RefreshService among them is enough to make the result
		// true.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			refresh |= started.getComponent().getClassName().equals(RefreshService.class.getName());
		}
		return refresh;
	}

	/** Opens the header's screen, taps the preference with the title, and goes back to the headers. */
	private static void tapPreference(YuGiOhWishlistPreferenceActivity settings, String header, String title) {
		shadowOf(settings.getListView()).performItemClick(AppDriver.texts(settings.getListView()).indexOf(header));
		shadowOf(Looper.getMainLooper()).idle();
		// After the idle, the header's screen is taken to be the first fragment in the fragment
		// manager.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		int position = -1;
		// Compares every row's title as a string; if two rows share the title the last one wins,
		// and no match leaves the position at -1.
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()).equals(title)) {
				position = i;
			}
		}
		shadowOf(list).performItemClick(position);
		// Back returns to the header list, so the next call can click another header.
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialogSaying(String message) {
		// Checks all dialogs shown so far and fails the test when no AlertDialog has exactly this
		// message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog saying " + message);
	}
}
