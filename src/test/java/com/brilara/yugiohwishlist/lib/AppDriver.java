package com.brilara.yugiohwishlist.lib;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: starts the web stand-in and MainActivity, waits for the
 * background work, reads the texts on the screen.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in and MainActivity, and waits until the card database is loaded and the list is shown. */
	public static MainActivity startMain() throws Exception {
		StandIn.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitFor(() -> activity.getMasterFragmentImpl() != null && activity.getMasterFragmentImpl().getWishlistItemArrayAdapter() != null);
		return activity;
	}

	/** Runs the main looper and lets background tasks work until the condition holds (30 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
