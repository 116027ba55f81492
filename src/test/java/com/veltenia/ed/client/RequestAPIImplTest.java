/*
 * Exercises the three calls of RequestAPIImpl that it checks (search, getDetails and
 * reverseGeoCode) against a local DirectoryServer that is started once before all tests and
 * stopped after them. Each test fills a command object, sends it through the shared api field, and
 * checks one field of the parsed response, so every assertion depends on the fixed data that
 * server returns.
 */
package com.veltenia.ed.client;

import static org.junit.Assert.assertEquals;

import com.veltenia.ed.domain.SearchResponse;
import com.veltenia.ed.domain.SearchResultList;
import com.veltenia.ed.domain.command.GetDetailsCommand;
import com.veltenia.ed.domain.command.ReverseGeocodeCommand;
import com.veltenia.ed.domain.command.SearchCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

/**
 * The calls of the non-V15 client that RequestAPIV15 does not offer, against the directory
 * stand-in, inside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestAPIImplTest {

    /**
     * JUnit builds a new test instance, and so a new client, for each test method. The client is
     * only given the server's base URL, so the server need not be running until a call is made.
     */
    private final RequestAPIImpl api = new RequestAPIImpl(DirectoryServer.BASE_URL);

    /**
     * Static and class-level, so one server serves all three tests. It must run before any call
     * through api.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    @Test
    public void searchFindsTheTownsListings() throws Exception {
        SearchCommand command = new SearchCommand();
        // One header id, one keyword and one location go in, so the response is expected to hold
        // exactly one result list, as the next assertion checks.
        command.setSearchType("yp");
        command.setVerticalHeaderIds(new int[] {43});
        command.setKeywords(new String[] {"pizza"});
        command.setLocations(new String[] {"Hengelo, Overijssel"});
        SearchResponse response = api.search(command);
        assertEquals(1, response.getSearchResultLists().size());
        SearchResultList list = response.getSearchResultLists().get(0);
        assertEquals("Pizzeria Da Marco", list.getNormalResults().get(0).getDisplayName());
    }

    @Test
    public void getDetailsReturnsTheListing() throws Exception {
        GetDetailsCommand command = new GetDetailsCommand();
        command.setDetailsId("wp-hgl-smit");
        // Only a details id is sent. The list still reports search type "wp", so the type comes
        // from the listing and not from the command.
        SearchResultList list = api.getDetails(command).getSearchResultLists().get(0);
        assertEquals("wp", list.getSearchType());
        assertEquals("Kerkstraat 10, Hengelo", list.getNormalResults().get(0).getDisplayShortAddress());
    }

    @Test
    public void reverseGeoCodeFindsTheNearestStreet() throws Exception {
        ReverseGeocodeCommand command = new ReverseGeocodeCommand();
        // Coordinates travel as strings, not numbers. With a maximum of one address, the first
        // entry is the nearest street.
        command.setLatitude("52.3701");
        command.setLongitude("4.8911");
        command.setMaxNumberOfAddresses(1);
        assertEquals("Kalverstraat", api.reverseGeoCode(command).getAddresses().get(0).getStreet());
    }
}
