package com.brilara.yugiohwishlist.lib;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemCountComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemAttributeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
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

	/**
	 * Makes the next start a new start of the app, as a new process would: the background work of the last test
	 * has ended and the app's singletons (data source, sorts, file provider) begin again, since Robolectric keeps
	 * static fields from one test to the next.
	 */
	public static void newProcess() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 120000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		WishlistCardsDataSource last = ReflectionHelpers.getStaticField(WishlistCardsDataSource.class, "dataSource");
		if (last != null) {
			last.close();
		}
		ReflectionHelpers.setStaticField(WishlistCardsDataSource.class, "dataSource", null);
		for (Class<?> sort : Arrays.asList(WishlistItemCardNameComparator.class, WishlistItemCountComparator.class,
				WishlistItemInsertTimeComparator.class, WishlistItemNotesComparator.class, WishlistItemRarityComparator.class,
				WishlistItemAttributeComparator.class, WishlistItemCardTypeComparator.class,
				WishlistItemExpansionSetComparator.class, WishlistItemPriceComparator.class)) {
			ReflectionHelpers.setStaticField(sort, "instance", null);
		}
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** Starts the stand-in and MainActivity as a new start, and waits until the card database is loaded and the list is shown. */
	public static MainActivity startMain() throws Exception {
		newProcess();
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
