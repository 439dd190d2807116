/*
 * Implements the master-activity and callback contracts mostly by forwarding lifecycle, menu,
 * result and selection events to ActivityUtils and TCGActivityUtils. The state those contracts
 * expose (refresh menu item, two-pane flag, ActivityState) lives in fields reached through plain
 * getters and setters. Fragments are framework fragments: the master list replaces content_frame,
 * and the detail replaces item_detail_container under the tag "DetailFragment", the same tag
 * getDetailFragmentImpl looks up. Imports start screens for result with request code 33, and
 * results come back through masterOnResult.
 */
package com.brilara.yugiohwishlist.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;
import com.brilara.yugiohwishlist.lib.model.utils.GoogleAnalyticsYuGiOhWishlistUtils;

/**
 * Master screen: the list of the current wishlist in the drawer layout, with the detail pane
 * beside it on large screens. Lifecycle, menu and results go to the shared helpers; the import and
 * export dialogs start their jobs here.
 */
public abstract class MasterFragmentListActivity
		extends Activity
		implements TCGMasterActivity, Callbacks {

	/**
	 * The refresh button
	 */
	private MenuItem refreshButton;
	/**
	 * Starts non-null, so getActivityState never returns null unless setActivityState is given
	 * null.
	 */
	private ActivityState activityState = new ActivityState();
	/**
	 * False until setTwoPane is called; isTwoPane reports only what was last set.
	 */
	private boolean twoPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.masterOnCreateActivity(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActivityUtils.masterOnOptionsItemSelectedAction(this, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is not called, so every result, including the import's request
		// 33, is handled by masterOnResult alone.
		ActivityUtils.masterOnResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onItemSelected(String id, String cardName, String expansionSet) {
		ActivityUtils.masterOnItemSelected(this, id, cardName, expansionSet, -1);
	}

	@Override
	public void onCreateDBFinished() {
		ActivityUtils.masterOnCreateDBFinished(this);
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		ActivityUtils.setRefreshEnabled(this, enabled);
	}

	@Override
	protected void onStart() {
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

	/**
	 * Exports every wishlist in the format of the mode (CSV or YDK) to a zip file of today.
	 */
	public void launchExport(ImportExportMode importExportMode) {
		ActivityUtils.startExport(this, importExportMode.name());
		GoogleAnalyticsYuGiOhWishlistUtils.trackExportEvent(this, importExportMode);
	}

	/**
	 * Opens the import screen of the mode, on the export folder, for result 34 (request 33).
	 */
	public void launchImport(ImportExportMode importExportMode) {
		// The import screens act on a viewed location: the folder of the exports.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(CsvReaderWriter.getExportDir()),
				this, importExportMode.getImportClass());
		// The mode travels as its enum constant name, so renaming a constant changes the string
		// the import screen receives.
		intent.putExtra("IMPORT_EXPORT_MODE", importExportMode.name());
		startActivityForResult(intent, 33);
		GoogleAnalyticsYuGiOhWishlistUtils.trackImportEvent(this, importExportMode);
	}

	@Override
	public void startPreferredListFragment() {
		ActivityUtils.startPreferredListFragment(this);
	}

	@Override
	public void startPreferredListFragment(Bundle args, String listName) {
		// A new fragment each time; replace drops the previous master list from content_frame.
		WishlistFragmentListMaster fragment = new WishlistFragmentListMaster();
		fragment.setArguments(args);
		// commit() only schedules the transaction, so right after this call getMasterFragmentImpl
		// may still return the old fragment or null.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment, WishlistFragmentListMaster.FRAGMENT_TAG)
				.commit();
		// With a null name the title stays as it was, e.g. when only the arguments change.
		if (listName != null) {
			setTitle(listName);
		}
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(findViewById(R.id.left_drawer));
	}

	@Override
	public TCGMasterFragment getMasterFragmentImpl() {
		return WishlistFragmentListMaster.findMasterFragment(this);
	}

	@Override
	public TCGDetailFragment getDetailFragmentImpl() {
		// Null in one-pane mode, where the detail is shown by DetailFragmentActivity.
		return (TCGDetailFragment) getFragmentManager().findFragmentByTag("DetailFragment");
	}

	@Override
	public void startDetailFragment(TCGDetailFragment fragment) {
		// The activity hosts framework fragments, which createDetailFragment gives here.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.item_detail_container, (Fragment) fragment, "DetailFragment")
				.commit();
	}

	@Override
	public void notifyItemChanged() {
		TCGMasterFragment masterFragment = getMasterFragmentImpl();
		// Both checks are needed: before the list fragment is attached, or before its adapter
		// exists, the call does nothing instead of failing.
		if (masterFragment != null && masterFragment.getWishlistItemArrayAdapter() != null) {
			masterFragment.getWishlistItemArrayAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// The list exists only once the fragment has its view.
		TCGMasterFragment masterFragment = getMasterFragmentImpl();
		if (masterFragment != null && masterFragment.getView() != null) {
			FragmentUtils.setActivateOnItemClick(masterFragment.getListView(), activateOnItemClick);
		}
	}

	@Override
	public void addBitmapToMemoryCache(String imgPath, Bitmap bitmap) {
		TCGMasterFragment masterFragment = getMasterFragmentImpl();
		// instanceof is false for a null cache, so a fragment without a cache skips the put, and a
		// cache of another type is left untouched.
		if (masterFragment != null && masterFragment.getMemoryCache() instanceof WishlistFragmentListMaster.BitmapMemoryCache) {
			((WishlistFragmentListMaster.BitmapMemoryCache) masterFragment.getMemoryCache()).put(imgPath, bitmap);
		}
	}

	@Override
	public boolean isTwoPane() {
		return twoPane;
	}

	@Override
	public void setTwoPane(boolean twoPane) {
		this.twoPane = twoPane;
	}

	@Override
	public MenuItem getMenuItem() {
		// Returns the same field as getRefreshMenuItem; both are null until setRefreshMenuItem is
		// called.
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
	public boolean superOnCreateOptionsMenu(Menu menu) {
		// Calls Activity's own onCreateOptionsMenu rather than the override above, so code that
		// holds only the interface can reach the base behaviour.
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
		// Lets helpers typed on the interface obtain the Activity itself, for example to start
		// activities or find views.
		return this;
	}

}
