/*
 * Keeps a SQLite table that pairs a result id with a language id, one row per pair, through static
 * helpers to create, rebuild, insert, delete, look up and count rows. Upgrade drops the table and
 * recreates it empty, so stored pairs are lost on any version change. Lookups by pair go through
 * select, and getId and count each close the cursor they open before returning.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TranslationTable {
    final static String TABLE_NAME = "TranslationTable";
    final static String ID = "_id";
    final static String RESULT_ID = "ResultId";
    final static String LANGUAGE_ID = "LanguageId";

    /**
     * The UNIQUE constraint allows one row per (result, language) pair, so inserting an existing
     * pair fails and SQLiteDatabase.insert returns -1 instead of a new row id.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RESULT_ID + " INTEGER, "
            + LANGUAGE_ID + " INTEGER, "
            + "UNIQUE(" + RESULT_ID + "," + LANGUAGE_ID + "))";

    private static final String JOIN_TABLE = String.format(
            "%s JOIN %s ON %s.%s=%s.%s",
            "FormattedText", "LanguageTable",
            TABLE_NAME, LANGUAGE_ID,
            "LanguageTable", "_id");

    private TranslationTable() {
        // empty constructor
    }

    static void create(Context context, SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    static void upgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, database);
    }

    static long insert(SQLiteDatabase database, long resultId, long languageId) {
        ContentValues cv = new ContentValues();
        cv.put(RESULT_ID, resultId);
        cv.put(LANGUAGE_ID, languageId);
        return database.insert(TABLE_NAME, null, cv);
    }

    static void delete(SQLiteDatabase database, long resultId, long languageId) {
        database.delete(TABLE_NAME, RESULT_ID + "=? AND " + LANGUAGE_ID + "=?",
                new String[] { String.valueOf(resultId), String.valueOf(languageId) });
    }

    static Cursor select(SQLiteDatabase database, long resultId, long languageId) {
        return database.query(TABLE_NAME, null, RESULT_ID + "=? AND " + LANGUAGE_ID + "=?",
                new String[] { String.valueOf(resultId), String.valueOf(languageId) }, null, null, null);
    }

    /**
     * Returns the _id of the row for the pair, or -1 when none matches; the UNIQUE constraint
     * means at most one row can match.
     */
    static long getId(SQLiteDatabase database, long resultId, long languageId) {
        long id = -1;
        Cursor cursor = select(database, resultId, languageId);
        if (cursor.moveToFirst())
            id = cursor.getLong(cursor.getColumnIndex(ID));
        cursor.close();
        return id;
    }

    /**
     * Rows stored with language id -1 are left out, so they never add to the count for a result.
     */
    private static final String sqlCount = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
            + RESULT_ID + " = ? AND " + LANGUAGE_ID + " <> -1";

    /**
     * Returns the COUNT(*) value for the result, falling back to 0 if the query gives no row.
     */
    static long count(SQLiteDatabase database, long resultId) {
        long nr = 0;
        Cursor c = database.rawQuery(sqlCount, new String[] { String.valueOf(resultId) });
        if (c.moveToFirst()) {
            nr = c.getLong(0);
        }
        c.close();
        return nr;
    }
}
