/*
 * Tests RegistrationLoader against the stub directory server, which runs once for the whole class.
 * The register helper attaches the loader to a Robolectric FragmentActivity's support
 * LoaderManager and collects every delivered id into a list that the tests then read. The first
 * test starts from an empty store and expects a new id that is saved as a setting, held by the
 * application and logged. The second test stores an id first and expects that same id back, with
 * no log row written.
 */
package com.veltenia.ed.verticals.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /** Starts the loader through the support LoaderManager, as the start screen does. */
    private static List<String> register(final FragmentActivity activity) {
        // The list is returned as soon as initLoader is called. The second test reads element 0
        // straight away, so a stored id is delivered before register returns; the first test has
        // to wait for the delivery.
        final List<String> ids = new ArrayList<String>();
        // RegistrationLoader.ID keys the loader in this activity's manager, and onCreateLoader
        // only runs when no loader with that id exists yet; args is null because the loader takes
        // nothing from it.
        activity.getSupportLoaderManager().initLoader(RegistrationLoader.ID, null, new LoaderManager.LoaderCallbacks<String>() {
            @Override
            public Loader<String> onCreateLoader(int id, Bundle args) {
                return new RegistrationLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<String> loader, String applicationId) {
                ids.add(applicationId);
            }

            @Override
            public void onLoaderReset(Loader<String> loader) {
            }
        });
        return ids;
    }

    @Test
    public void registersAndStoresApplicationId() throws Exception {
        VerticalApplication application = Jobs.application();
        List<String> ids = register(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        Jobs.await(ids, 1);
        // The new id must be app-nl- followed by digits; the id itself is the failure message, so
        // a mismatch shows what came back.
        assertTrue(ids.get(0), ids.get(0).matches("app-nl-\\d+"));
        // The delivered id must also be persisted under the APPLICATION_ID setting and held by the
        // application.
        assertEquals(ids.get(0), application.getDatabase().retreiveSetting(RegistrationLoader.APPLICATION_ID));
        assertEquals(ids.get(0), application.getApplicationId());
        // the registration is logged for the next upload
        Cursor logs = application.getDatabase().selectAllLogs();
        assertTrue(logs.moveToFirst());
        // Only the first log row is checked, and it must carry action id 8500.
        assertEquals(8500, logs.getInt(logs.getColumnIndex("ActionId")));
        logs.close();
    }

    /** A stored id is handed back at once, without registering again. */
    @Test
    public void storedIdIsDeliveredWithoutRegistering() {
        Jobs.application().getDatabase().saveSetting(RegistrationLoader.APPLICATION_ID, "app-nl-77");
        List<String> ids = register(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals("app-nl-77", ids.get(0));
        // A log table with no rows at all shows that no registration happened on this path.
        assertEquals(0, Jobs.application().getDatabase().selectAllLogs().getCount());
    }
}
