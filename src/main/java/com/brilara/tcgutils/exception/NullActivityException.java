package com.brilara.tcgutils.exception;

/**
 * Thrown when a dialog or fragment action needs an Activity that is no longer attached.
 */
public class NullActivityException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param tag        class name of the caller
	 * @param methodName method that found no Activity
	 */
	public NullActivityException(String tag, String methodName) {
		super("Null activity in " + tag + "." + methodName);
	}
}
