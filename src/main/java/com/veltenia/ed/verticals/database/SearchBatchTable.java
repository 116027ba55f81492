/*
 * Persists search batches in one SQLite table, one row per batch, keyed by an autoincrement id.
 * insert writes a batch by first trying an update of the row with the batch's current id and
 * inserting only when nothing matched, then stores the resulting id back on the batch. select by
 * id rebuilds the batch through getSearchBatch and then fills in data held in other tables: the
 * user-selected suggestion row and the location-improved flag from SearchTable. The smaller update
 * methods each rewrite one column group of an existing row, and upgrade discards all stored rows
 * by dropping and recreating the table.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.util.UserSelectedSuggestion;

public class SearchBatchTable {
    static final String TABLE_NAME = "SearchBatchTable";
    final static String ID = "_id";
    /** [SearchBatch.Status] Status of the search batch. */
    final static String STATUS  = "Status";
    final static String KEYWORD                 = "Keyword";
    final static String LOCATION                = "LocationName";
    final static String CAT_KEY                 = "CategoryKey";
    final static String LOC_KEY                 = "LocationKey";
    final static String VHIDS                   = "VerticalHeaderIds";
    public final static String SEARCH_TYPE      = "SearchType";
    /** Type of search when showing search results. */
    final static String SHOW_SEARCH_TYPE        = "ShowSearchType";
    final static String LOCATION_LAT            = "LocationLatitude";
    final static String LOCATION_LON            = "LocationLongitude";
    final static String LOCATION_ACCURACY       = "LocationAccuracy";
    final static String LOCKED                  = "Locked";
    final static String SEARCH_NEAR_ME          = "SearchNearMe";
    final static String LOCALE                  = "Locale";
    final static String SHOW_IN_VIEW            = "ShowInView";
    final static String SEARCH_RADIUS           = "SearchRadius";
    final static String CONTEXT                 = "Context";
    final static String REFINE_IDs              = "RefineIds";
    final static String REFINE_TEXT             = "RefineText";
    final static String DISAMBIGUATION_ID       = "DisambiguationId";
    final static String USER_SELECTED_SUGGESTION_ID  = "UserSelectedSuggestion";
    final static String FIRST_SEARCH            = "FirstSearch";
    final static String HEADQUATERS_ID          = "HeadquatersId";
    final static String ROUTE_ID                = "RouteId";

    /**
     * Aliases max(_id) back to _id so select() can read it with getColumnIndex(ID); this gives the
     * highest id ever kept in the table, not necessarily the row from the latest insert call.
     */
    private static final String QUERY_LASTINSERT = String.format("SELECT max(%s) AS %s FROM %s", ID, ID, TABLE_NAME);
    /**
     * LOCKED and SEARCH_NEAR_ME are declared BOOLEAN but hold 0/1 integers, and getSearchBatch
     * reads them with getInt(...) != 0.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            +ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            +STATUS+" TEXT, "
            +KEYWORD+" TEXT, "
            +LOCATION+" TEXT, "
            +CAT_KEY+" TEXT, "
            +LOC_KEY+" TEXT, "
            +VHIDS+" TEXT, "
            +SEARCH_TYPE+" TEXT, "
            +SHOW_SEARCH_TYPE+" TEXT, "
            +LOCATION_LAT+" REAL, "
            +LOCATION_LON+" REAL, "
            +LOCATION_ACCURACY+" REAL, "
            +LOCKED+" BOOLEAN, "
            +SEARCH_NEAR_ME+" BOOLEAN, "
            +LOCALE+" TEXT, "
            +SHOW_IN_VIEW+" TEXT, "
            +SEARCH_RADIUS+" NUMERIC, "
            +CONTEXT+" TEXT, "
            +REFINE_IDs+" TEXT, "
            +REFINE_TEXT+" TEXT, "
            +DISAMBIGUATION_ID+" NUMERIC, "
            +USER_SELECTED_SUGGESTION_ID+" NUMERIC,"
            +FIRST_SEARCH+" NUMERIC, "
            +HEADQUATERS_ID+" TEXT, "
            +ROUTE_ID+" INTEGER "
            +")";



    private SearchBatchTable() {
    }

    static void create(Context context, SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Ignores both version numbers: every upgrade drops the table, so all stored batches are lost.
     */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        create(context, db);
    }

    /**
     * Maps the cursor's current row onto a new SearchBatch; the caller must have positioned the
     * cursor. The user-selected suggestion and location-improved fields are left for
     * select(context, db, id) to fill.
     */
    private static SearchBatch getSearchBatch(Cursor c) {
        SearchBatch searchBatch = new SearchBatch();
        {

            searchBatch.setId(c.getLong(c.getColumnIndex(ID)));
            // Enum.valueOf throws if the stored text is null or does not match a Status constant
            // name, so every row must carry a status written by name().
            searchBatch.setStatus(SearchBatch.Status.valueOf(c.getString(c.getColumnIndex(STATUS))));
            searchBatch.setKeyword(c.getString(c.getColumnIndex(KEYWORD)));
            searchBatch.setLocationName(c.getString(c.getColumnIndex(LOCATION)));
            searchBatch.setCategoryKey(c.getString(c.getColumnIndex(CAT_KEY)));
            searchBatch.setLocationKey(c.getString(c.getColumnIndex(LOC_KEY)));
            searchBatch.setVerticalHeaderIdsFromString(c.getString(c.getColumnIndex(VHIDS)));
            searchBatch.setSearchType(c.getString(c.getColumnIndex(SEARCH_TYPE)));
            double lat = c.getDouble(c.getColumnIndex(LOCATION_LAT));
            double lon = c.getDouble(c.getColumnIndex(LOCATION_LON));
            float accuracy = c.getFloat(c.getColumnIndex(LOCATION_ACCURACY));
            // A location is rebuilt only when both coordinates are non-zero, so a stored point
            // with latitude or longitude exactly 0.0 reads back as having no search location.
            if( lat != 0.0 && lon != 0.0 ) {
                Location l = new Location(Database.class.getSimpleName());
                l.setLatitude(lat);
                l.setLongitude(lon);
                l.setAccuracy(accuracy);
                searchBatch.setSearchLocation(l);
            }
            searchBatch.setLockedLocation(c.getInt(c.getColumnIndex(LOCKED))!=0);

            searchBatch.setSearchNearMe(c.getInt(c.getColumnIndex(SEARCH_NEAR_ME))!=0);
            searchBatch.setLocale(c.getString(c.getColumnIndex(LOCALE)));
            searchBatch.setShowInView(c.getString(c.getColumnIndex(SHOW_IN_VIEW)));
            searchBatch.setSearchRadius(c.getLong(c.getColumnIndex(SEARCH_RADIUS)));

            searchBatch.setShowSearchType(c.getString(c.getColumnIndex(SHOW_SEARCH_TYPE)));
            searchBatch.setContext(c.getString(c.getColumnIndex(CONTEXT)));
            searchBatch.setRefineIdsFromString(c.getString(c.getColumnIndex(REFINE_IDs)));
            searchBatch.setRefineText(c.getString(c.getColumnIndex(REFINE_TEXT)));
            searchBatch.setDisambiguationId(c.getLong(c.getColumnIndex(DISAMBIGUATION_ID)));

            // Stored by insert as 1 or 0, so any positive value counts as true.
            searchBatch.setFirstSearch(c.getInt(c.getColumnIndex(FIRST_SEARCH)) > 0);

            searchBatch.setHeadquatersId(c.getString(c.getColumnIndex(HEADQUATERS_ID)));

            searchBatch.setRouteId(c.getLong(c.getColumnIndex(ROUTE_ID)));

        }
        return searchBatch;
    }

    /**
     * Works as an upsert. For example, a batch with id 7 that already has a row updates that row
     * and keeps id 7. A batch whose id matches no row gets a fresh id from db.insert, which is
     * also set on the batch. If db.insert fails it returns -1, and that -1 is set on the batch as
     * well.
     */
    static long insert(Context context, SQLiteDatabase db, SearchBatch searchBatch) {
        long id = searchBatch.getId();


        ContentValues args = new ContentValues();
        args.put(STATUS, searchBatch.getStatus().name());
        args.put(KEYWORD, searchBatch.getKeyword());
        args.put(LOCATION, searchBatch.getLocationName());
        args.put(CAT_KEY, searchBatch.getCategoryKey());
        args.put(LOC_KEY, searchBatch.getLocationKey());
        args.put(VHIDS, searchBatch.getVerticalHeaderIdsAsString());
        args.put(SEARCH_TYPE, searchBatch.getSearchType());
        // With no location, the three location columns are left out of args. An update then keeps
        // the row's previous coordinates, and an insert leaves them NULL.
        Location l = searchBatch.getSearchLocation();
        if( l != null ) {
            args.put(LOCATION_LAT, l.getLatitude());
            args.put(LOCATION_LON, l.getLongitude());
            args.put(LOCATION_ACCURACY, l.getAccuracy());
        }
        args.put(LOCKED, searchBatch.isLockedLocation());

        args.put(SEARCH_NEAR_ME, searchBatch.isSearchNearMe());
        args.put(LOCALE, searchBatch.getLocale());
        args.put(SHOW_IN_VIEW, searchBatch.getShowInView());
        args.put(SEARCH_RADIUS, searchBatch.getSearchRadius());


        args.put(SHOW_SEARCH_TYPE, searchBatch.getShowSearchType());
        args.put(CONTEXT, searchBatch.getContext());
        args.put(REFINE_IDs, searchBatch.getRefineIdsAsString());
        args.put(REFINE_TEXT, searchBatch.getRefineText());
        args.put(DISAMBIGUATION_ID, searchBatch.getDisambiguationId());
        UserSelectedSuggestion userSelectedSuggestion = searchBatch.getUserSelectedSuggestion();
        // A suggestion row is written only when its what-list or where-list string is non-empty,
        // and a new row is written on each such call. Otherwise the reference column is left out,
        // so an existing row keeps its old reference.
        if( userSelectedSuggestion != null &&
            ( StringUtil.isNotEmptyString(userSelectedSuggestion.getWhatSuggestionListAsString()) ||
                    StringUtil.isNotEmptyString(userSelectedSuggestion.getWhereSuggestionListAsString()) ) ) {
            args.put(USER_SELECTED_SUGGESTION_ID, UserSelectedSuggestionTable.insert(context, db, userSelectedSuggestion));
        }
        args.put(FIRST_SEARCH, searchBatch.isFirstSearch()?1:0);
        args.put(HEADQUATERS_ID, searchBatch.getHeadquatersId());

        args.put(ROUTE_ID, searchBatch.getRouteId());


        // Update is tried first so that re-saving a known batch does not create a second row.
        int numberOfRows = db.update(TABLE_NAME, args, ID + " = ?", new String[] { String.valueOf(id)});
        if( numberOfRows == 0 ) {
            id = db.insert(TABLE_NAME, null, args);
        }
        searchBatch.setId(id);

        return id;
    }


    /**
     * Returns -1 only if the query yields no row. Because max() is an aggregate without GROUP BY,
     * it always yields one row, whose value is NULL when the table is empty.
     */
    static long select(Context context, SQLiteDatabase db) {
        long id = -1;

        Cursor cursor = db.rawQuery(QUERY_LASTINSERT, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex(ID));
        }
        cursor.close();
        return id;
    }

    /**
     * Returns null when no row has this id; otherwise it returns the row plus its linked
     * suggestion and the location-improved state for the batch's searches.
     */
    static SearchBatch select(Context context, SQLiteDatabase db, long id) {
        SearchBatch ssearchBatch = null;

        Cursor cursor = db.query(TABLE_NAME,
                null,
                ID + " = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null);
        if( cursor.moveToFirst() ) {
            ssearchBatch = getSearchBatch(cursor);
            // The suggestion is looked up by the id stored in the batch row, which insert sets
            // only when it wrote a suggestion row.
            ssearchBatch.setUserSelectedSuggestion(
                    UserSelectedSuggestionTable.select(
                            context,
                            db,
                            cursor.getLong(cursor.getColumnIndex(USER_SELECTED_SUGGESTION_ID))));
            ssearchBatch.setLocationImproved(SearchTable.selectImproved(context, db, id));
        }
        cursor.close();
        return ssearchBatch;
    }

    /**
     * Rewrites only latitude and longitude. A null location writes NULL to both, which
     * getSearchBatch turns into no search location, and accuracy is left unchanged either way.
     */
    static void update(SQLiteDatabase db, long searchbatchId, Location location) {
        ContentValues args = new ContentValues();
        if (location != null) {
            args.put(LOCATION_LAT, location.getLatitude());
            args.put(LOCATION_LON, location.getLongitude());
        } else {
            args.put(LOCATION_LAT, (String) null);
            args.put(LOCATION_LON, (String) null);
        }

        db.update(TABLE_NAME, args, ID + " = ?", new String[] { String.valueOf(searchbatchId)});
    }

    /**
     * Stores -1 as the route id and returns true only when a row with this batch id exists.
     */
    static boolean resetRoute(SQLiteDatabase db, long searchBatchId){

        ContentValues args = new ContentValues();
        args.put(ROUTE_ID, -1);
        return db.update(TABLE_NAME, args, ID + "= ?", new String[]{String.valueOf(searchBatchId)}) > 0;
    }

    /**
     * Stored by enum name, matching the valueOf read in getSearchBatch.
     */
    static void update(SQLiteDatabase db, long searchbatchId, SearchBatch.Status status) {
        ContentValues args = new ContentValues();
        args.put(STATUS, status.name());

        db.update(TABLE_NAME, args, ID + " = ?", new String[] { String.valueOf(searchbatchId)});
    }

    static void update(SQLiteDatabase db, long searchbatchId, boolean lockedLocation) {
        ContentValues args = new ContentValues();
        args.put(LOCKED, lockedLocation);

        db.update(TABLE_NAME, args, ID + " = ?", new String[] { String.valueOf(searchbatchId)});
    }


}
