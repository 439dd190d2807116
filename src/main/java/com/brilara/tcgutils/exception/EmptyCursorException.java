package com.brilara.tcgutils.exception;

import java.util.Arrays;

/**
 * Describes a query that returned no rows. It is only logged, never thrown.
 */
public class EmptyCursorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param table         queried table
	 * @param selection     where clause, or null
	 * @param selectionArgs arguments of the where clause, or null
	 */
	public EmptyCursorException(String table, String selection, String[] selectionArgs) {
		super("Empty cursor on " + table + " where " + selection + " " + Arrays.toString(selectionArgs));
	}
}
