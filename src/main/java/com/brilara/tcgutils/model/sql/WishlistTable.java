package com.brilara.tcgutils.model.sql;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilara.yugiohwishlist.lib.R;

/**
 * Schema of the WISHLIST_ROWS table: one row per named wishlist. Row 1 is the default list,
 * created with the table.
 */
public final class WishlistTable {

	public static final String TABLE_WISHLIST_ROWS = "WISHLIST_ROWS";
	public static final String _ID = "_id";
	public static final String NAME = "NAME";

	public static final String[] ALL_COLUMNS_TABLE = {_ID, NAME};

	public static final String TABLE_CREATE = "create table " + TABLE_WISHLIST_ROWS + " ("
			+ _ID + " integer primary key autoincrement, "
			+ NAME + " TEXT not null);";

	private WishlistTable() {
	}

	/**
	 * Insert of the default list as row 1, named by R.string.shareListTitle in the app's language.
	 */
	public static String getTableFirstInsert(Context context) {
		return "insert into " + TABLE_WISHLIST_ROWS + " (" + _ID + ", " + NAME + ") values (1, "
				+ DatabaseUtils.sqlEscapeString(context.getString(R.string.shareListTitle)) + ");";
	}
}
