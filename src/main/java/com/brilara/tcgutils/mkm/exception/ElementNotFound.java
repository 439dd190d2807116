package com.brilara.tcgutils.mkm.exception;

/**
 * The MKM API has no element (product, metaproduct, want) for what was asked.
 */
public class ElementNotFound extends Exception {

	public ElementNotFound(String message) {
		super(message);
	}
}
