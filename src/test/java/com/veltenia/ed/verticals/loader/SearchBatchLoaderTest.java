/*
 * Tests SearchBatchLoader end to end against the stub directory server. A SearchDispatcher
 * subclass stores a search batch and hands back its id, the loader runs on that id, and the
 * database queries the screens use are then checked for what it stored. Jobs.load is asked for a
 * number of deliveries and the tests check the status of the last one. The near-me test covers a
 * batch that stays LOCKING until a location arrives and then gets a second page from a paging
 * loader. Another test covers an ambiguous place, which yields "did you mean" rows instead of
 * results.
 */
package com.veltenia.ed.verticals.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.Disambiguation;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchDetails;
import com.veltenia.ed.verticals.dispatchers.SearchDispatcher;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchBatchLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /** Stores a batch the way the search screen does and returns its id. */
    static long dispatch(VerticalApplication application, String searchType, String keyword, String location) {
        // A one-element array lets the anonymous subclass write the id out; if onDispatch has not
        // run by the time dispatchSearch returns, the method returns 0.
        final long[] id = new long[1];
        new SearchDispatcher(application) {
            @Override
            public void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context) {
                id[0] = searchBatch.getId();
            }
        }.dispatchSearch(application, "result", "list", searchType, 42, new int[] {42}, keyword, location, false);
        return id[0];
    }

    /**
     * Joins the named column of every row, each value followed by ';', so row order is part of
     * every comparison. An empty cursor gives "". The cursor must still be before its first row,
     * because the loop starts with moveToNext, and it is closed here, so callers can't reuse it.
     */
    static String column(Cursor cursor, String name) {
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            text.append(cursor.getString(cursor.getColumnIndex(name))).append(';');
        }
        cursor.close();
        return text.toString();
    }

    @Test
    public void storesSearchReadBackByTheScreens() throws Exception {
        VerticalApplication application = Jobs.application();
        Database database = application.getDatabase();
        long batchId = dispatch(application, "all", null, "Amsterdam");
        // Three deliveries are collected and only the last must be SUCCESS; the stored batch must
        // then agree.
        List<SearchBatch> delivered = Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        assertEquals(SearchBatch.Status.SUCCESS, delivered.get(2).getStatus());
        assertEquals(SearchBatch.Status.SUCCESS, database.selectSearchBatch(batchId).getStatus());

        // The "yp" search of vertical 42 counts 7 yellow and 2 white items, the same numbers of
        // rows listed below for "yp" and "wp".
        SearchDetails yellow = database.selectSearch(batchId, 42, "yp");
        assertEquals(7, yellow.getTotalYellowItems());
        assertEquals(2, yellow.getTotalWhiteItems());
        // banners first (golden, category), then the normal results nearest the town centre first
        assertEquals("Bakkerij De Gouden Korenaar;Pizzeria Napoli;Tandartspraktijk Damrak;Wok Palace;Grachtenbank;"
                + "Cafe De Prinsengracht;Meubelhuis Kerkstraat;",
                column(database.selectSearchResults("yp", batchId, 42), "DisplayName"));
        // The map query must return the same 7 yellow rows as the list query.
        assertEquals(7, database.selectSearchResultsForMap("yp", batchId, 42).getCount());
        assertEquals("J. Jansen;M. de Vries;", column(database.selectSearchResults("wp", batchId, 42), "DisplayName"));

        // The bounding box is looked up by search id and type; only its two latitudes are checked,
        // within 1e-9.
        Cursor box = database.getBoundingBox(yellow.getSearchId(), "yp");
        assertTrue(box.moveToFirst());
        assertEquals(52.3649, box.getDouble(box.getColumnIndex("NWLatitude")), 1e-9);
        assertEquals(52.3760, box.getDouble(box.getColumnIndex("SELatitude")), 1e-9);
        box.close();

        Cursor wok = database.selectSearchResults("yp", batchId, 42);
        // Position 3 is the fourth name in the list asserted above; its ResultId keys the detail,
        // category and communication queries that follow.
        wok.moveToPosition(3);
        long resultId = wok.getLong(wok.getColumnIndex("ResultId"));
        wok.close();
        ResultDetails details = database.selectSearchResult(batchId, 42, "yp", resultId);
        assertEquals("Damrak 40, Amsterdam", details.getShortAddress());
        assertEquals("yp-ams-wok", details.getQuery());
        // Both categories are stored for that one result, in this order.
        assertEquals("Restaurants;Chinese restaurants;", column(database.selectCategories(resultId), "Value"));
        assertEquals("+31206274040", database.selectCommunication(resultId).getUseValue());
    }

    /** Near me: the batch waits (LOCKING) for a fix, then pages: 13 normal results, 10 a page. */
    @Test
    public void nearMeSearchWaitsForLocationThenPages() throws Exception {
        VerticalApplication application = Jobs.application();
        Database database = application.getDatabase();
        // The fix is set on the application before dispatching; the same Location is later passed
        // to the loader as the fix that arrives.
        Location here = new Location("gps");
        here.setLatitude(52.2);
        here.setLongitude(5.9);
        application.setLocation(here);
        final long[] id = new long[1];
        new SearchDispatcher(application) {
            @Override
            public void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context) {
                id[0] = searchBatch.getId();
            }
        }.dispatchSearch(application, "result", "list", "yp", 42, new int[] {42}, null, "hier", true);
        SearchBatchLoader loader = new SearchBatchLoader(application, application, id[0]);
        // Only one delivery is collected at first, because the batch holds at LOCKING until a
        // location comes in.
        List<SearchBatch> delivered = Jobs.load(loader, 1);
        assertEquals(SearchBatch.Status.LOCKING, delivered.get(0).getStatus());
        // Passing the fix lets the loader go on; the same list must then grow to three deliveries,
        // with SUCCESS last.
        loader.onLocationChanged(null, here);
        Jobs.await(delivered, 3);
        assertEquals(SearchBatch.Status.SUCCESS, delivered.get(2).getStatus());
        // After the first fetch, 15 yellow items are counted but only one page is stored.
        assertEquals(15, database.selectSearch(id[0], 42, "yp").getTotalYellowItems());
        assertEquals(1, database.getPageCount(SearchBatchLoader.PAGE_SIZE, id[0], 42, "yp"));

        // the results list asks for the next page
        delivered = Jobs.load(new SearchBatchLoader(application, application, id[0], 42, "yp", "list", "result"), 2);
        assertEquals(SearchBatch.Status.SUCCESS, delivered.get(1).getStatus());
        assertEquals(2, database.getPageCount(SearchBatchLoader.PAGE_SIZE, id[0], 42, "yp"));
        Cursor results = database.selectSearchResults("yp", id[0], 42);
        // All 15 rows are now stored. The last one ranks 13, which is 10 normal results from page
        // one plus the remaining 3 from page two.
        assertEquals(15, results.getCount());
        results.moveToLast();
        assertEquals(13, results.getInt(results.getColumnIndex("RankingPosition")));
        results.close();
    }

    /** "Hengelo" names two towns: the search stores the "did you mean" choices instead of results. */
    @Test
    public void ambiguousPlaceStoresDisambiguation() throws Exception {
        VerticalApplication application = Jobs.application();
        Database database = application.getDatabase();
        // The keyword "bakker" is searched in "Hengelo", the place that names two towns.
        long batchId = dispatch(application, "all", "bakker", "Hengelo");
        Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        // Disambiguation rows are keyed by the search id of vertical 42, not by the batch id; two
        // rows means two candidate towns.
        Cursor cursor = database.selectSearchDisambiguationResults(database.getSearchId(batchId, 42));
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        Disambiguation disambiguation = database.getDisambiguation(cursor);
        cursor.close();
        assertEquals("where", disambiguation.getType());
        assertEquals("hengelo-ov", disambiguation.getKey());
        // Looking the first choice up again by its own row id must return the same key, which
        // checks the id round trip.
        assertEquals(disambiguation.getKey(), database.selectDisambiguationById(disambiguation.getId()).getKey());
    }
}
