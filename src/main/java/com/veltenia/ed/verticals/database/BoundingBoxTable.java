/*
 * Stores one geographic rectangle per search in a SQLite table, keyed by a search id plus a search
 * type string. The database helper calls create on a fresh database and upgrade on a version
 * change. Insert, update and select then all address rows through the same searchId/searchType
 * pair.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BoundingBoxTable {
	public static final String SEARCH_ID = "searchId";
	public static final String SEARCH_TYPE = "searchType";
	public static final String ID = "BoundingBoxId";
	/**
	 * The minimum constants name the north-west corner columns and the maximum constants the
	 * south-east ones, matching the nwLat/nwLon and seLat/seLon parameters of insert and update.
	 */
	public static final String MIN_LATITUDE = "NWLatitude";
	public static final String MIN_LONGITUDE = "NWLongitude";
	public static final String MAX_LATITUDE = "SELatitude";
	public static final String MAX_LONGITUDE = "SELongitude";

	public static final String TABLE_NAME = "BoundingBoxTable";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SEARCH_ID
			+ " INTEGER," + SEARCH_TYPE + " TEXT," + MIN_LATITUDE + " REAL,"
			+ MIN_LONGITUDE + " REAL," + MAX_LATITUDE + " REAL,"
			+ MAX_LONGITUDE + " REAL" + " );";

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	/**
	 * Both version numbers are ignored: the table is dropped and rebuilt, so every stored
	 * rectangle is lost on any upgrade.
	 */
	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	static void insert(SQLiteDatabase db, long searchId, String searchType,
			double nwLat, double nwLon, double seLat, double seLon) {
		ContentValues values = new ContentValues();
		values.put(SEARCH_ID, searchId);
		values.put(SEARCH_TYPE, searchType);
		values.put(MIN_LATITUDE, nwLat);
		values.put(MIN_LONGITUDE, nwLon);
		values.put(MAX_LATITUDE, seLat);
		values.put(MAX_LONGITUDE, seLon);
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Changes only the four coordinates of rows matching both searchId and searchType. If no such
	 * row exists nothing is written, so insert must have run first for that pair.
	 */
	static void update(SQLiteDatabase db, long searchId, String searchType,
			double nwLat, double nwLon, double seLat, double seLon) {
		ContentValues values = new ContentValues();
		values.put(MIN_LATITUDE, nwLat);
		values.put(MIN_LONGITUDE, nwLon);
		values.put(MAX_LATITUDE, seLat);
		values.put(MAX_LONGITUDE, seLon);
		db.update(TABLE_NAME, values, SEARCH_ID + "=? AND " + SEARCH_TYPE
				+ "=?",
				new String[] { String.valueOf(searchId), searchType });
	}

	/**
	 * Returns every column of all matching rows, and the caller must close the cursor.
	 */
	static Cursor select(SQLiteDatabase db, long searchId, String searchType) {
		return db.query(TABLE_NAME, null, SEARCH_ID + "=? AND " + SEARCH_TYPE
				+ "=?",
				new String[] { String.valueOf(searchId), searchType }, null,
				null, null);
	}
}
