/*
 * Stores a two-point car route through the application's Database and checks that it comes back
 * PENDING. The same Route object is then stored again after adding an instruction, a geometry and
 * a distance, marked READY and read back both ways. The list read is checked for status, distance
 * and the order of waypoint types; the map read is checked for the geometry. The second
 * insertRoute must return the first id, so the row is replaced in place rather than added.
 */
package com.veltenia.ed.verticals.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.veltenia.android.maps.route.GeometryLocation;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteStorageTest {

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** A new route is stored PENDING; once the map service answers it is stored again in place, READY. */
    @Test
    public void storesRouteAndReplacesItsPointsWhenReady() {
        Database database = ((VerticalApplication) RuntimeEnvironment.getApplication()).getDatabase();
        Route route = new Route();
        route.setTransportationMode(Route.BY_CAR);
        route.addWayPoint(new ViaPoint(at(52.3745, 4.8960), "Damrak", 7));
        route.addWayPoint(new ViaPoint(at(52.2660, 6.7925), "Marktstraat", 8));
        // This id is what both select methods and the second insert are checked against.
        long id = database.insertRoute(route);

        Route pending = database.selectRouteForMap(id);
        assertEquals(Route.Status.PENDING, pending.getStatus());
        assertEquals(2, pending.getWaypoints().size());
        // The ViaPoint ids given at construction, 7 and 8, survive the round trip.
        assertEquals(8, ((ViaPoint) pending.getWaypoints().get(1)).getId());

        List<Location> points = new ArrayList<Location>(pending.getWaypoints());
        // The instruction goes between the two via points, so after the second store index 1 must
        // read back as an Instruction and index 2 as the Marktstraat ViaPoint.
        points.add(1, new Instruction(at(52.30, 5.50), "A1", 3600, 120000.5, Route.ROUTEACTION_KEEP_LEFT, Route.HEADING_LEFT));
        pending.setWaypoints(points);
        List<GeometryLocation> geometry = new ArrayList<GeometryLocation>();
        // Point i gets latitude 52.3 − 0.05i, longitude 4.9 + i and level 1 << i, so the last
        // point (i = 2) has longitude 6.9 and level 4, as asserted below.
        for (int i = 0; i < 3; i++) {
            GeometryLocation point = new GeometryLocation();
            point.setLatitude(52.3 - i * 0.05);
            point.setLongitude(4.9 + i);
            point.setLevel(1 << i);
            geometry.add(point);
        }
        pending.setGeometry(geometry);
        pending.setDistance(131000);
        assertEquals(id, database.insertRoute(pending));
        pending.setStatus(Route.Status.READY);
        // The status is written by its own call after the second insert.
        database.setRouteStatus(pending);

        Route list = database.selectRouteForList(id);
        assertEquals(Route.Status.READY, list.getStatus());
        assertEquals(131000, list.getDistance());
        assertEquals(3, list.getWaypoints().size());
        Instruction instruction = (Instruction) list.getWaypoints().get(1);
        assertEquals("A1", instruction.getText());
        assertEquals(Route.ROUTEACTION_KEEP_LEFT, instruction.getAction());
        assertTrue(list.getWaypoints().get(2) instanceof ViaPoint);
        Route map = database.selectRouteForMap(id);
        assertEquals(3, map.getGeometry().size());
        assertEquals(4, map.getGeometry().get(2).getLevel());
        assertEquals(6.9, map.getGeometry().get(2).getLongitude(), 1e-9);
    }
}
