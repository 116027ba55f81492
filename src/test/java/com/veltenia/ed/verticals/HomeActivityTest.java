/*
 * Launches the app through its manifest launcher intent and checks that it registers and fills the
 * database with suggestion lists from the directory server. The server runs for the whole class;
 * the test polls one list's last-modified value until it matches, then checks the registration
 * setting, the other lists and the refine flag.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.loader.RegistrationLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void drain() throws Exception {
        Jobs.drain();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /** The manifest's launcher registers, then seeds and downloads the suggestion lists. */
    @Test
    public void launcherRegistersAndStoresSuggestionLists() throws Exception {
        VerticalApplication application = Jobs.application();
        Database database = application.getDatabase();
        // Resolving the launcher intent proves the manifest makes HomeActivity the entry screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        assertEquals(HomeActivity.class.getName(),
                application.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Polls up to 20 s: each sleep lets other threads work, and idle runs what they posted to
        // the main looper.
        long end = System.currentTimeMillis() + 20000;
        // Only this one list is waited on; the others are checked after it has arrived.
        while (Jobs.lastModified(database, "where", "en_nl", -1) != 1370000000000L && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String applicationId = database.retreiveSetting(RegistrationLoader.APPLICATION_ID);
        // The id itself is the failure message, so a mismatch shows the value the app stored.
        assertTrue(applicationId, applicationId.matches("app-nl-\\d+"));
        // the stand-in's lists replaced the seed; the refinements came first, so their lists too
        assertEquals(1370000000000L, Jobs.lastModified(database, "where", "nl_nl", -1));
        assertEquals(1370000000000L, Jobs.lastModified(database, "where", "en_nl", -1));
        assertEquals(1370000000000L, Jobs.lastModified(database, "refine", "nl_nl", 42));
        assertTrue(application.isRefineSupport());
    }
}
