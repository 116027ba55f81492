package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltenia.ed.domain.command.v15.SearchV15Command;
import com.veltenia.ed.domain.response.v15.SearchResultV15List;
import com.veltenia.ed.domain.response.v15.SearchV15Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Database table for storing a search's details.
 *
 * Several pieces of information from a {@link com.veltenia.ed.domain.response.v15.SearchV15Response}
 * are stored in the database so they can be retrieved later.
 */
public abstract class SearchTable {

    private SearchTable() {
    }

    static final String TABLE_NAME = "SearchTable";
    public static final String ID = "SearchId";
    public static final String TOTAL_ITEMS = "TotalItems";
    public static final String YELLOW_ITEMS = "YellowItems";
    public static final String WHITE_ITEMS = "WhiteItems";
    public static final String DISAMBIGUATION_ITEMS = "DisambiguationItems";
    public static final String SEARCH_BATCH_ID = "SearchBatchId";
    public static final String VERTICAL_HEADER_ID = "VerticalHeaderId";
    public static final String SWITCHED = "Switched";
    public static final String LOCATION_IMPROVED = "LocationImproved";

    /**
     * Column types are plain SQLite affinities. SWITCHED is declared BOOLEAN but is stored and
     * read back as an integer 0 or 1.
     */
    private static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TOTAL_ITEMS + " INTEGER,"
            + YELLOW_ITEMS + " INTEGER,"
            + WHITE_ITEMS + " INTEGER,"
            + DISAMBIGUATION_ITEMS + " INTEGER,"
            + SEARCH_BATCH_ID + " INTEGER, "
            + VERTICAL_HEADER_ID + " INTEGER, "
            + LOCATION_IMPROVED + " INTEGER,"
            + SWITCHED + " BOOLEAN "
            + ");";

    /**
     * The join is written by hand with the raw table name "SearchResultTable" and its "SearchId"
     * column, so renaming either in that table breaks this string and every query built on it.
     */
    private static final String JOINED_TABLES = String.format("%s JOIN %s ON %s.%s = %s.%s",
        "SearchResultTable",
        SearchTable.TABLE_NAME,
        SearchTable.TABLE_NAME, SearchTable.ID,
        "SearchResultTable", "SearchId"
    );

    /**
     * Run the SQL to create a table.
     * @param context context
     * @param db The database instance.
     */
    static void create(Context context, SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Upgrade the table: the table is dropped and a new one is created.
     *
     * @param context context
     * @param db    The database instance.
     * @param oldVersion old db version
     * @param newVersion new db version
     */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading throws away every stored search. Nothing is migrated, whatever the old and new
        // versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, db);
    }

    /**
     * Insert a row into the table for a search batch.
     *
     * @param context context
     * @param db    The database instance.
     * @param searchBatch The batch of searches this search is going to be a member of.
     * @return The id of the new row in the {@link com.veltenia.ed.verticals.database.SearchTable}.
     */
    static long insert(Context context, SQLiteDatabase db, SearchBatch searchBatch) {
        // Only the batch id and a zero LOCATION_IMPROVED are set. The count columns,
        // VERTICAL_HEADER_ID and SWITCHED stay NULL until a later update fills them.
        ContentValues v = new ContentValues();
        v.put(SearchTable.SEARCH_BATCH_ID, searchBatch.getId());
        v.put(LOCATION_IMPROVED, 0);
        // SQLiteDatabase.insert returns -1 when the insert fails, so callers receive -1 instead of
        // a row id.
        return db.insert(TABLE_NAME, null, v);
    }

    /**
     * Insert a row into the table for a single search.
     *
     * @param context context
     * @param db The database instance.
     * @param searchBatchId the id of the search batch this search is a member of.
     * @param verticalHeaderId the id of the vertical in the database that this search pertains to.
     * @return The id of the search in the database.
     */
    static long insert(Context context, SQLiteDatabase db, long searchBatchId, int verticalHeaderId, SearchV15Command searchCommand, SearchV15Response response) {
        ContentValues v = new ContentValues();
        v.put(SearchTable.SEARCH_BATCH_ID, searchBatchId);

        int yelloObjectsCount = 0;
        int whiteObjectsCount = 0;
        int disambiguationCount = 0;

        int locationImproved = 0;
        String proximityLatitude = null;
        String proximityLongitude = null;

        // A null response still inserts a row, with every count at zero and LOCATION_IMPROVED at
        // 0.
        if (response != null) {
            for (SearchResultV15List searchResultList : response.getSearchResultLists()) {
                // A list with a disambiguation result counts only as disambiguation, even if its
                // search type is "wp" or "yp". A list with any other type adds to TOTAL_ITEMS
                // through none of the three counters.
                if (searchResultList.getDisambiguationResult() != null) {
                    disambiguationCount += searchResultList.getTotalNumberOfHits();
                }
                else if ("wp".equals(searchResultList.getSearchType())) {
                    whiteObjectsCount += searchResultList.getTotalNumberOfHits();
                } else if ("yp".equals(searchResultList.getSearchType())) {
                    yelloObjectsCount += searchResultList.getTotalNumberOfHits();
                }
                // The last list with a non-null flag decides the stored value. For example, true,
                // then null, then false stores 0.
                if (searchResultList.getLocationImproved() != null) {
                    locationImproved = searchResultList.getLocationImproved() ? 1 : 0;
                }
                // The first list giving both coordinates as non-empty values is kept. These values
                // are never written to the table.
                if (proximityLatitude == null || proximityLongitude == null
                        || proximityLatitude.length() == 0 || proximityLongitude.length() == 0) {
                    proximityLatitude = searchResultList.getProximityLatitude();
                    proximityLongitude = searchResultList.getProximityLongitude();
                }
            }
        }

        // TOTAL_ITEMS is the sum of the three counters. For example, 5 yp hits, 3 wp hits and 2
        // disambiguation hits give 10.
        v.put(TOTAL_ITEMS, yelloObjectsCount + whiteObjectsCount + disambiguationCount);
        v.put(YELLOW_ITEMS, yelloObjectsCount);
        v.put(WHITE_ITEMS, whiteObjectsCount);
        v.put(DISAMBIGUATION_ITEMS, disambiguationCount);
        v.put(VERTICAL_HEADER_ID, verticalHeaderId);
        v.put(LOCATION_IMPROVED, locationImproved);
        return db.insert(TABLE_NAME, null, v);
    }

    /**
     * Retrieve a {@link com.veltenia.ed.verticals.database.SearchDetails} for a particular search batch and vertical header id.
     * @param context context
     * @param dbInstance the database instance.
     * @param searchBatchId the id of the search batch.
     * @param verticalHeaderId the vertical id, or -1 for any vertical.
     * @return The {@link com.veltenia.ed.verticals.database.SearchDetails}, or null if none was found.
     */
    static SearchDetails select(Context context, SQLiteDatabase dbInstance, long searchBatchId, int verticalHeaderId) {
        SearchDetails result = null;

        Cursor c;
        // -1 means any vertical. With several matching rows, only the first row the cursor returns
        // is used, and no ORDER BY is given.
        if (verticalHeaderId == -1) {
            c = dbInstance.query(
                SearchTable.TABLE_NAME,
                null,
                SearchTable.SEARCH_BATCH_ID + " = ?",
                new String[] { String.valueOf(searchBatchId) },
                null,
                null,
                null
            );
        }
        else {
            c = dbInstance.query(
                SearchTable.TABLE_NAME,
                null,
                SearchTable.SEARCH_BATCH_ID + " = ? AND " + SearchTable.VERTICAL_HEADER_ID + " = ?",
                new String[] { String.valueOf(searchBatchId), String.valueOf(verticalHeaderId) },
                null,
                null,
                null
            );
        }

        if(c.moveToFirst()) {
            result = new SearchDetails();

            result.setSearchId(c.getLong(c.getColumnIndex(SearchTable.ID)));
            // Counts are read with getShort, so a stored value above 32767 does not come back as
            // the stored number.
            result.setTotalYellowItems(c.getShort(c.getColumnIndex(SearchTable.YELLOW_ITEMS)));
            result.setTotalWhiteItems(c.getShort(c.getColumnIndex(SearchTable.WHITE_ITEMS)));
            result.setSearchBatchId(searchBatchId);
            // The caller's argument is copied, not the row's column, so a lookup with -1 yields a
            // result whose vertical id is -1.
            result.setVerticalHeaderId(verticalHeaderId);
            result.setLocationImproved(c.getInt(c.getColumnIndex(SearchTable.LOCATION_IMPROVED)) > 0);
            result.setSwitched(c.getInt(c.getColumnIndex(SearchTable.SWITCHED)) > 0);
        }

        c.close();

        return result;
    }


    /**
     * Retrieve a {@link com.veltenia.ed.verticals.database.SearchDetails} for a particular search batch, vertical header id
     * and search type.
     * @param context context
     * @param dbInstance the database instance.
     * @param searchBatchId the id of the search batch.
     * @param verticalHeaderId the vertical id, or -1 for any vertical.
     * @param searchType the search type of the search results.
     * @return The {@link com.veltenia.ed.verticals.database.SearchDetails}, or null if none was found.
     */
    static SearchDetails select(Context context, SQLiteDatabase dbInstance, long searchBatchId, int verticalHeaderId,
            String searchType) {
        SearchDetails result = null;

        Cursor c;
        // The joined result also has a SearchResultTable "SearchId" column. Unqualified names such
        // as "SearchType" must be unique across both tables, or SQLite reports an ambiguous
        // column.
        if (verticalHeaderId == -1) {
            c = dbInstance.query(
                    JOINED_TABLES,
                    null,
                    SearchTable.SEARCH_BATCH_ID + " = ? AND " + "SearchType" + " = ?",
                    new String[] { String.valueOf(searchBatchId), searchType },
                    null,
                    null,
                    null
            );
        }
        else {
            c = dbInstance.query(
                    JOINED_TABLES,
                    null,
                    SearchTable.SEARCH_BATCH_ID + " = ? AND " + SearchTable.VERTICAL_HEADER_ID + " = ? AND "
                         + "SearchType" + " = ?",
                    new String[] { String.valueOf(searchBatchId), String.valueOf(verticalHeaderId),
                          searchType },
                    null,
                    null,
                    null
            );
        }

        if(c.moveToFirst()) {
            result = new SearchDetails();

            // The column lookup by SearchTable.ID ("SearchId") may resolve to the
            // SearchResultTable column of the same name. Both hold the same value because of the
            // join condition.
            result.setSearchId(c.getLong(c.getColumnIndex(SearchTable.ID)));
            result.setTotalYellowItems(c.getShort(c.getColumnIndex(SearchTable.YELLOW_ITEMS)));
            result.setTotalWhiteItems(c.getShort(c.getColumnIndex(SearchTable.WHITE_ITEMS)));
            result.setSearchBatchId(searchBatchId);
            result.setVerticalHeaderId(verticalHeaderId);
            result.setLocationImproved(c.getInt(c.getColumnIndex(SearchTable.LOCATION_IMPROVED)) > 0);
            result.setSwitched(c.getInt(c.getColumnIndex(SearchTable.SWITCHED)) > 0);
            result.setSearchType(c.getString(c.getColumnIndex("SearchType")));
        }

        c.close();

        return result;

    }

    /**
     * Gets the id of a search, given the id of its search batch and the id of its vertical.
     * @param context context
     * @param dbInstance the database instance.
     * @param searchBatchId the id of the search batch.
     * @param verticalHeaderId the vertical id, or -1 for any vertical.
     * @return the id or -1 if no match was found.
     */
    static long getSearchId(Context context, SQLiteDatabase dbInstance, long searchBatchId, int verticalHeaderId) {
        // -1 is returned when nothing matches. When several rows match, the id of the first row
        // returned is used.
        long result = -1;

        Cursor c;
        if (verticalHeaderId == -1) {
            c = dbInstance.query(
                SearchTable.TABLE_NAME,
                null,
                SearchTable.SEARCH_BATCH_ID + " = ?",
                new String[] { String.valueOf(searchBatchId) },
                null,
                null,
                null
            );
        }
        else {
            c = dbInstance.query(
                SearchTable.TABLE_NAME,
                null,
                SearchTable.SEARCH_BATCH_ID + " = ? AND " + SearchTable.VERTICAL_HEADER_ID + " = ?",
                new String[] { String.valueOf(searchBatchId), String.valueOf(verticalHeaderId) },
                null,
                null,
                null
            );
        }

        if(c.moveToFirst()) {
            result = c.getLong(c.getColumnIndex(SearchTable.ID));
        }

        c.close();

        return result;
    }

    /**
     * Select the {@link com.veltenia.ed.verticals.database.SearchDetails} of the search batch given by the SearchBatchTable.
     * @param context context
     * @param dbInstance the database instance.
     * @return a list of {@link com.veltenia.ed.verticals.database.SearchDetails}.
     */
    static List<SearchDetails> select(Context context, SQLiteDatabase dbInstance) {
        // This selects the searches of whichever batch id SearchBatchTable.select reports.
        return select(context, dbInstance, SearchBatchTable.select(context, dbInstance));
    }

    /**
     * Select all SearchDetails belonging to a particular search batch (SearchBatchTable table).
     * @param context context
     * @param dbInstance the database instance.
     * @param searchBatchId the id of the search batch.
     * @return a list of {@link com.veltenia.ed.verticals.database.SearchDetails}.
     */
    static List<SearchDetails> select(Context context, SQLiteDatabase dbInstance, long searchBatchId) {
        List<SearchDetails> searchDetails = new ArrayList<>();

        final Cursor c = dbInstance.query(
            SearchTable.TABLE_NAME,
            null,
            SearchTable.SEARCH_BATCH_ID + " = ? ",
            new String[] {String.valueOf(searchBatchId) },
            null,   // grouping
            null,   // having
            null    // ordering
        );

        if(c.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for every row.
            final int idIndex = c.getColumnIndex(SearchTable.ID);
            final int yellowItemsIndex = c.getColumnIndex(SearchTable.YELLOW_ITEMS);
            final int whiteItemsIndex = c.getColumnIndex(SearchTable.WHITE_ITEMS);
            final int LocationImprovedIndex = c.getColumnIndex(SearchTable.LOCATION_IMPROVED);
            final int SwitchedItemsIndex = c.getColumnIndex(SearchTable.SWITCHED);

            do {
                SearchDetails sd = new SearchDetails();
                sd.setSearchId(c.getLong(idIndex));
                sd.setTotalYellowItems(c.getShort(yellowItemsIndex));
                sd.setTotalWhiteItems(c.getShort(whiteItemsIndex));
                // VERTICAL_HEADER_ID is not read here, so these results keep SearchDetails'
                // default vertical id.
                sd.setSearchBatchId(searchBatchId);
                sd.setLocationImproved(c.getInt(LocationImprovedIndex) > 0);
                sd.setSwitched(c.getInt(SwitchedItemsIndex) > 0);

                searchDetails.add(sd);
            } while (c.moveToNext());
        }

        c.close();

        return searchDetails;
    }

    /**
     * Checks if a location has been improved
     * @param context context
     * @param dbInstance the database instance.
     * @param searchBatchId the id of the search batch.
     * @return true if a location has been improved
     */
    static boolean selectImproved(Context context, SQLiteDatabase dbInstance, long searchBatchId) {
        boolean result = false;
        // Grouping by LOCATION_IMPROVED returns at most one row per distinct value, such as 0, 1
        // or NULL.
        Cursor cursor = dbInstance.query(
            SearchTable.TABLE_NAME,
            new String[] {SearchTable.LOCATION_IMPROVED},
            String.format("%s = ?", SearchTable.SEARCH_BATCH_ID),
            new String[] {String.valueOf(searchBatchId)},
            SearchTable.LOCATION_IMPROVED,
            null,
            null
        );

        if (cursor.moveToFirst()) {
            final int improvedIndex = cursor.getColumnIndex(SearchTable.LOCATION_IMPROVED);
            do {
                // A NULL value reads as 0. The loop stops at the first row greater than 0.
                result |= cursor.getInt(improvedIndex) > 0;
            } while(cursor.moveToNext() && !result);
        }

        cursor.close();
        return result;
    }

    /**
     * Update the rows of a search batch.
     * @param context context
     * @param dbInstance The database instance.
     * @param searchBatchId The ID of the searchbatch
     * @param location The location.
     */
    static void update(Context context, SQLiteDatabase dbInstance, long searchBatchId, String location) {

        // The values are empty and location is unused. SQLite rejects an UPDATE that sets no
        // columns.
        ContentValues values = new ContentValues(1);

        dbInstance.update(
            SearchTable.TABLE_NAME,
            values,
            SearchTable.SEARCH_BATCH_ID + " = ?",
            new String[] { String.valueOf(searchBatchId) }
        );
    }

    /**
     * This recomputes the counts from a response for an existing search row. It uses the same
     * classification as the second insert but leaves the batch and vertical ids untouched.
     */
    static void update(Context context, SQLiteDatabase dbInstance, long searchId, SearchV15Response response) {

        ContentValues v = new ContentValues();

        int yelloObjectsCount = 0;
        int whiteObjectsCount = 0;
        int disambiguationCount = 0;

        int locationImproved = 0;
        String proximityLatitude = null;
        String proximityLongitude = null;

        // A null response resets all counts and LOCATION_IMPROVED to zero for the row.
        if (response != null) {
            for (SearchResultV15List searchResultList : response.getSearchResultLists()) {
                if (searchResultList.getDisambiguationResult() != null) {
                    disambiguationCount += searchResultList.getTotalNumberOfHits();
                } else if ("wp".equals(searchResultList.getSearchType())) {
                    whiteObjectsCount += searchResultList.getTotalNumberOfHits();
                } else if ("yp".equals(searchResultList.getSearchType())) {
                    yelloObjectsCount += searchResultList.getTotalNumberOfHits();
                }

                if (searchResultList.getLocationImproved() != null) {
                    locationImproved = searchResultList.getLocationImproved() ? 1 : 0;
                }

                if (proximityLatitude == null || proximityLongitude == null
                    || proximityLatitude.length() == 0 || proximityLongitude.length() == 0) {
                    proximityLatitude = searchResultList.getProximityLatitude();
                    proximityLongitude = searchResultList.getProximityLongitude();
                }
            }
        }

        v.put(TOTAL_ITEMS, yelloObjectsCount + whiteObjectsCount + disambiguationCount);
        v.put(YELLOW_ITEMS, yelloObjectsCount);
        v.put(WHITE_ITEMS, whiteObjectsCount);
        v.put(DISAMBIGUATION_ITEMS, disambiguationCount);
        v.put(LOCATION_IMPROVED, locationImproved);

        dbInstance.update(
            SearchTable.TABLE_NAME,
            v,
            SearchTable.ID + " = ?",
            new String[] { String.valueOf(searchId) }
        );
    }

    static void update(Context context, SQLiteDatabase db, long searchId, boolean switched) {
        ContentValues values = new ContentValues();
        // ContentValues stores the boolean. SQLite keeps it as 1 or 0, which the select methods
        // read back as an int greater than 0.
        values.put(SearchTable.SWITCHED, switched);

        db.update(
            SearchTable.TABLE_NAME,
            values,
            SearchTable.ID + " = ?",
            new String[] { String.valueOf(searchId) }
        );
    }

    /**
     * Get the amount of search results with a ranking position > 0
     */
    static int count(SQLiteDatabase db, long searchBatchId, int verticalHeaderId, String searchType) {
        int number = 0;
        String sql = String.format("SELECT count(*) FROM %s JOIN %s ON %s.%s = %s.%s WHERE %s > 0 AND %s = ? AND %s = ? AND %s = ?",
            SearchTable.TABLE_NAME, "SearchResultTable",
            SearchTable.TABLE_NAME, SearchTable.ID,
            "SearchResultTable", "SearchId",
            "RankingPosition",
            SearchTable.SEARCH_BATCH_ID, SearchTable.VERTICAL_HEADER_ID, "SearchType");

        Cursor cursor = db.rawQuery(sql, new String[]{
            String.valueOf(searchBatchId),
            String.valueOf(verticalHeaderId),
            searchType
        });

        if (cursor.moveToFirst()) {
            number = cursor.getInt(0);
        }

        cursor.close();
        return number;
    }

}
