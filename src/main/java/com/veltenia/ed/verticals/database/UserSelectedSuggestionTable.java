/*
 * Stores a user's chosen "what" and "where" suggestion lists as two text columns, each list turned
 * into one string by UserSelectedSuggestion. insert writes both strings and returns the new row
 * id, or -1 if SQLite rejects the row. select reads a row by id back into a new
 * UserSelectedSuggestion by parsing those strings. Upgrade drops and recreates the table, so saved
 * rows are lost.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.util.UserSelectedSuggestion;

public class UserSelectedSuggestionTable {
    static final String TABLE_NAME = "UserSelectedSuggestionTable";
    public final static String ID = "_id";
    public final static String WHAT = "Whats";
    public final static String WHERE = "Wheres";

    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME +
                    " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    WHAT + " TEXT, " +
                    WHERE + " TEXT " +
                    " );";

    private UserSelectedSuggestionTable() {
        // empty constructor
    }

    static void create(Context context, SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    static void upgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, database);
    }

    static long insert(Context context, SQLiteDatabase database, UserSelectedSuggestion userSelectedSuggestion) {
        ContentValues cv = new ContentValues();
        cv.put(WHAT, userSelectedSuggestion.getWhatSuggestionListAsString());
        cv.put(WHERE, userSelectedSuggestion.getWhereSuggestionListAsString());
        return database.insert(TABLE_NAME, null, cv);
    }

    /**
     * Returns null when no row has the given id; a found row always yields a non-null object.
     */
    static UserSelectedSuggestion select(Context context, SQLiteDatabase database, long userSelectedSuggestionId) {
        UserSelectedSuggestion userSelectedSuggestion = null;
        Cursor cursor = database.query(TABLE_NAME, null, ID + " = ?",
                new String[] { String.valueOf(userSelectedSuggestionId) }, null, null, null);

        if (cursor.moveToFirst()) {
            userSelectedSuggestion = new UserSelectedSuggestion();
            String whatSuggestion = cursor.getString(cursor.getColumnIndex(WHAT));
            // Null or empty column values are skipped, so parsing only runs on real text and that
            // list is not set by this method.
            if (StringUtil.isNotEmptyString(whatSuggestion)){
                userSelectedSuggestion.setWhatSuggestionListFromString(whatSuggestion);
            }
            String whereSuggestion = cursor.getString(cursor.getColumnIndex(WHERE));
            if (StringUtil.isNotEmptyString(whereSuggestion)){
                userSelectedSuggestion.setWhereSuggestionListFromString(whereSuggestion);
            }
        }
        cursor.close();
        return userSelectedSuggestion;
    }
}
