/*
 * Keeps one video URL per result id in a SQLite table, with static helpers to create, rebuild,
 * insert, update, delete, select and count rows. insert first looks the result up and only adds a
 * row when none exists, so repeated calls for the same result return the existing row id and leave
 * its URL as it was; changing a URL needs update with that row id. Upgrade drops and recreates the
 * table empty.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class VideoTable {
    final static String TABLE_NAME = "VideoTable";
    final static String ID = "_id";
    final static String RESULT_ID = "ResultId";
    final static String URL = "VideoUrl";

    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RESULT_ID + " INTEGER, "
            + URL + " TEXT );";

    private VideoTable() {
        // empty constructor
    }

    static void create(Context context, SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    static void upgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, database);
    }

    static long insert(SQLiteDatabase database, long resultId, String url) {
        ContentValues cv = new ContentValues();
        long id;
        Cursor cursor = select(database, resultId);
        // No row for this result yet, so a new one is added; otherwise the existing _id is
        // returned and the url argument is ignored.
        if (!cursor.moveToFirst()) {
            cv.put(RESULT_ID, resultId);
            cv.put(URL, url);
            id = database.insert(TABLE_NAME, null, cv);
        } else {
            id = cursor.getLong(cursor.getColumnIndex(ID));
        }
        cursor.close();
        return id;
    }

    static void update(SQLiteDatabase database, long id, long resultId, String url) {
        ContentValues cv = new ContentValues();
        cv.put(RESULT_ID, resultId);
        cv.put(URL, url);
        database.update(TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Removes every row for the result, not just one.
     */
    static void delete(SQLiteDatabase database, long resultId) {
        database.delete(TABLE_NAME, RESULT_ID + "=?", new String[] { String.valueOf(resultId) });
    }

    static Cursor select(SQLiteDatabase database, long resultId) {
        return database.query(TABLE_NAME, null, RESULT_ID + "=?", new String[] { String.valueOf(resultId) }, null,
                null, null);
    }

    static long count(SQLiteDatabase database, long resultId) {
        // The result id is a long appended as a number, so the statement needs no bind arguments
        // and simpleQueryForLong reads the single COUNT value.
        String sqlCount = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + RESULT_ID + "=" + resultId;
        SQLiteStatement st = database.compileStatement(sqlCount);
        long count = st.simpleQueryForLong();
        st.close();
        return count;
    }
}
