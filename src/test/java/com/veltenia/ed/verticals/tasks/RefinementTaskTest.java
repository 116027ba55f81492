/*
 * Tests RefinementTask against the stub server. The application's own refine task stores the
 * refinement groups of the enabled verticals and sets the application's refine state. A second
 * task, asked for changes since the saved date, gets nothing back and leaves the stored groups
 * alone.
 */
package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltenia.ed.domain.Refinement;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class RefinementTaskTest {

    /**
     * All four group types, so the query by type counts every stored group.
     */
    private static final String[] ALL_TYPES = {"singleselect", "multiselect", "boolean", "textfield"};

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    @Test
    public void storesRefinementsOfEnabledVerticals() throws Exception {
        VerticalApplication application = Jobs.application();
        // Two refinements come back; the saved update date, the support flag and the checked
        // defaults are then read from the application.
        List<Refinement> refinements = Jobs.run(application.getRefineTask());
        assertEquals(2, refinements.size());
        assertEquals("1370000000000", application.getRefineLastUpdatedDate());
        assertTrue(application.isRefineSupport());
        assertEquals(8, application.getDatabase().getRefinementGroupsByType(ALL_TYPES).getCount());
        // each group's default option starts checked
        assertArrayEquals(new int[] {4201, 4301}, application.getRefineIds());
        assertEquals(4231, application.getRefineTextId());
        assertEquals("Alle,Alle keukens", application.getRefineHeaderText());
    }

    /** Asked again since the saved date, the service has nothing new: the stored groups stay. */
    @Test
    public void unchangedRefinementsKeepStoredOnes() throws Exception {
        VerticalApplication application = Jobs.application();
        Jobs.run(application.getRefineTask());
        // Built by hand, with the date saved by the first run as its since-value and the
        // application's enabled vertical ids.
        List<Refinement> again = Jobs.run(new RefinementTask(application, application.getRefineLastUpdatedDate(),
                application.getEnabledVerticalHeaderIds()));
        // An empty answer still leaves all 8 stored groups in place, so "nothing new" does not
        // delete anything.
        assertEquals(0, again.size());
        assertEquals(8, application.getDatabase().getRefinementGroupsByType(ALL_TYPES).getCount());
    }
}
