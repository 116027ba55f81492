package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SuggestionListTable {

    private SuggestionListTable() {
    }

    /**
     * TABLE FIELDS
     */
    static final String TABLE_NAME = "SuggestionListTable";

    public static final String ID = "_id";
    public static final String TYPE = "Type";
    public static final String LOCALE = "Locale";
    public static final String LAST_MODIFIED = "LastModified";
    public static final String VERTICAL_HEADER_ID = "VerticalHeaderId";

    /**
     * No unique constraint exists on type, locale and vertical, so uniqueness depends on insert
     * checking first.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TYPE + " TEXT,"
                    + LOCALE + " TEXT,"
                    + LAST_MODIFIED + " INTEGER, "
                    + VERTICAL_HEADER_ID + " INTEGER "
                    + ");";

    /**
     * Create the table.
     *
     * @param context  context
     * @param dbHelper The database.
     */
    static void create(Context context, SQLiteDatabase dbHelper) {
        dbHelper.execSQL(TABLE_CREATE);
    }

    /**
     * Upgrade the table. Nothing is changed.
     *
     * @param context    context
     * @param dbHelper   The database.
     * @param oldVersion Old version number.
     * @param newVersion New version number.
     */
    static void upgrade(Context context, SQLiteDatabase dbHelper, int oldVersion, int newVersion) {
    }

    /**
     * Add a row to the table.
     *
     * @param context         context
     * @param dbInstance      The database.
     * @param verticalHeaderId ID of the vertical header this suggestion list is going to be related to.
     * @param lastUpdated     When the suggestion list was last updated. Returns the ID of the row in this table if the vertical id and type already exists in this table.
     */
    static long insert(Context context, SQLiteDatabase dbInstance, String type, String locale, int verticalHeaderId, long lastUpdated) {

        // This is an upsert. The lookup passes verticalHeaderId straight to select, so a value of
        // -1 matches any vertical instead of being stored as a new list.
        ContentValues cv = new ContentValues();
        cv.put(SuggestionListTable.TYPE, type);
        cv.put(SuggestionListTable.LOCALE, locale);
        cv.put(SuggestionListTable.LAST_MODIFIED, lastUpdated);
        cv.put(SuggestionListTable.VERTICAL_HEADER_ID, verticalHeaderId);
        long suggestionId;

        Cursor cursor = select(context, dbInstance, type, locale, verticalHeaderId);

        if (!cursor.moveToFirst()) { // no entry found
            suggestionId = dbInstance.insert(SuggestionListTable.TABLE_NAME, null, cv); // no entry exist insert new
        } else {
            // Only LAST_MODIFIED is refreshed on an existing row. With several matches, the first
            // row returned is reused.
            suggestionId = cursor.getLong(cursor.getColumnIndex(SuggestionListTable.ID));
            update(context, dbInstance, suggestionId, lastUpdated); // entry exist updating
        }
        cursor.close();
        // This check runs only when assertions are enabled. Otherwise a failed insert returns -1
        // to the caller.
        assert suggestionId != -1;
        return suggestionId;
    }

    /**
     * Update a row in the table.
     *
     * @param context     context
     * @param dbInstance  The database.
     * @param id          The ID of the row to update.
     * @param lastUpdated The timestamp for the last update.
     */
    static void update(Context context, SQLiteDatabase dbInstance, long id, long lastUpdated) {

        ContentValues values = new ContentValues();

        values.put(SuggestionListTable.LAST_MODIFIED, lastUpdated);
        dbInstance.update(
                SuggestionListTable.TABLE_NAME,
                values,
                SuggestionListTable.ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Return the rows with the given type and locale, and the given vertical id unless it is -1.
     *
     * @param context context
     * @return Query for the matching rows in the table.
     */
    static Cursor select(Context context, SQLiteDatabase dbInstance, String type, String locale, int verticalId) {
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs;

        selection.append(TYPE + " = ? AND " + LOCALE + " = ?");

        // -1 drops the vertical condition. Any other value, including 0, is matched exactly.
        if (verticalId != -1) {
            selection.append(" AND " + VERTICAL_HEADER_ID + " = ?");
            selectionArgs = new String[]{type, locale, String.valueOf(verticalId)};
        } else {
            selectionArgs = new String[]{type, locale};
        }

        return dbInstance.query(
                SuggestionListTable.TABLE_NAME,
                null,
                selection.toString(),
                selectionArgs,
                null,
                null,
                null);
    }
}
