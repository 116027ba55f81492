/*
 * Tests LogTask's upload. Log rows written through the application's log are sent to the stub
 * server as one line each and are then deleted. When the upload fails, the rows stay stored. The
 * server is started before and stopped after every test, so the second test can stop it early.
 */
package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {

    @Before
    public void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void stopServer() {
        DirectoryServer.stop();
    }

    @Test
    public void sendsStoredLogsThenDeletesThem() throws Exception {
        VerticalApplication application = Jobs.application();
        // Two events are logged in this order, and the server lines must come back in the same
        // order.
        application.getLog().logStartup();
        application.getLog().logLockLocation();
        Jobs.run(new LogTask(application));
        List<String> lines = DirectoryServer.logLines();
        assertEquals(2, lines.size());
        // The action 0 line carries the locale and a four-item extra list whose first item can be
        // any non-empty text; the action 1000 line has an empty extra list.
        assertTrue(lines.get(0), lines.get(0).matches(".* actionId=0 .* locale=nl_nl extra=\\[.+, -, 35, -\\]"));
        assertTrue(lines.get(1), lines.get(1).matches(".* actionId=1000 .* extra=\\[\\]"));
        assertEquals(0, application.getDatabase().selectAllLogs().getCount());
    }

    /** With the service away the rows stay for the next attempt. */
    @Test
    public void keepsLogsWhenUploadFails() throws Exception {
        VerticalApplication application = Jobs.application();
        // The server is stopped before logging, so the upload can't reach it; the After method
        // stops it once more.
        DirectoryServer.stop();
        application.getLog().logLockLocation();
        Jobs.run(new LogTask(application));
        // The one row is still there after the failed run.
        assertEquals(1, application.getDatabase().selectAllLogs().getCount());
    }
}
