/*
 * An activity that shows one detail fragment and hands its lifecycle, menu, options-item, refresh
 * and back-press handling to the shared helpers in TCGActivityUtils and ActivityUtils. Those
 * helpers reach back into the activity through the TCGDetailActivity methods: they store and read
 * the refresh menu item, swap the ActivityState, and can call the base options-menu code.
 * startFragment adds the fragment under the tag "DetailFragment", and getDetailFragmentImpl finds
 * it again by that same tag.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

public class DetailFragmentActivity
		extends Activity
		implements TCGDetailActivity {

	/**
	 * The refresh button
	 */
	private MenuItem refreshButton;
	/**
	 * Starts as a fresh state object; the helpers can replace it through setActivityState.
	 */
	private ActivityState activityState = new ActivityState();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.detailOnCreate(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}

	@Override
	public void onBackPressed() {
		// If the helper throws, the error is logged and super.onBackPressed still runs in the
		// finally block, so the back press is never lost.
		try {
			TCGActivityUtils.detailOnBackPressed(this);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error pressing back", e);
		} finally {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActivityUtils.detailOnOptionsItemSelected(this, item);
	}

	@Override
	public void onCreateDBFinished() {
		TCGActivityUtils.detailOnCreateDBFinished(this);
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		ActivityUtils.setRefreshEnabled(this, enabled);
	}

	@Override
	protected void onStart() {
		// Here and in onStop and onDestroy the helper runs before super, but in onPause and
		// onResume it runs after super.
		TCGActivityUtils.onStartActivity(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		TCGActivityUtils.onStopActivity(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}

	@Override
	public TCGDetailFragment getDetailFragmentImpl() {
		// Fragment transactions commit asynchronously, so this can return null before the
		// transaction from startFragment has run or if no fragment was ever added.
		return (WishlistFragmentDetail) getFragmentManager().
				findFragmentByTag("DetailFragment");
	}

	@Override
	public MenuItem getMenuItem() {
		return refreshButton;
	}

	@Override
	public void setRefreshMenuItem(MenuItem menuItem) {
		refreshButton = menuItem;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return refreshButton;
	}

	@Override
	public void startFragment(Bundle arguments) {
		WishlistFragmentDetail fragment = new WishlistFragmentDetail();
		fragment.setArguments(arguments);
		// The tag must match the one used in getDetailFragmentImpl, or the lookup finds nothing.
		getFragmentManager()
				.beginTransaction()
				.add(R.id.item_detail_container, fragment, "DetailFragment")
				.commit();
	}

	@Override
	public boolean superOnCreateOptionsMenu(Menu menu) {
		// Gives the helpers a way to reach Activity's own options-menu code, because this class
		// overrides onCreateOptionsMenu.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public ActivityState getActivityState() {
		return activityState;
	}

	@Override
	public void setActivityState(ActivityState activityState) {
		this.activityState = activityState;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
