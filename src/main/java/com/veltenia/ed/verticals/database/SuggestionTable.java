package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltenia.ed.domain.Suggestion;

public class SuggestionTable {
    private SuggestionTable() {
    }

    /**
     * TABLE FIELDS
     */
    static final String TABLE_NAME = "SuggestionTable";

    public static final String ID = "_id";
    public static final String SUGGESTIONLIST_ID = "SuggestionListId";
    public static final String TEXT = "Text";
    public static final String USER = "User";
    public static final String PRIORITY = "Priority";

    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SUGGESTIONLIST_ID + " INTEGER,"
                    + TEXT + " TEXT,"
                    + USER + " BOOLEAN,"
                    + PRIORITY + " INTEGER "
                    + ");";

    /**
     * SuggestionTable and SuggestionListTable both have an "_id" column, so in results from this
     * join a column read by name may be either table's id.
     */
    private static final String JOINED_TABLES = String.format("%s INNER JOIN %s ON %s.%s = %s.%s",
            SuggestionListTable.TABLE_NAME,
            SuggestionTable.TABLE_NAME,
            SuggestionListTable.TABLE_NAME, SuggestionListTable.ID,
            SuggestionTable.TABLE_NAME, SuggestionTable.SUGGESTIONLIST_ID);

    private static final String CONDITION = String.format("%s.%s = ? AND %s.%s = ?",
            SuggestionListTable.TABLE_NAME, SuggestionListTable.TYPE,
            SuggestionListTable.TABLE_NAME, SuggestionListTable.LOCALE);

    private static final String CONDITION_VHID = String.format("%s.%s = ? AND %s.%s = ? AND %s.%s = ?",
            SuggestionListTable.TABLE_NAME, SuggestionListTable.TYPE,
            SuggestionListTable.TABLE_NAME, SuggestionListTable.LOCALE,
            SuggestionListTable.TABLE_NAME, SuggestionListTable.VERTICAL_HEADER_ID);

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
     * @param dbHelper   the database
     * @param oldVersion Old version.
     * @param newVersion New version.
     */
    static void upgrade(Context context, SQLiteDatabase dbHelper, int oldVersion, int newVersion) {
    }

    /**
     * Insert a row into the suggestion table.
     *
     * @param context          context
     * @param dbHelper         The database.
     * @param suggestionListId The ID of the suggestion list this suggestion is to be associated with.
     * @param suggestion       The {@link com.veltenia.ed.domain.Suggestion} that is to be inserted as a new row.
     * @return always -1.
     */
    static long insert(Context context, SQLiteDatabase dbHelper, long suggestionListId, Suggestion suggestion) {

        long suggestionId = -1;

        ContentValues cv = new ContentValues();
        cv.put(SuggestionTable.SUGGESTIONLIST_ID, suggestionListId);
        cv.put(SuggestionTable.TEXT, suggestion.getValue().trim());
        cv.put(SuggestionTable.PRIORITY, suggestion.getPriority());
        cv.put(SuggestionTable.USER, false);

        dbHelper.insert(SuggestionTable.TABLE_NAME, null, cv);

        return suggestionId;
    }

    /**
     * Add a row to the suggestion table.
     *
     * @param context          context
     * @param dbHelper         The database.
     * @param suggestionListId The ID of the suggestion list this suggestion is to be associated with.
     * @param suggestion       A String containing an individual suggestion that is to be inserted as a new row in the suggestion table.
     * @return the id of the existing suggestion with the same text, or -1 if a new row was inserted.
     */
    static long insert(Context context, SQLiteDatabase dbHelper, long suggestionListId, String suggestion) {
        long suggestionId = -1;

        boolean user = false;

        ContentValues cv = new ContentValues();
        String trimmed = suggestion.trim();

        cv.put(SuggestionTable.SUGGESTIONLIST_ID, suggestionListId);
        cv.put(SuggestionTable.TEXT, trimmed);
        // A user suggestion's priority is the current time in milliseconds, so the most recently
        // entered suggestions sort first under PRIORITY DESC.
        cv.put(SuggestionTable.PRIORITY, System.currentTimeMillis());
        cv.put(SuggestionTable.USER, true);

        // Populate a cursor with all the records in the Suggestion table that belong to this suggestion list.
        Cursor cursor = dbHelper.query(
            SuggestionTable.TABLE_NAME,
            null,
            SuggestionTable.SUGGESTIONLIST_ID + " = ?",
            new String[] { String.valueOf(suggestionListId) },
            null,
            null,
            null
        );

        // Look through the set of records for one that matches text and alter suggestionId to reflect that. This will determine how
        // to insert a new suggestion.
        if (cursor.moveToFirst()) {
            int textCol         = cursor.getColumnIndex(SuggestionTable.TEXT);
            int suggestionIdCol = cursor.getColumnIndex(SuggestionTable.ID);
            int userCol         = cursor.getColumnIndex(SuggestionTable.USER);
            do {
                String text = cursor.getString(textCol);

                // Matching ignores case and is done on trimmed text. The first match decides the
                // outcome.
                if(text.equalsIgnoreCase(trimmed)) {
                    suggestionId = cursor.getLong(suggestionIdCol);
                    user = cursor.getInt(userCol) != 0;
                    break;
                }
            } while(cursor.moveToNext());
        }

        cursor.close();

        // A match on a non-user row is left unchanged, and its id is still returned. A match on a
        // user row has its text and priority overwritten and keeps its id.
        if (suggestionId == -1) {
            // no record in the Suggestion table matches the text in this suggestion / suggestionList, so insert a new record for it.
            dbHelper.insert(SuggestionTable.TABLE_NAME, null, cv);
        } else if (user) {
            // this record matches user generated text, so update the record (priority needs to be updated)
            dbHelper.update(
                SuggestionTable.TABLE_NAME,
                cv,
                SuggestionTable.ID + " = ?",
                new String[]{String.valueOf(suggestionId)}
            );
        }

        return suggestionId;
    }

    /**
     * Select all rows in the suggestion table that are associated with a given suggestion list, user suggestions first, then
     * ordered by priority, descending.
     *
     * @param context          context
     * @param dbHelper         Database.
     * @param suggestionListId ID of the suggestion list rows must be associated with to be selected.
     * @return Suggestions associated with a suggestion list, ordered by priority in descending order.
     */
    static Cursor select(Context context, SQLiteDatabase dbHelper, long suggestionListId) {
        // USER DESC places user rows (1) before the rest (0), and PRIORITY DESC orders within each
        // group.
        return dbHelper.query(
                SuggestionTable.TABLE_NAME,
                null,
                SuggestionTable.SUGGESTIONLIST_ID + " = ?",
                new String[]{String.valueOf(suggestionListId)},
                null,
                null,
                SuggestionTable.USER + " DESC, " + SuggestionTable.PRIORITY + " DESC");
    }

    /**
     * Select all rows in the suggestion table that are associated with a given suggestion type, suggestion locale and vertical id.
     *
     * @param context        context
     * @param dbHelper       Database.
     * @param suggestionType Type of suggestion rows must be associated with to be selected.
     * @param locale         Locale of the suggestion list rows must be associated with to be selected.
     * @param verticalId     Vertical id of the suggestion list rows must be associated with to be selected, or -1 for any.
     * @return Suggestions associated with the given args, ordered by priority in descending order.
     */
    static Cursor select(Context context, SQLiteDatabase dbHelper, String suggestionType, String locale, int verticalId) {

        String condition;
        String[] args;

        if (verticalId == -1) {
            condition = CONDITION;
            args = new String[] {suggestionType, locale};
        } else {
            condition = CONDITION_VHID;
            args = new String[]{suggestionType, locale, String.valueOf(verticalId)};
        }

        return dbHelper.query(
                JOINED_TABLES,
                null,
                condition,
                args,
                null,
                null,
                SuggestionTable.USER + " DESC, " + SuggestionTable.PRIORITY + " DESC");
    }

    /**
     * Delete the non-user rows associated with a given suggestion list.
     *
     * @param context          context
     * @param dbHelper         Database.
     * @param suggestionListId ID of the suggestion list the rows to be deleted must be associated with.
     */
    static void deleteAll(Context context, SQLiteDatabase dbHelper, long suggestionListId) {
        // Only rows with USER equal to 0 are removed, so user-entered suggestions survive a
        // refresh of the list.
        dbHelper.delete(
                SuggestionTable.TABLE_NAME,
                SuggestionTable.SUGGESTIONLIST_ID + " = ? AND " + SuggestionTable.USER + " == 0",
                new String[]{String.valueOf(suggestionListId)});
    }

    /**
     * Delete a single user row in the database.
     *
     * @param context      context
     * @param dbHelper     database
     * @param suggestionId ID of the row in the suggestion table.
     */
    static void delete(Context context, SQLiteDatabase dbHelper, long suggestionId) {
        // The USER condition means that ids of non-user rows are silently ignored.
        dbHelper.delete(
                SuggestionTable.TABLE_NAME,
                SuggestionTable.ID + " = ? AND " + SuggestionTable.USER + " != 0",
                new String[]{String.valueOf(suggestionId)});
    }
}
