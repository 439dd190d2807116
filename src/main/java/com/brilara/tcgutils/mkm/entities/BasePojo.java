package com.brilara.tcgutils.mkm.entities;

import com.google.gson.Gson;

/**
 * Base of the MKM API entities, which gson fills from the API's JSON output.
 */
public class BasePojo {

	/**
	 * The entity's fields as JSON, for the logs.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
