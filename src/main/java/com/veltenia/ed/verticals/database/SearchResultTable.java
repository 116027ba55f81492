/*
 * Stores ranked result entries per search in one SQLite table, one row per search id, search type,
 * result id and ranking position. The composite UNIQUE constraint and the check in insert both
 * keep an identical key from being stored twice. Reads join the entries to SearchTable by
 * SearchId, so they can be filtered by the batch the searches belong to and, optionally, by type
 * and vertical header. upgrade drops every stored row.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class SearchResultTable {
    static final String TABLE_NAME = "SearchResultTable";
    public final static String SEARCH_ID = "SearchId";
    public final static String SEARCH_TYPE = "SearchType";
    public final static String RESULT_ID = "ResultId";
    public final static String RANKING_POSITION = "RankingPosition";
    public final static String DISTANCE = "Distance";
    public final static String DISPLAY_DISTANCE = "DisplayDistance";

    /**
     * Distance and display distance are not part of the UNIQUE key, so a repeated key cannot carry
     * new distance values.
     */
    private final static String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            SEARCH_ID + " INTEGER, " +
            SEARCH_TYPE + " TEXT, " +
            RESULT_ID + " INTEGER," +
            RANKING_POSITION + " INTEGER, " +
            DISTANCE + " REAL, " +
            DISPLAY_DISTANCE + " TEXT, " +
            "UNIQUE(" +
            SEARCH_ID + ", " +
            SEARCH_TYPE + ", " +
            RESULT_ID + ", " +
            RANKING_POSITION + " " +
            ") " +
            ");";

    private SearchResultTable() {
    }

    static void create(Context context, SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Ignores the version numbers and always discards all stored results.
     */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, db);
    }


    /**
     * Inserts only when no row already has the same four key values. A duplicate call does
     * nothing, so the first call's distance values are kept.
     */
    static void insert(Context context, SQLiteDatabase db,
                       long searchId, String searchType,
                       long resultId, long rankingPosition,
                       float distance, String displayDistance) {

        Cursor cursor = db.query(TABLE_NAME,
                null,
                SEARCH_ID + " = ? AND " +
                        SEARCH_TYPE + " = ? AND " +
                        RESULT_ID + " = ? AND " +
                        RANKING_POSITION + " = ?",
                new String[] { String.valueOf(searchId), searchType, String.valueOf(resultId), String.valueOf(rankingPosition) },
                null,
                null,
                null);

        // An empty cursor means the key is new.
        if( !cursor.moveToFirst() ) {
            ContentValues value = new ContentValues();
            value.put(SEARCH_ID, searchId);
            value.put(SEARCH_TYPE, searchType);
            value.put(RESULT_ID, resultId);
            value.put(RANKING_POSITION, rankingPosition);
            value.put(DISTANCE, distance);
            value.put(DISPLAY_DISTANCE, displayDistance);

            db.insert(TABLE_NAME, null, value);
        }
        cursor.close();
    }

    /**
     * Like the batch-and-type query, but restricted to one VerticalHeaderId, with results in
     * ascending ranking position. The unqualified SearchBatchId and VerticalHeaderId names are
     * resolved against the joined tables by SQLite. The caller owns and must close the returned
     * cursor.
     */
    static Cursor select(Context context, SQLiteDatabase db, long searchBatchId, String searchType, int verticalHeaderId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The join limits results to entries whose search id has a SearchTable row, which is also
        // where the batch id is matched.
        String tables = "SearchTable INNER JOIN " + TABLE_NAME + " ON " + TABLE_NAME + "." + SEARCH_ID + " = SearchTable.SearchId";
        builder.setTables(tables);
        // SearchType is qualified with this table's name so the filter uses the result entry's
        // type column.
        return builder.query(db, null,
                "SearchBatchId = ? AND " +
                        TABLE_NAME + "." + SearchResultTable.SEARCH_TYPE + " = ? AND " +
                        "VerticalHeaderId = ?",
                new String[] {String.valueOf(searchBatchId), searchType, String.valueOf(verticalHeaderId)},
                null,
                null,
                RANKING_POSITION + " ASC");
    }

    /**
     * Select results of the given search type for a search batch, ordered by ranking position.
     */
    static Cursor select(Context context, SQLiteDatabase db, long searchBatchId, String searchType) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String tables = "SearchTable INNER JOIN " + TABLE_NAME + " ON " + TABLE_NAME + "." + SEARCH_ID + " = SearchTable.SearchId";
        builder.setTables(tables);
        // The caller owns and must close the returned cursor.
        return builder.query(db, null,
                "SearchBatchId = ? AND " +
                        TABLE_NAME + "." + SearchResultTable.SEARCH_TYPE + " = ?",
                new String[] {String.valueOf(searchBatchId), searchType},
                null,
                null,
                RANKING_POSITION + " ASC");
    }


    /**
     * Select SearchResult table for a given SearchBatch
     */
    static Cursor select(Context context, SQLiteDatabase db, long searchBatchId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String tables = "SearchTable INNER JOIN " + TABLE_NAME + " ON " + TABLE_NAME + "." + SEARCH_ID + " = SearchTable.SearchId";
        builder.setTables(tables);
        // No ordering is given, so rows come back in whatever order SQLite produces.
        return builder.query(db, null,
                "SearchBatchId = ?",
                new String[] {String.valueOf(searchBatchId)},
                null,
                null,
                null);
    }


    /**
     * Deletes every entry for this result id across all searches and types.
     */
    static void removeResultId(Context context, SQLiteDatabase db, long resultId) {
        db.delete(TABLE_NAME,
                RESULT_ID + " = ?",
                new String[] { String.valueOf(resultId)});
    }

    /**
     * Limited to one search, so entries for the same result under other searches remain.
     */
    static void removeResultId(Context context, SQLiteDatabase db, long searchId, long resultId) {
        db.delete(TABLE_NAME,
                SEARCH_ID + " = ? AND " +
                        RESULT_ID + " = ?",
                new String[] { String.valueOf(searchId), String.valueOf(resultId)});
    }
}
