package com.brilara.tcgutils.model;

import android.database.Cursor;

import com.brilara.tcgutils.model.sql.WishlistTable;

/**
 * A named wishlist, a row of the WISHLIST_ROWS table. A new row has id 0: it is in no database
 * yet.
 */
public class WishlistRow {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets _id or NAME from the cursor's current row; other columns are ignored.
	 */
	public void setValueFromCursor(Cursor cursor, String columnName) {
		if (WishlistTable._ID.equals(columnName)) {
			id = cursor.getLong(cursor.getColumnIndex(columnName));
		} else if (WishlistTable.NAME.equals(columnName)) {
			name = cursor.getString(cursor.getColumnIndex(columnName));
		}
	}

	/**
	 * The name, as list adapters and spinners show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
