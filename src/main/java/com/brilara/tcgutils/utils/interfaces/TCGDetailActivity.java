package com.brilara.tcgutils.utils.interfaces;

import android.os.Bundle;

/**
 * The activity that shows a single detail fragment (one-pane layouts).
 */
public interface TCGDetailActivity extends TCGMasterDetailActivity {

	/**
	 * @return the shown detail fragment, or null
	 */
	TCGDetailFragment getDetailFragmentImpl();

	/**
	 * Adds the detail fragment with the given arguments.
	 */
	void startFragment(Bundle arguments);
}
