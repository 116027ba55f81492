/*
 * Tests LoadSuggestionsTask, which fills the suggestion lists. With true it seeds them from raw
 * files, and with false it fetches newer lists from the stub server. The list helper reports each
 * list as its entry count plus its LastModified value, so one string checks both the stored rows
 * and the version they came from. The second test chains the tasks the way the start screen runs
 * them and waits for the last callback.
 */
package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class LoadSuggestionsTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    private static String list(Database database, String type, String locale, int header) {
        // The list row carrying LastModified comes from selectSuggestionList and the entries from
        // selectSuggetions. moveToFirst is not checked, so a list that isn't stored makes getLong
        // throw.
        Cursor cursor = database.selectSuggestionList(type, locale, header);
        cursor.moveToFirst();
        long lastModified = cursor.getLong(cursor.getColumnIndex("LastModified"));
        cursor.close();
        cursor = database.selectSuggetions(type, locale, header);
        int count = cursor.getCount();
        cursor.close();
        return count + " since " + lastModified;
    }

    /** Nothing stored yet: the lists come from the raw seed files. */
    @Test
    public void seedsWhereListsFromRaw() throws Exception {
        VerticalApplication application = Jobs.application();
        Jobs.run(new LoadSuggestionsTask(application, true) {
            @Override
            public void onSuccess(Void t) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        // The where lists are stored under header -1, one per locale, and each holds three seeded
        // entries.
        assertEquals("3 since 1300000000000", list(application.getDatabase(), "where", "nl_nl", -1));
        assertEquals("3 since 1300000000000", list(application.getDatabase(), "where", "en_nl", -1));
    }

    /** As the start screen runs them: refinements, the seed, then the download of newer lists. */
    @Test
    public void downloadsNewerListsAfterTheSeed() throws Exception {
        final VerticalApplication application = Jobs.application();
        final List<String> done = new ArrayList<String>();
        // The refinement task is started first, before the seed, following the start screen's
        // order.
        application.getRefineTask().execute();
        new LoadSuggestionsTask(application, true) {
            @Override
            public void onSuccess(Void t) {
                // The download task is created only inside the seed's onSuccess, so it always runs
                // after the seed; a failure in either step is recorded in done as the exception's
                // text.
                new LoadSuggestionsTask(application, false) {
                    @Override
                    public void onSuccess(Void t) {
                        done.add("downloaded");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        done.add(e.toString());
                    }
                }.execute();
            }

            @Override
            public void onFailure(Exception e) {
                done.add(e.toString());
            }
        }.execute();
        // One entry ends the chain, and it must be the download's marker rather than an
        // exception's text.
        Jobs.await(done, 1);
        assertEquals("[downloaded]", done.toString());
        Database database = application.getDatabase();
        // The download raises the nl_nl where list from 3 to 5 entries and moves every list, the
        // refine lists of verticals 42 and 43 included, to the newer LastModified value.
        assertEquals("5 since 1370000000000", list(database, "where", "nl_nl", -1));
        assertEquals("3 since 1370000000000", list(database, "where", "en_nl", -1));
        assertEquals("3 since 1370000000000", list(database, LoadSuggestionsTask.TYPE_REFINE, "nl_nl", 42));
        assertEquals("3 since 1370000000000", list(database, LoadSuggestionsTask.TYPE_REFINE, "en_nl", 43));
    }
}
