package com.brilara.tcgutils.exception;

/**
 * Checked error of the wishlist library: a failed conversion, a bad cursor row, a database
 * creation started twice. The message is shown to the user as it is given.
 */
public class TCGWishlistException extends Exception {

	private static final long serialVersionUID = 1L;

	public TCGWishlistException(String message) {
		super(message);
	}

	public TCGWishlistException(String message, Throwable cause) {
		super(message, cause);
	}

	public TCGWishlistException(Throwable cause) {
		super(cause);
	}
}
