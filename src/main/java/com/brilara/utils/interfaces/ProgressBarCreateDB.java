package com.brilara.utils.interfaces;

/**
 * Host told when the database creation or upgrade it waits for has ended.
 */
public interface ProgressBarCreateDB {

	/**
	 * Called once the database load has ended, whether or not it succeeded.
	 */
	void onCreateDBFinished();
}
