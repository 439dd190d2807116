/*
 * Tests two parts of VersionUtils: the rate prompt driven by a visit counter in the preferences,
 * and the free-mode check by package name. The prompt test counts visits in batches and reads the
 * latest dialog from ShadowAlertDialog, resetting it after each answer, so a later null means no
 * new prompt appeared. The free-mode test swaps the application's static context by reflection and
 * puts it back in finally, because later tests read the same static.
 */
package com.brilara.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The visit count and the rate prompt's rule, and the free-mode check.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {

	/** Every tenth visit asks, only online; Later asks again ten visits on, Never ends it. */
	@Test
	public void ratePromptEveryTenthVisitOnlineUntilAnswered() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Visits 1 to 9: no prompt yet.
		visits(activity, 9);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Going offline makes visit 10 pass without a prompt.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		visits(activity, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Back online, visits 11 to 20: the prompt shows on visit 20.
		visits(activity, 10);
		// The negative button acts as Later: the prompt comes back on visit 30.
		answer(activity, DialogInterface.BUTTON_NEGATIVE);
		visits(activity, 10);
		// The neutral button acts as Never: visits 31 to 50 bring no prompt.
		answer(activity, DialogInterface.BUTTON_NEUTRAL);
		visits(activity, 20);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 9 + 1 + 10 + 10 + 20 = 50: every visit is counted, prompt or not.
		assertEquals(50, PreferenceUtils.getPreferenceLong(activity, "COUNT_APP_VISITS", 0));
	}

	/** The built app is the free one; only the package of app_package_pro is paid, and the app's check agrees. */
	@Test
	public void freeModeIsThePackageCheck() throws Exception {
		Context app = YuGiOhWishlist.getAppContext();
		assertTrue(VersionUtils.isFreeMode(app));
		assertTrue(YuGiOhWishlist.isFreeMode());
		// The wrapper changes only the package name, so the check sees the paid package while
		// every other call reaches the real context.
		Context pro = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return getString(R.string.app_package_pro);
			}
		};
		assertFalse(VersionUtils.isFreeMode(pro));
		// The field is private and static, so reflection is the only way to swap it; set(null, …)
		// writes the static.
		Field context = YuGiOhWishlist.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, pro);
		try {
			assertFalse(YuGiOhWishlist.isFreeMode());
		} finally {
			// Restored even when the assertion fails, so later tests keep the real context.
			context.set(null, app);
		}
	}

	private static void visits(Activity activity, int count) {
		for (int i = 0; i < count; i++) {
			VersionUtils.trackVisit(activity);
		}
	}

	/** The prompt shows the feedback message; the button is pressed and the prompt forgotten. */
	private static void answer(Activity activity, int button) {
		// A missing prompt makes this step fail, so each answer also proves a prompt was shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.leaveFeedbackMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs the work the click posted to the main looper before the test moves on.
		shadowOf(Looper.getMainLooper()).idle();
		// Forgets the dialog so the next getLatestAlertDialog sees only a new prompt.
		ShadowAlertDialog.reset();
	}
}
