/*
 * Keeps a log of actions with location, locale, session and time, one row per event, keyed by an
 * autoincrement _id. insert returns the new row id, or -1 on failure, and that id serves as the
 * LogId for rows in LogParamTable. Rows are read back all at once or by id, and delete clears the
 * linked parameters before removing the log row itself.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogTable {
	
	static final String TABLE_NAME = "LogTable";
	public static final String ID = "_id";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String LOCALE = "Locale";
	public static final String SESSION_ID = "sessionId";
	public static final String ACTION_ID = "ActionId";
	public static final String TIME = "Time";
	
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ LATITUDE + " REAL, "
			+ LONGITUDE + " REAL, "
			+ LOCALE + " TEXT, "
			+ SESSION_ID + " TEXT, "
			+ ACTION_ID + " INTEGER, "
			+ TIME + " INTEGER "+ ");";
	
	private LogTable(){
		
	}
	
	static void create(Context context, SQLiteDatabase database){		
		database.execSQL(TABLE_CREATE);
	}
	
	static void upgrade(Context context, SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Drops and recreates only this table, ignoring the version numbers, so all logged rows
		// are lost.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, database);
	}

	static long insert(Context context, SQLiteDatabase database, String latitude, 
			String longtitude, String locale, String session,
			int actionId, long time){
		
		final ContentValues cv = new ContentValues();
		// Latitude and longitude arrive as strings; the REAL column affinity makes SQLite store
		// numeric text such as "41.38" as a number and keep any other text as given.
		cv.put(LATITUDE, latitude);
		cv.put(LONGITUDE, longtitude);
		cv.put(LOCALE, locale);
		cv.put(SESSION_ID, session);
		cv.put(ACTION_ID, actionId);
		cv.put(TIME, time);
		
		return database.insert(TABLE_NAME, null, cv);
	}
	
	static Cursor select(Context context, SQLiteDatabase database){
		return database.query(TABLE_NAME, null, null, null, null, null, null);
	}
	
	static Cursor select(Context context, SQLiteDatabase database, long id){
		return database.query(TABLE_NAME, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
	}
	
	static void delete(Context context, SQLiteDatabase database, long id){
		// Parameters whose LogId equals this id go first, then the log row.
		LogParamTable.delete(context, database, id);
		database.delete(TABLE_NAME, ID + " = ?", new String[]{String.valueOf(id)});
	}
	
}
