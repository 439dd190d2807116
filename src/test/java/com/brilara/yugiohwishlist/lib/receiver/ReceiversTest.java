/*
 * Drives BatteryReceiver and ConnectionReceiver straight through onReceive with the Robolectric
 * application, then reads which service each broadcast started. Each test first sends a
 * power-disconnected broadcast so the battery singleton starts out unplugged. After that, the
 * order of the broadcasts matters, because each one changes the battery state that the next one
 * reads.
 */
package com.brilara.yugiohwishlist.lib.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.yugiohwishlist.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the receivers: the setting that turns them off, and the battery state that holds the refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The state that battery broadcasts record and that the refresh checks; the tests read it
	 * after a broadcast to tell whether the receiver recorded anything.
	 */
	private final BatteryStatusSingleton battery = BatteryStatusSingleton.getInstance();

	/** Turned off in the settings, the receivers neither record the power nor refresh. */
	@Test
	public void disabledReceiversDoNothing() {
		// Sent before the setting is turned off, so it records an unplugged battery; the
		// isBatteryPlugged assertion below then shows that the connected broadcast was ignored.
		receive(new BatteryReceiver(), Intent.ACTION_POWER_DISCONNECTED);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_preference_receiver_enabled), false).commit();
		assertFalse(receive(new BatteryReceiver(), Intent.ACTION_POWER_CONNECTED));
		assertFalse(battery.isBatteryPlugged());
		assertFalse(receive(new ConnectionReceiver(), ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A low battery holds the refresh unless plugged in; unplugging does not refresh; offline nothing refreshes. */
	@Test
	public void batteryStateHoldsTheRefresh() {
		receive(new BatteryReceiver(), Intent.ACTION_POWER_DISCONNECTED);
		// Unplugged and low, the battery counts as unavailable, so neither this broadcast nor a
		// connection change may start the refresh.
		assertFalse(receive(new BatteryReceiver(), Intent.ACTION_BATTERY_LOW));
		assertFalse(battery.isBatteryAvailable());
		assertFalse(receive(new ConnectionReceiver(), ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(receive(new BatteryReceiver(), Intent.ACTION_POWER_CONNECTED));
		assertTrue(battery.isBatteryAvailable());
		// When plugged in, a low battery keeps it available and the refresh still starts; the
		// disconnect that follows starts none, and battery okay restores availability without
		// refreshing.
		assertTrue(receive(new BatteryReceiver(), Intent.ACTION_BATTERY_LOW));
		assertFalse(receive(new BatteryReceiver(), Intent.ACTION_POWER_DISCONNECTED));
		assertFalse(receive(new BatteryReceiver(), Intent.ACTION_BATTERY_OKAY));
		assertTrue(battery.isBatteryAvailable());
		assertTrue(receive(new ConnectionReceiver(), ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a connection change starts nothing, and plugging in does not
		// refresh either, though the plugged state is still recorded.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(receive(new ConnectionReceiver(), ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(receive(new BatteryReceiver(), Intent.ACTION_POWER_CONNECTED));
		assertTrue(battery.isBatteryPlugged());
	}

	/** Hands the broadcast to the receiver; true when it started the refresh. */
	private boolean receive(android.content.BroadcastReceiver receiver, String action) {
		// Every intent carries EXTRA_NO_CONNECTIVITY false, the battery broadcasts included.
		receiver.onReceive(app, new Intent(action).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		Intent started = shadowOf(app).getNextStartedService();
		// Takes the one started service and checks that none followed it, so a receiver that
		// starts a second service fails the test and nothing carries over into the next receive
		// call.
		assertEquals(null, shadowOf(app).getNextStartedService());
		return started != null && started.getComponent().getClassName().endsWith(".RefreshService");
	}
}
