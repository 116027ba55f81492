/*
 * Checks the search-suggestion content provider the way the system queries it. The test first
 * stores a search through SearchDispatcher and SearchBatchLoader. It then reads the searchable XML
 * that HomeActivity's manifest metadata points to, builds the suggestion URI and selection from
 * its attributes, and queries the ContentResolver for "bank". Finally it checks the suggestion
 * texts and the last log row with its parameters. The stub server is started and stopped around
 * each test.
 */
package com.veltenia.ed.verticals.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.veltenia.ed.verticals.HomeActivity;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.dispatchers.SearchDispatcher;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {

    /**
     * The XML namespace needed to read android: attributes from the searchable configuration.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Before
    public void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void stopServer() {
        DirectoryServer.stop();
    }

    /**
     * After a search, the system's suggestion query (built as SearchManager does from the
     * searchable configuration of the manifest) finds stored listings and categories.
     */
    @Test
    public void suggestsStoredListingsAndCategories() throws Exception {
        VerticalApplication application = Jobs.application();
        final long[] batchId = new long[1];
        new SearchDispatcher(application) {
            @Override
            public void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context) {
                batchId[0] = searchBatch.getId();
            }
        }.dispatchSearch(application, "result", "list", "all", 42, new int[] {42}, null, "Amsterdam", false);
        // Three deliveries, as in the loader tests, so that results are stored before the provider
        // is queried.
        Jobs.load(new SearchBatchLoader(application, application, batchId[0]), 3);

        // Without GET_META_DATA the activity info carries no metadata, and loadXmlMetaData finds
        // no android.app.searchable entry.
        XmlResourceParser searchable = application.getPackageManager()
                .getActivityInfo(new ComponentName(application, HomeActivity.class), PackageManager.GET_META_DATA)
                .loadXmlMetaData(application.getPackageManager(), "android.app.searchable");
        // getAttributeValue only reads the tag the parser is on, so the parser is advanced to the
        // searchable element first.
        while (!"searchable".equals(searchable.getName())) {
            searchable.next();
        }
        Uri uri = new Uri.Builder().scheme("content").authority(searchable.getAttributeValue(ANDROID, "searchSuggestAuthority"))
                .appendEncodedPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();
        Cursor suggestions = application.getContentResolver().query(uri, null,
                searchable.getAttributeValue(ANDROID, "searchSuggestSelection"), new String[] {"bank"}, null);
        StringBuilder texts = new StringBuilder();
        // Collects SUGGEST_COLUMN_TEXT_1 of every row in order; here the stored listing comes
        // before the category.
        for (boolean row = suggestions.moveToFirst(); row; row = suggestions.moveToNext()) {
            texts.append(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))).append(';');
        }
        suggestions.close();
        assertEquals("Grachtenbank;Banken;", texts.toString());

        // log 7030: the term and the listing ids (a category row has none)
        Cursor logs = application.getDatabase().selectAllLogs();
        // The suggestion query itself is logged, so the newest log row must be action 7030.
        assertTrue(logs.moveToLast());
        assertEquals(7030, logs.getLong(logs.getColumnIndex("ActionId")));
        // The parameters are looked up by that log row's _id, which is read before the logs cursor
        // is closed.
        Cursor params = application.getDatabase().selectLogParams(logs.getLong(logs.getColumnIndex("_id")));
        logs.close();
        StringBuilder extra = new StringBuilder();
        while (params.moveToNext()) {
            extra.append(params.getString(params.getColumnIndex("Param"))).append(';');
        }
        params.close();
        // The parameters in order: the term, then one listing id per suggestion row joined by
        // commas, with "-" for the category row.
        assertEquals("bank;yp-ams-grachtenbank,-;", extra.toString());
    }
}
