/*
 * Tests GeoCodeTask and ReverseGeoCodeTask against the stub directory server. The geocode helper
 * subclasses GeoCodeTask so that both callbacks append to one list. After Jobs.run, a test finds
 * either a Location or an Exception as the first element. The reverse task's result is instead
 * taken from Jobs.run's return value, and its callbacks are empty.
 */
package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.veltenia.ed.domain.Address;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class GeoCodeTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    private static List<Object> geocode(VerticalApplication application, String text) throws Exception {
        // Holds whichever callback ran; the tests read only element 0, so they expect exactly one
        // outcome per run.
        final List<Object> outcome = new ArrayList<Object>();
        Jobs.run(new GeoCodeTask(application, text) {
            @Override
            public void onSuccess(Location location) {
                outcome.add(location);
            }

            @Override
            public void onFailure(Exception e) {
                outcome.add(e);
            }
        });
        return outcome;
    }

    @Test
    public void geocodesStreetAndReverse() throws Exception {
        VerticalApplication application = Jobs.application();
        // The cast fails with ClassCastException if the task reported a failure instead of a
        // Location.
        Location damrak = (Location) geocode(application, "Damrak 40, Amsterdam").get(0);
        assertEquals(52.3745, damrak.getLatitude(), 1e-9);
        assertEquals(4.8960, damrak.getLongitude(), 1e-9);

        // The reverse lookup uses the Location just geocoded, so the two calls must run in this
        // order.
        Address address = Jobs.run(new ReverseGeoCodeTask(application, damrak) {
            @Override
            public void onSuccess(Address t) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        assertEquals("Damrak", address.getStreet());
        assertEquals("Amsterdam", address.getCity());
    }

    @Test
    public void unknownPlaceFails() throws Exception {
        Object outcome = geocode(Jobs.application(), "Utrecht").get(0);
        // A place the stub server does not know must reach onFailure with
        // NoLocationFoundException; the outcome's text is the failure message.
        assertTrue(String.valueOf(outcome), outcome instanceof GeoCodeTask.NoLocationFoundException);
    }
}
