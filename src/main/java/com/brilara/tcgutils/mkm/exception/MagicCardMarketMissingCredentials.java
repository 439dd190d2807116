package com.brilara.tcgutils.mkm.exception;

/**
 * The MKM app or access credentials needed to sign a request are missing.
 */
public class MagicCardMarketMissingCredentials extends Exception {

	public MagicCardMarketMissingCredentials(String message) {
		super(message);
	}
}
