/*
 * Links results to categories in a two-column table without its own id, where the UNIQUE
 * constraint lets each result and category pair appear only once. insert adds a link and select
 * returns it if present, so callers can use the cursor's row count to test membership.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class ResultCategoryTable {
	
	static final String TABLE_NAME = "ListingCategoryTable";
	public static final String CATEGORY_ID = "CategoryId";
	public static final String RESULT_ID = "ForeignListingId";	
	
	/**
	 * A second insert of the same pair fails on the UNIQUE constraint, and SQLiteDatabase.insert
	 * then returns -1 rather than adding a row.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("		
			+ CATEGORY_ID + " INTEGER, "
			+ RESULT_ID + " INTEGER,"
			+ "UNIQUE(" + CATEGORY_ID + ", " + RESULT_ID + ") " + ");";
	
	private ResultCategoryTable(){
		
	}
	
	static void create(Context context, SQLiteDatabase database){		
		database.execSQL(TABLE_CREATE);
	}
	
	static void upgrade(Context context, SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, database);
	}

	static long insert(Context context, SQLiteDatabase database, long resultId, long categoryId){
		final ContentValues v = new ContentValues();
		v.put(RESULT_ID, resultId);
		v.put(CATEGORY_ID, categoryId);
		return database.insert(TABLE_NAME, null, v);
	}
	
	static Cursor select(Context context, SQLiteDatabase database, long resultId, long categoryId){
		return database.query(TABLE_NAME, null,
				RESULT_ID + " = ? AND " + CATEGORY_ID + " = ?", new String[] {
						String.valueOf(resultId), String.valueOf(categoryId) },
				null, null, null);
	}
}
