/*
 * Stores refinement options: English and native labels, an icon URL, a checked flag and a group
 * id. Unlike the group table, _id is supplied by the caller on insert. The checked flag is kept as
 * 1 or 0 so that updateIsCheckedStatus and the filtered getRefineOptions can match it. Options are
 * read per group, per group and checked state, or by id, and deleteAllRefineOption empties the
 * table.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RefineOptionTable {

	public static final String ID = "_id";
	public static final String TABLE_NAME = "RefineOptionTable";

	/* Columns in refinement option table. */
	public static final String ENGLISH_TEXT = "english_text";
	public static final String NATIVE_TEXT = "native_text";
	public static final String ICON_URL = "icon_url";
	public static final String IS_CHECKED = "is_checked";
	public static final String GROUP_ID = "group_id";

	/**
	 * _id is a plain INTEGER here, not a primary key, so repeated ids are accepted and the
	 * id-based update and query act on every row that shares one.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" 
			+ ID + " INTEGER, "
			+ ENGLISH_TEXT + " TEXT, " 
			+ NATIVE_TEXT + " TEXT, " 
			+ ICON_URL + " TEXT, "
			+ IS_CHECKED + " BOOLEAN, "
			+ GROUP_ID + " INTEGER);";

	static void create(Context context, SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, database);
	}

	static long insert(SQLiteDatabase db, long refinementGroupId, long id, String englishText,
			String nativeText, String iconUrl, boolean isChecked) {

		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(ENGLISH_TEXT, englishText);
		values.put(NATIVE_TEXT, nativeText);
		values.put(ICON_URL, iconUrl);
		values.put(GROUP_ID, refinementGroupId);
		// The boolean is written as 1 or 0, the form the queries below bind as "1" or "0".
		values.put(IS_CHECKED, isChecked?1:0);
		return db.insert(TABLE_NAME, null, values);
	}

	static int deleteAllRefineOption(SQLiteDatabase db) {
		return db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Changes only the checked flag, on every row carrying this id.
	 */
	static void updateIsCheckedStatus(SQLiteDatabase db, long id, boolean status) {
		ContentValues values = new ContentValues();
		values.put(IS_CHECKED, status?1:0);
		db.update(TABLE_NAME, values, ID + "=?", new String[]{ String.valueOf(id) });
	}

	static Cursor getRefineOptions(SQLiteDatabase db, long groupId){
		return db.query(TABLE_NAME, null, GROUP_ID + "=?", new String[]{String.valueOf(groupId)}, null, null, null);
	}

	static Cursor getRefineOptionById(SQLiteDatabase db, long id) {
		return db.query(TABLE_NAME, null, ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
	}

	static Cursor getRefineOptions(SQLiteDatabase db, long refinementGroupId,
			boolean isChecked) {
		return db.query(TABLE_NAME, null, GROUP_ID + "=? AND " + IS_CHECKED + "=?" , new String[]{String.valueOf(refinementGroupId), String.valueOf(isChecked?1:0)}, null, null, null);
	}
}
