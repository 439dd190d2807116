package com.brilara.tcgutils.activities;

import androidx.fragment.app.FragmentActivity;

import com.brilara.tcgutils.model.utils.TCGActivityUtils;

/**
 * Base of the import, export and about screens (a FragmentActivity, for the androidx dialog
 * fragments some show); hands its lifecycle to the shared helpers like the other screens.
 */
public abstract class TCGFragmentActivity extends FragmentActivity {

	@Override
	protected void onStart() {
		TCGActivityUtils.onStartActivity(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		TCGActivityUtils.onStopActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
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
}
