/*
 * Keeps text values tied to a result id in one SQLite table, where a result id can own many rows
 * because that column is not unique. create builds the table and upgrade drops it, losing every
 * stored row, before rebuilding it. insert, delete and select each work on the rows that share one
 * result id.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StateDataTable {
    private StateDataTable() {
    }

    /**
     * TABLE FIELDS
     */
    static final String TABLE_NAME = "StateData";

    static final String ID = "_id";
    /**
     * The SQL column name differs from this constant's name, so queries should go through the
     * constant.
     */
    static final String RESULT_ID = "TranslationId";
    static final String VALUE = "Text";

    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RESULT_ID + " INTEGER, "
                    + VALUE + " TEXT "
                    + ");";

    /**
     * Create the StateData table
     *
     * @param context  context
     * @param dbHelper the database
     */
    static void create(Context context, SQLiteDatabase dbHelper) {
        dbHelper.execSQL(TABLE_CREATE);
    }

    /**
     * Upgrade the StateData table
     *
     * @param context    context
     * @param dbHelper   the database
     * @param oldVersion old db version
     * @param newVersion new db version
     */
    static void upgrade(Context context, SQLiteDatabase dbHelper, int oldVersion, int newVersion) {
        dbHelper.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The drop must come first, because the plain CREATE TABLE would fail if the table still
        // existed.
        create(context, dbHelper);
    }

    static long insert(SQLiteDatabase dbHelper, long resultId, String value) {

        ContentValues cv = new ContentValues();
        cv.put(RESULT_ID, resultId);
        cv.put(VALUE, value);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return dbHelper.insert(StateDataTable.TABLE_NAME, null, cv);
    }

    /**
     * Removes every row for this result id; if no row matches, nothing changes.
     */
    static void delete(SQLiteDatabase dbHelper, long resultId) {
        dbHelper.delete(
                StateDataTable.TABLE_NAME,
                StateDataTable.RESULT_ID + " = ?",
                new String[] {String.valueOf(resultId)}
        );
    }

    static Cursor select(SQLiteDatabase dbHelper, long resultId) {
        // The caller owns the returned cursor and must close it; rows come in no set order because
        // no ordering is given.
        return dbHelper.query(
            StateDataTable.TABLE_NAME,
            null,
            StateDataTable.RESULT_ID + " = ?",
            new String[] { String.valueOf(resultId) },
            null,
            null,
            null
        );
    }
}
