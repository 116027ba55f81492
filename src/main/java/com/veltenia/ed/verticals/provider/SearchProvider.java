/*
 * Serves search suggestions to the platform search framework as a read-only content provider.
 * onCreate registers the suggest query path under the package name as authority. query lazily
 * opens the database, takes the search text and runs one UNION query. That query matches the text
 * against display names in ResultTable and values in CategoryTable, capped at five rows. A
 * non-empty result is reported to the application log before the cursor is returned, while
 * inserts, updates and deletes throw.
 */
package com.veltenia.ed.verticals.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;

public class SearchProvider extends ContentProvider {

    private static final String ID = "_id";
    /**
     * Added to ResultTable ids so that, for example, row 7 becomes 100007 and stays apart from
     * category row 7, as long as category ids stay below 100000.
     */
    private static final int BASE_NUMBER = 100000;

    private static final String INTENT_DATA_ID = "suggest_intent_data_id";
    private static final String SUGGESTION_TITLE = "suggest_text_1";
    private static final String SUGGESTION_DETAIL = "suggest_text_2";
    /**
     * Both subqueries fill this template in the same column order, which UNION needs: _id, the two
     * suggestion texts, the intent data, Query and uid.
     */
    private static final String QUERY_SEARCH =
            "SELECT %s + %d AS %s, %s AS %s, %s AS %s, %s AS %s, %s as %s, %s as %s "+
            "FROM %s WHERE %s LIKE ?";
    private static final String QUERY_NAME = String.format(QUERY_SEARCH, ID, BASE_NUMBER,
            ID, "DisplayName", SUGGESTION_TITLE, "ShortAddress",
            SUGGESTION_DETAIL, ID, INTENT_DATA_ID, "Query", "Query",
            "uid", "uid", "ResultTable",
            "DisplayName");
    /**
     * Categories have no address, Query or uid, so empty strings fill those columns and the
     * category value itself becomes the intent data.
     */
    private static final String QUERY_CATEGORY = String.format(QUERY_SEARCH, ID,
            0, ID, "Value", SUGGESTION_TITLE, "''",
            SUGGESTION_DETAIL, "Value", INTENT_DATA_ID, "''",
            "Query", "''", "uid",
            "CategoryTable", "Value");

    private static final String MAXIMUM_ELEMENTS = "5";

    private static final int SEARCH_SUGGEST = 0;

    private UriMatcher mUriMatcher;

    private Database database;

    private void buildUriMatch() {
        String packageName = getContext().getPackageName();
        
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(packageName, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The wildcard entry matches a suggest path that carries the query text as one more
        // segment.
        mUriMatcher.addURI(packageName, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    }


    @Override
    public boolean onCreate() {
        buildUriMatch();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection /* ignored */, String selection,
                        String[] selectionArgs, String sortOrder /* ignored */) {
        // Opened on the first query rather than in onCreate.
        if(database == null) database = new Database(getContext());

        Cursor result = null;

        switch (mUriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            // The query text comes from selectionArgs[0], or from the last path segment when no
            // selection arguments are given; a bare path with no selection arguments throws here.
            String search = (selectionArgs == null || selectionArgs.length == 0)
                    && uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : selectionArgs[0];
            result = getSearchSuggestionList(search);
            logSuggestionPublishing(search, result);
            break;
        default:
            throw new IllegalArgumentException(String.format("Unknown URL %s (my package name is %s)", uri, getContext().getPackageName()));
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {

        String type = null;

        switch (mUriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            type = SearchManager.SUGGEST_MIME_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return type;
    }

    private Cursor getSearchSuggestionList(String search) {
        // Wraps the text for a substring LIKE match, so "caf" becomes "%caf%"; the same pattern is
        // bound once for each subquery's placeholder.
        String searchPattern = String.format("%%%s%%", search);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // buildUnionQuery joins the two selects with UNION, which drops duplicate rows, applies no
        // sort order and appends LIMIT 5 to the combined result.
        String finalQuery = builder.buildUnionQuery(new String[] { QUERY_NAME, QUERY_CATEGORY },
                null, MAXIMUM_ELEMENTS);

        Cursor result = database.getReadableDatabase().rawQuery(finalQuery,
                new String[] { searchPattern, searchPattern });

        return result;
    }
    
    private void logSuggestionPublishing(String search, Cursor result) {
        if (result != null && result.getCount() > 0) {
            ((VerticalApplication) getContext().getApplicationContext()).getLog()
                    .logPublishingResultsToUniversalSearch(search, result);
        }
    }

    /*
     * Not needed methods
     */

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only; this and the other write methods reject every call.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
