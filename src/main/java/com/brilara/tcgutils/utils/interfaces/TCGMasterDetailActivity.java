package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.tcgutils.model.ActivityState;
import com.brilara.utils.interfaces.ProgressBarCreateDB;

/**
 * An activity of the master/detail screens: it owns the refresh menu item and hears when the
 * card database has been created.
 */
public interface TCGMasterDetailActivity extends ProgressBarCreateDB {

	/**
	 * @return the activity itself
	 */
	Activity getActivity();

	/**
	 * Enables or disables the refresh menu item.
	 */
	void setRefreshEnabled(boolean enabled);

	/**
	 * @return the refresh menu item, null before the menu exists
	 */
	MenuItem getRefreshMenuItem();

	/**
	 * Remembers the refresh menu item of the options menu.
	 */
	void setRefreshMenuItem(MenuItem menuItem);

	/**
	 * @return the menu item whose state shows a running refresh (the refresh item)
	 */
	MenuItem getMenuItem();

	/**
	 * Runs the framework's own onCreateOptionsMenu.
	 */
	boolean superOnCreateOptionsMenu(Menu menu);

	/**
	 * @return the activity's state holder (it keeps nothing yet)
	 */
	ActivityState getActivityState();

	/**
	 * Sets the activity's state holder.
	 */
	void setActivityState(ActivityState activityState);
}
