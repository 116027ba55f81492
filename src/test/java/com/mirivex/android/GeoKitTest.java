/*
 * Exercises GeoKit's asynchronous calls (routing, geocoding, reverse geocoding, autocomplete, POI
 * search and lookups) against a local MapServer, and its map state (tile download into the disk
 * cache, pixel to position conversion, zooming). Each service call hands a fresh Reply to GeoKit
 * and then blocks on it until the listener callback stores the response. The map tests first call
 * showMap, which attaches a view and sizes the renderer's surface. Only after that are tile lists
 * and pixel conversions defined. The server is started once per class, and the GeoKit and its disk
 * cache are rebuilt before every test.
 */
package com.mirivex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mirivex.android.api.Address;
import com.mirivex.android.api.AutoCompleteRequest;
import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeFilter;
import com.mirivex.android.api.GeocodeRequest;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.POIFullDataRequest;
import com.mirivex.android.api.POIFullDataResponse;
import com.mirivex.android.api.POIPartialDataRequest;
import com.mirivex.android.api.POIPartialDataResponse;
import com.mirivex.android.api.POISearchRequest;
import com.mirivex.android.api.POISearchResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeRequest;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RouteResponse;
import com.mirivex.android.impl.DiskCache;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.draw.Tile;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mapservice.MapServer;

/** GeoKit's jobs against the map-service stand-in: routing, geocoding, POIs, tiles, pixel/map. */
@RunWith(RobolectricTestRunner.class)
public class GeoKitTest {

    /** Keeps the one reply a call gets (on the request thread). */
    static class Reply implements ResponseListener {
        /**
         * Opens once, on the first callback, so a Reply serves exactly one call; later callbacks
         * only overwrite response.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object response;

        private void set(Object r) {
            response = r;
            done.countDown();
        }

        @SuppressWarnings("unchecked")
        <T> T await() throws InterruptedException {
            // Fails the test after 20 seconds instead of hanging when GeoKit never calls back.
            assertTrue("no reply from the map service", done.await(20, TimeUnit.SECONDS));
            // The cast is unchecked, so a wrong type argument at the call site surfaces as a
            // ClassCastException where the result is assigned.
            return (T) response;
        }

        public void onAutoCompleteResponse(AutoCompleteResponse r) { set(r); }
        public void onGeocodeResponse(GeocodeResponse r) { set(r); }
        public void onReverseGeocodeResponse(ReverseGeocodeResponse r) { set(r); }
        public void onRouteResponse(RouteResponse r) { set(r); }
        public void onPOIFullDataResponse(POIFullDataResponse r) { set(r); }
        public void onPOIPartialDataResponse(POIPartialDataResponse r) { set(r); }
        public void onPOISearchResponse(POISearchResponse r) { set(r); }
    }

    private Application app;
    private GeoKit geoKit;

    @BeforeClass
    public static void startMapService() throws Exception {
        try {
            MapServer.start();
        } catch (BindException alreadyRunning) {
            // the stand-in started by the README command answers instead
        }
    }

    @Before
    public void createGeoKit() {
        app = RuntimeEnvironment.getApplication();
        DiskCache.instance = null; // the cache follows this test's cache dir
        // A new GeoKit per test keeps view, zoom and center state from leaking between tests.
        geoKit = new GeoKit(app, new Handler(Looper.getMainLooper()));
    }

    @Test
    public void routesThroughViaWithInstructions() throws Exception {
        RouteRequest request = new RouteRequest();
        request.setStart(new Position(Position.WGS84, 4.8960, 52.3745)); // Damrak, Amsterdam
        request.setVias(Arrays.asList(new Position(Position.WGS84, 6.3110, 52.0510))); // Spalstraat, Hengelo (Gld)
        request.setEnd(new Position(Position.WGS84, 6.7925, 52.2660)); // Marktstraat, Hengelo (Ov)
        request.setTransportMode(RouteRequest.TM_FASTEST_CAR);
        Reply reply = new Reply();
        geoKit.route(request, reply);
        Route route = reply.<RouteResponse>await().getRoute();

        assertEquals("KM", route.getDistanceUnit());
        assertTrue(route.getLength() > 180 && route.getLength() < 210);
        // Sets a lower bound on travel time that grows in proportion to the route length, with a
        // rate of 120 length units per 60 time units.
        assertTrue(route.getTime() > route.getLength() / 120 * 60);
        Position[] geometry = route.getGeometryPositions();
        // The levels array runs parallel to the positions, one entry per vertex.
        assertEquals(geometry.length, route.getGeometryLevels().length);
        // The first vertex lies at the requested start latitude and the last at the end longitude,
        // each within 1e-4 degrees.
        assertEquals(52.3745, geometry[0].getWGS84Latitude(), 1e-4);
        assertEquals(6.7925, geometry[geometry.length - 1].getWGS84Longitude(), 1e-4);
        List<String> types = new ArrayList<String>();
        for (RouteInstruction instruction : route.getInstructions()) {
            // The maneuver type is read from the instruction's attribute map, not from a typed
            // getter.
            String type = instruction.getAttributes().get("man-type");
            types.add(type);
            if (type.equals("TURN")) {
                // A turn heading is LEFT or RIGHT followed by one digit from 1 to 3, for example
                // RIGHT2.
                assertTrue(instruction.getAttributes().get("man-heading").matches("(LEFT|RIGHT)[123]"));
            }
        }
        assertEquals("START", types.get(0));
        assertEquals("END", types.get(types.size() - 1));
        assertTrue(types.contains("VIA") && types.contains("TURN"));
        RouteInstruction via = route.getInstructions().get(types.indexOf("VIA"));
        // getVertexIndex indexes into the geometry array, so the via instruction must point at the
        // vertex at the via's latitude.
        assertEquals(52.0510, geometry[via.getVertexIndex()].getWGS84Latitude(), 1e-4);
    }

    @Test
    public void geocodesReverseGeocodesAndCompletes() throws Exception {
        GeocodeRequest free = new GeocodeRequest();
        free.setFree("Damrak Amsterdam");
        Reply reply = new Reply();
        geoKit.geocode(free, reply);
        Address damrak = reply.<GeocodeResponse>await().getGeocodedAddresses().get(0);
        assertEquals("Damrak", damrak.getStreet());
        assertEquals("1012 LG", damrak.getPostcode());
        // Asserts that an absent county comes back as an empty string, not null.
        assertEquals("", damrak.getCounty());
        assertEquals(52.3745, damrak.getPosition().getWGS84Latitude(), 1e-5);

        GeocodeRequest fields = new GeocodeRequest();
        fields.setStreet("Marktstraat");
        fields.setStreetnumber("3");
        fields.setCity("Hengelo");
        fields.setState("Overijssel");
        // A new Reply is required because the previous latch is already open; reusing it would
        // return the earlier response at once.
        reply = new Reply();
        geoKit.geocode(fields, reply);
        List<Address> found = reply.<GeocodeResponse>await().getGeocodedAddresses();
        assertEquals(1, found.size());
        assertEquals("7551 DR", found.get(0).getPostcode());
        assertEquals("3", found.get(0).getStreetNumber());

        ReverseGeocodeRequest near = new ReverseGeocodeRequest();
        near.setPosition1(new Position(Position.WGS84, 4.8963, 52.3746));
        near.setRadius(200);
        reply = new Reply();
        geoKit.reverseGeocode(near, reply);
        Address nearest = reply.<ReverseGeocodeResponse>await().getReverseGeocodedAddresses().get(0);
        assertEquals("Damrak", nearest.getStreet());
        assertEquals("Amsterdam", nearest.getCity());
        // Asserts that the queried point is within 50 distance units of the nearest address, well
        // inside the 200 search radius.
        assertTrue(nearest.getDistance() < 50);

        AutoCompleteRequest typed = new AutoCompleteRequest();
        typed.setComp("Hengelo Ov");
        reply = new Reply();
        geoKit.autoComplete(typed, reply);
        List<Address> suggestions = reply.<AutoCompleteResponse>await().getSuggestions();
        assertEquals("Hengelo (Overijssel)", suggestions.get(0).getDisplayForm());
        // The first suggestion is checked by its display form, and the total number of suggestions
        // is exactly 4.
        assertEquals(4, suggestions.size());
    }

    @Test
    public void requestsThatCannotBeBuiltAreAnsweredWithAnError() throws Exception {
        Reply reply = new Reply();
        geoKit.autoComplete(new AutoCompleteRequest(), reply); // no comp
        assertEquals("1203", reply.<AutoCompleteResponse>await().getErrorCode());

        GeocodeRequest filtered = new GeocodeRequest();
        filtered.setFree("Damrak Amsterdam");
        // The filter's name is a single blank, which makes the request unbuildable even though the
        // free text is valid.
        filtered.setFilters(Arrays.asList(new GeocodeFilter(" ", Arrays.asList("nl"))));
        reply = new Reply();
        geoKit.geocode(filtered, reply);
        assertEquals("1203", reply.<GeocodeResponse>await().getErrorCode());

        ReverseGeocodeRequest noArea = new ReverseGeocodeRequest(); // neither position2 nor radius
        noArea.setPosition1(new Position(Position.WGS84, 4.8963, 52.3746));
        reply = new Reply();
        geoKit.reverseGeocode(noArea, reply);
        assertEquals("1203", reply.<ReverseGeocodeResponse>await().getErrorCode());
    }

    @Test
    public void searchesAndReadsPointsOfInterest() throws Exception {
        POISearchRequest search = new POISearchRequest();
        search.setAttributeNames(Arrays.asList("name", "hours"));
        search.setBucketStart(0);
        search.setBucketEnd(0);
        search.setFree("Hengelo");
        Reply reply = new Reply();
        geoKit.poiSearch(search, reply);
        POISearchResponse ambiguous = reply.await();
        // Ambiguous free text gives search status -2 and lists the candidate addresses in place of
        // POIs.
        assertEquals(-2, ambiguous.getSearchStatus());
        assertEquals(2, ambiguous.getAmbigiousAddresses().size());

        // Clearing the free text makes the reused request search around point1 within the radius.
        search.setFree(null);
        search.setPoint1(new Position(Position.WGS84, 6.7931, 52.2658));
        search.setRadius(2000);
        reply = new Reply();
        geoKit.poiSearch(search, reply);
        POISearchResponse near = reply.await();
        assertEquals(3, near.getTotalResponses());
        // Bucket bounds are inclusive, so start 0 and end 0 return one POI out of the 3 found.
        assertEquals(1, near.getPois().size());
        assertEquals("Bakkerij de Markt", near.getPois().get(0).getAttributes().get(0).getValue());

        POISearchRequest next = new POISearchRequest();
        // The session key from the previous response continues that search; buckets 1 to 2 return
        // the remaining two POIs.
        next.setSessionKey(near.getSessionKey());
        next.setAttributeNames(Arrays.asList("name"));
        next.setBucketStart(1);
        next.setBucketEnd(2);
        reply = new Reply();
        geoKit.poiSearch(next, reply);
        POISearchResponse page = reply.await();
        assertEquals(2, page.getPois().size());
        assertEquals("Fietsenmaker Oost", page.getPois().get(0).getAttributes().get(0).getValue());

        POIPartialDataRequest partial = new POIPartialDataRequest();
        partial.setIDs(Arrays.asList("ams-2", "hgl-1"));
        partial.setAttributeNames(Arrays.asList("name", "phone"));
        reply = new Reply();
        geoKit.poiPartialData(partial, reply);
        POIPartialDataResponse two = reply.await();
        assertEquals(2, two.getPois().size());
        // Attributes follow the requested names in order, so index 1 of the second POI holds its
        // phone value.
        assertEquals("0575 555 301", two.getPois().get(1).getAttributes().get(1).getValue());

        POIFullDataRequest full = new POIFullDataRequest();
        full.setID("ams-1");
        reply = new Reply();
        geoKit.poiFullData(full, reply);
        POIFullDataResponse cafe = reply.await();
        // A full-data lookup returns every attribute; index 6 holds a multi-line value.
        assertEquals("Mo-Sa 9-23\nSu 10-22", cafe.getPoi().getAttributes().get(6).getValue());
        assertEquals(52.3733, cafe.getPoi().getPosition().getWGS84Latitude(), 1e-5);

        full.setID("none");
        reply = new Reply();
        geoKit.poiFullData(full, reply);
        POIFullDataResponse unknown = reply.await();
        // An unknown ID yields a response with no POI and error code 404, not a missing callback.
        assertNull(unknown.getPoi());
        assertEquals("404", unknown.getErrorCode());
    }

    /** Attaches a view and makes its viewport ready as the GL surface would. */
    private GeoKitContext showMap(Position center, int zoom) {
        geoKit.attachToView(new GeoKitView(app, null));
        geoKit.setCenterAndZoomLevel(center, zoom, false);
        GeoKitContext context = geoKit.getGeoKitContext();
        // Calls the GL callback directly with a 480 by 800 surface; the tile list and pixel
        // conversions depend on this viewport size.
        context.worldView.mRenderer.onSurfaceChanged(null, 480, 800);
        return context;
    }

    @Test
    public void downloadsVisibleTilesIntoDiskCache() throws Exception {
        GeoKitContext context = showMap(new Position(Position.WGS84, 4.8922, 52.3731), 12);
        List<Tile> tiles = new ArrayList<Tile>();
        // Only non-null entries count; the display array can contain null slots.
        for (Tile tile : context.tileManager.tileIDsToDisplay) {
            if (tile != null) {
                tiles.add(tile);
            }
        }
        assertTrue(tiles.size() >= 6);
        // One deadline of 20 seconds covers all tiles together, not each tile separately.
        long end = System.currentTimeMillis() + 20000;
        for (Tile tile : tiles) {
            // Polls until the tile reaches state 1, which the test treats as downloaded.
            while (tile.state != 1 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertEquals(1, tile.state);
            // The tile's ID is used as the cache file name inside the app's cache directory, and
            // that file must be non-empty.
            assertTrue(new File(app.getCacheDir(), tile.ID).length() > 0);
            assertNotNull(DiskCache.getInstance().get(tile.ID).get());
        }
    }

    @Test
    public void convertsPixelsAndZoomsAroundAPoint() {
        Position dam = new Position(Position.WGS84, 4.8922, 52.3731);
        showMap(dam, 12);
        Point center = geoKit.toPixels(dam);
        // In the 480 by 800 viewport the map center lands at half of each size: 480 / 2 = 240 and
        // 800 / 2 = 400.
        assertEquals(240, center.getX());
        assertEquals(400, center.getY());
        Position corner = geoKit.fromPixels(new Point(0, 0));
        // Pixel y grows downward, so the top-left pixel lies west and north of the center.
        assertTrue(corner.getWGS84Longitude() < 4.8922 && corner.getWGS84Latitude() > 52.3731);

        Position underFinger = geoKit.fromPixels(new Point(100, 200));
        // Zooming in about a point keeps the position under that point fixed, to within one pixel,
        // while the zoom goes from 12 to 13.
        geoKit.zoomIn(new Point(100, 200), false);
        assertEquals(13, geoKit.getZoomLevel());
        Point after = geoKit.toPixels(underFinger);
        assertEquals(100, after.getX(), 1);
        assertEquals(200, after.getY(), 1);

        Position hengelo = new Position(Position.WGS84, 6.7931, 52.2658);
        geoKit.moveTo(hengelo, false);
        // moveTo centers exactly on the given position, to within 1e-9 degrees.
        assertEquals(52.2658, geoKit.getCenter().getWGS84Latitude(), 1e-9);
        Box streets = new Box(new Position(Position.WGS84, 6.7850, 52.2640), new Position(Position.WGS84, 6.8010, 52.2690));
        // getBoundsZoomLevel picks a zoom at which the box fits the viewport, which the next lines
        // check at both corners.
        geoKit.setZoomLevel(geoKit.getBoundsZoomLevel(streets), false);
        Point sw = geoKit.toPixels(streets.getSouthWest()), ne = geoKit.toPixels(streets.getNorthEast());
        // The south-west corner has the larger y because y grows downward, so its y is bounded by
        // the height of 800 and the north-east corner's y by 0.
        assertTrue(sw.getX() >= 0 && sw.getY() <= 800 && ne.getX() <= 480 && ne.getY() >= 0);
    }
}
