package com.brilara.tcgutils.mkm.exception;

/**
 * A request to the MKM API failed; the cause holds the connection or HTTP error.
 */
public class InvalidURLExcepton extends Exception {

	public InvalidURLExcepton(String message, Throwable cause) {
		super(message, cause);
	}
}
