/*
 * Runs DetailsLoader against a local DirectoryServer, which is started once for the class and
 * stopped after it. Each test first searches and loads a result batch, reads back the stored
 * result id, then loads details for that result. A listing whose LastUpdate is older than
 * DetailsLoader.TIMEOUT_UPDATE is fetched again, and its photos, reviews, communications,
 * translations and text are written to the database. A fresh listing is delivered from the stored
 * row without those tables being filled. searchPrinsengracht must run before a DetailsLoader is
 * built, because it sets the batchId field that the loader reads.
 */
package com.veltenia.ed.verticals.loader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.veltenia.ed.domain.response.v15.NormalResultV15;
import com.veltenia.ed.domain.response.v15.ReviewAndRatingV15;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.ResultDetails;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /**
     * Set by searchPrinsengracht and passed to each DetailsLoader in the same test.
     */
    private long batchId;

    /** Searches Amsterdam and returns the stored result id of Cafe De Prinsengracht. */
    private long searchPrinsengracht(VerticalApplication application) throws Exception {
        batchId = SearchBatchLoaderTest.dispatch(application, "all", "cafe", "Amsterdam");
        Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        // The source, batch id and 42 passed here must match the arguments given to DetailsLoader
        // later, so both read the same stored rows.
        Cursor results = application.getDatabase().selectSearchResults("yp", batchId, 42);
        results.moveToFirst();
        assertEquals("Cafe De Prinsengracht", results.getString(results.getColumnIndex("DisplayName")));
        long resultId = results.getLong(results.getColumnIndex("ResultId"));
        results.close();
        return resultId;
    }

    /** A listing stored over five minutes ago is refreshed with its full details. */
    @Test
    public void refreshesStaleListing() throws Exception {
        VerticalApplication application = Jobs.application();
        Database database = application.getDatabase();
        long resultId = searchPrinsengracht(application);
        // Back-dates LastUpdate by the timeout plus 1000 ms, so the row is one second past the
        // staleness limit and the loader must refresh it.
        database.getWritableDatabase().execSQL("UPDATE ResultTable SET LastUpdate = ? WHERE _id = ?",
                new Object[] {System.currentTimeMillis() - DetailsLoader.TIMEOUT_UPDATE - 1000, resultId});

        DetailsLoader loader = new DetailsLoader(application, batchId, 42, "yp", resultId, null);
        // Two deliveries are requested here against one for a fresh listing; index 1 is the later
        // one and carries the fetched details.
        List<ResultDetails> delivered = Jobs.load(loader, 2);
        assertEquals(DetailsLoader.Status.SUCCESS, loader.getStatus());
        ResultDetails details = delivered.get(1);
        assertEquals("yp-ams-prinsen", details.getQuery());
        // Counts rows stored by the refresh: 1 photo, 3 reviews under the single rating row, and 2
        // communications.
        assertEquals(1, database.selectPhotos(resultId).getCount());
        Cursor rating = database.selectReviewAndRating(resultId);
        rating.moveToFirst();
        assertEquals(3, database.selectReview(rating.getLong(rating.getColumnIndex("_id"))).getCount());
        rating.close();
        assertEquals(2, database.selectAllCommunications(resultId).size());
        // offered in nl and en, shown in nl
        assertEquals(2, database.countTranslation(resultId));
        Cursor language = database.getLanguageById(details.getLanguageId());
        language.moveToFirst();
        assertEquals("nl", language.getString(language.getColumnIndex("languageCode")));
        language.close();
        assertEquals("[Hollandse pot aan de gracht.]",
                database.selectAllFormattedText(resultId, details.getLanguageId()).toString());

        // a refresh whose rating has an empty average stores the missing-rating marker, as insert does
        NormalResultV15 unrated = new NormalResultV15();
        unrated.setDetailsId("yp-ams-prinsen");
        unrated.setReviewAndRating(new ReviewAndRatingV15());
        unrated.getReviewAndRating().setAverageRating("");
        database.updateDetailedResult(resultId, unrated);
        rating = database.selectReviewAndRating(resultId);
        rating.moveToFirst();
        // Compared with a delta of 0, so the marker must be exactly -1.
        assertEquals(-1, rating.getFloat(rating.getColumnIndex("AverageRating")), 0);
        rating.close();
    }

    /** A listing stored just now, with its text, is shown as stored: no request. */
    @Test
    public void freshListingIsNotFetched() throws Exception {
        VerticalApplication application = Jobs.application();
        long resultId = searchPrinsengracht(application);
        DetailsLoader loader = new DetailsLoader(application, batchId, 42, "yp", resultId, null);
        List<ResultDetails> delivered = Jobs.load(loader, 1);
        assertEquals(DetailsLoader.Status.SUCCESS, loader.getStatus());
        // A listing shown as stored has language id -1, and no photos were written because no
        // details request was made.
        assertEquals(-1, delivered.get(0).getLanguageId());
        assertEquals(0, application.getDatabase().selectPhotos(resultId).getCount());
    }
}
