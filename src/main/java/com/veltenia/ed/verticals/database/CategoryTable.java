/*
 * Holds key/text category rows in a SQLite table and reads them back either by key or, through a
 * join with ListingCategoryTable, by listing id. All members are static, and the private
 * constructor prevents instances.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltenia.ed.domain.Category;

public abstract class CategoryTable {
	private CategoryTable() {
	}

	public static final String KEY = "Key";
	public static final String TEXT = "Value";
	public static final String ID = "_id";
	public static final String TYPE = "CatType";

	public static final String TABLE_NAME = "CategoryTable";

	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE
			+ " TEXT, " + KEY + " TEXT, " + TEXT + " TEXT" + " );";

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	/**
	 * The version numbers are not used, and dropping and recreating the table discards all
	 * categories.
	 */
	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	/**
	 * Only the key and text are written, so the CatType column stays NULL. The result is the new
	 * row id, or -1 when SQLite rejects the insert.
	 */
	static long insert(Context context, SQLiteDatabase db, Category category) {
		ContentValues v = new ContentValues();

		v.put(KEY, category.getKey());
		v.put(TEXT, category.getText());

		return db.insert(TABLE_NAME, null, v);
	}

	static Cursor select(Context context, SQLiteDatabase db, String key) {
		return db.query(TABLE_NAME, null, KEY + "=?", new String[] { key },
				null, null, null);
	}

	/**
	 * CategoryId and ForeignListingId are not columns of CategoryTable, so they resolve in
	 * ListingCategoryTable. For example, resultId 7 yields every category row linked to listing 7,
	 * with the columns of both tables.
	 */
	static Cursor select(Context context, SQLiteDatabase db, long resultId) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("ListingCategoryTable INNER JOIN CategoryTable ON CategoryId = _id");

		return queryBuilder.query(db, null, "ForeignListingId = ?",
				new String[] { String.valueOf(resultId) }, null, null, null, null);
	}

	static void delete(Context context, SQLiteDatabase db, long id) {
		db.delete(TABLE_NAME, ID + "='" + id + "'", null);
	}

}
