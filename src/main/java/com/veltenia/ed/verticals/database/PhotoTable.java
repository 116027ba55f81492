/*
 * Holds photo URLs and their image format for results, with several rows per result id. insert and
 * update copy the url and format from a PhotoURL. select returns the photos of one result and
 * delete removes all of them, both matching on ResultId rather than on the row's own _id.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltenia.ed.domain.PhotoURL;

public abstract class PhotoTable {
	
	static final String TABLE_NAME = "PhotoTable";
	public static final String ID = "_id";
	public static final String RESULT_ID = "ResultId";	
	public static final String URL = "URL";		
	public static final String FORMAT = "Format";

	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ RESULT_ID + " INTEGER, "
			+ URL + " TEXT, "
			+ FORMAT + " TEXT "+ ");";
	
	
	private PhotoTable(){
		
	}
	
	static void create(Context context, SQLiteDatabase database){		
		database.execSQL(TABLE_CREATE);
	}
	
	static void upgrade(Context context, SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, database);
	}

	
	/**
	 * photoURL must not be null, since its getters are called directly.
	 */
	static long insert(Context context, SQLiteDatabase database, long resultId, PhotoURL photoURL){
		final ContentValues cv = new ContentValues();
		cv.put(RESULT_ID, resultId);
		cv.put(URL, photoURL.getUrl());
		cv.put(FORMAT, photoURL.getImageFormat());
		return database.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * Rewrites all three data columns of the row with this _id, including ResultId, so the row can
	 * also be moved to another result.
	 */
	static void update(Context context, SQLiteDatabase database, long id, long resultId, PhotoURL photoURL){
		final ContentValues cv = new ContentValues();
		cv.put(RESULT_ID, resultId);
		cv.put(URL, photoURL.getUrl());
		cv.put(FORMAT, photoURL.getImageFormat());
		database.update(TABLE_NAME, cv, ID + " = ?", new String[]{String.valueOf(id)});
	}
	
	static Cursor select(Context context, SQLiteDatabase database, long resultId){
		// The trailing "5" is the LIMIT, so at most five photos come back; with no ordering given,
		// SQLite decides which five.
		return database.query(TABLE_NAME, null, RESULT_ID + " = ?", new String[]{String.valueOf(resultId)}, null, null, null, "5");
	}
	
	static void delete(Context context, SQLiteDatabase database, long resultId){
		database.delete(TABLE_NAME, RESULT_ID + " = ?", new String[]{String.valueOf(resultId)});
	}
	
}
