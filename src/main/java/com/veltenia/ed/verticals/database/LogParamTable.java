/*
 * Stores string parameters attached to log entries, one row per parameter, linked by LogId to a
 * row of LogTable. Callers in the same package create the table, insert parameters one at a time,
 * read them back as a cursor for a given log id, and delete them all for that log id.
 * LogTable.delete runs that deletion before it removes its own row.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogParamTable {
	
	static final String TABLE_NAME = "LogParam";
	public static final String ID = "_id";
	public static final String LOG_ID = "LogId";
	public static final String PARAM = "Param";
	
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ LOG_ID + " INTEGER, "
			+ PARAM + " TEXT "+ ");";
	
	
	private LogParamTable(){
		
	}
	
	static void create(Context context, SQLiteDatabase database){		
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Drops and recreates the table, so every stored parameter is lost; the version numbers are
	 * not looked at.
	 */
	static void upgrade(Context context, SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, database);
	}

	
	static long insert(Context context, SQLiteDatabase database, long logId, String param){
		final ContentValues cv = new ContentValues();
		cv.put(LOG_ID, logId);
		cv.put(PARAM, param);
		return database.insert(TABLE_NAME, null, cv);
	}
	
	static Cursor select(Context context, SQLiteDatabase database, long logId){
		return database.query(TABLE_NAME, null, LOG_ID + " = ?", new String[]{String.valueOf(logId)}, null, null, null);
	}
	
	static void delete(Context context, SQLiteDatabase database, long logId){
		database.delete(TABLE_NAME, LOG_ID + " = ?", new String[]{String.valueOf(logId)});
	}
	
}
