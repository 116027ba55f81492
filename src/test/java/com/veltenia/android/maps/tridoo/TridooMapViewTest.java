/*
 * Puts a TridooMapView into a Robolectric Host activity and lays it out at 480 by 800. setUp sizes
 * the renderer by hand and centers the map at zoom 12. The tests then check how overlays turn into
 * GeoKit objects in the view's GeoKitContext: adapter items become pins that can be selected by a
 * tap, a GPS overlay becomes one pin and one circle that follow the latest fix, and a walking
 * route fetched from the local map service comes back with instructions and geometry and is drawn
 * as a polyline with annotations. count tallies overlays by class, and idle advances the main
 * looper so posted work runs.
 */
package com.veltenia.android.maps.tridoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mirivex.android.Position;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.OverlayAndZIndexWrapper;
import com.mirivex.android.overlay.Annotation;
import com.mirivex.android.overlay.Circle;
import com.mirivex.android.overlay.Polyline;
import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.adapters.RouteAdapter;
import com.veltenia.android.maps.listeners.MapAdapterListener;
import com.veltenia.android.maps.listeners.MapRouteListener;
import com.veltenia.android.maps.overlays.GpsOverlay;
import com.veltenia.android.maps.overlays.MapAdapterOverlay;
import com.veltenia.android.maps.overlays.RouteAdapterOverlay;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.mapservice.MapServer;

/** The map view over GeoKit, hosted by a TridooMapActivity as the app lays it out. */
@RunWith(RobolectricTestRunner.class)
public class TridooMapViewTest {

    /** A map activity whose route half is not used here. */
    public static class Host extends TridooMapActivity {
        /**
         * Empty bodies fill in the route methods, which these tests never call on the host.
         */
        public Route getRoute() { return null; }
        public void addToRoute(Route route, Location point, String id) { }
        public void addToRoute(Route route, Location point, String id, long timestamp) { }
        public void removeFromRoute(Route route, Location point) { }
        public void removeFromRoute(Route route, long timestamp) { }
    }

    private TridooMapView mapView;
    private GeoKitContext context;

    @BeforeClass
    public static void startMapService() throws Exception {
        try {
            // Same setup as GeoKitTest: a BindException leaves whichever server already holds the
            // port to answer.
            MapServer.start();
        } catch (BindException alreadyRunning) {
            // the stand-in started by the README command answers instead
        }
    }

    @Before
    public void setUp() {
        // The activity is only created, not started or resumed; the map view is attached to it by
        // hand.
        Host host = Robolectric.buildActivity(Host.class).create().get();
        mapView = new TridooMapView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(mapView);
        host.setMapView(mapView);
        // measure and layout give the view the same 480 by 800 size that the renderer is told
        // below, so view pixels and map pixels agree.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
        // no GL callback runs here: the renderer is told the surface size by hand
        mapView.worldView.mRenderer.onSurfaceChanged(null, 480, 800);
        // Overlays are read back from this context, the state behind the view itself.
        context = mapView.worldView.gkContext;
        mapView.moveTo(location(52.3731, 4.8922));
        mapView.setZoomLevel(12);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Counts wrappers whose overlay is an instance of type, so subclasses count too.
     */
    private int count(Class<?> type) {
        int count = 0;
        for (OverlayAndZIndexWrapper wrapper : context.overlays) {
            if (type.isInstance(wrapper.overlay)) {
                count++;
            }
        }
        return count;
    }

    private void idle(long millis) {
        // Advances the main looper clock and runs the tasks that fall due, such as delayed tap
        // handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adapterItemsBecomePinsAndATapNearOneSelectsIt() {
        final Location[] places = {location(52.3745, 4.8960), location(52.3655, 4.8845)};
        // -2 means no callback yet, distinct from any valid position.
        final int[] selected = {-2};
        MapAdapter adapter = new MapAdapter() {
            public Location getLocation(int index) { return places[index]; }
            public int getCount() { return places.length; }
            public Object getItem(int position) { return places[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return pin(); }
        };
        adapter.setMapAdapterListener(new MapAdapterListener() {
            public void onChangeSelected(MapAdapter mapAdapter, int position) {
                selected[0] = position;
            }
        });
        MapAdapterOverlay overlay = new MapAdapterOverlay(adapter);
        mapView.addOverlay(overlay);
        // Each adapter item becomes one Annotation as soon as the overlay is added.
        assertEquals(2, count(Annotation.class));

        // Position takes longitude first, so the Location's fields are passed in swapped order.
        com.mirivex.android.Point point = context.geokit.toPixels(
            new Position(Position.WGS84, places[1].getLongitude(), places[1].getLatitude()));
        long now = SystemClock.uptimeMillis();
        // The tap lands 3 pixels right of and 10 pixels above the item's point, so it checks the
        // hit area around the pin rather than the exact point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
            point.getX() + 3, point.getY() - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
            point.getX() + 3, point.getY() - 10, 0));
        // Half a second of looper time lets delayed tap handling run before selection is checked.
        idle(500);
        // Both the listener and the overlay must report item 1.
        assertEquals(1, selected[0]);
        assertEquals(1, overlay.getSelected());
    }

    @Test
    public void theGpsPinFollowsEachFixOnInvalidate() {
        final Location[] fix = {null};
        mapView.addOverlay(new GpsOverlay(mapView.getContext(), android.R.drawable.star_on,
                0xff0000ff, 0x440000ff) {
            // The overlay reads the fix through this method; while it is null nothing is drawn, so
            // no annotation exists yet.
            public Location getLocation() { return fix[0]; }
        });
        assertEquals(0, count(Annotation.class));
        fix[0] = location(52.3745, 4.8960);
        fix[0].setAccuracy(40);
        mapView.invalidate();
        fix[0] = location(52.3655, 4.8845);
        fix[0].setAccuracy(40);
        // Two fixes each followed by invalidate must still leave one pin and one accuracy circle,
        // with the pin at the second fix.
        mapView.invalidate();
        assertEquals(1, count(Circle.class));
        assertEquals(1, count(Annotation.class));
        for (OverlayAndZIndexWrapper wrapper : context.overlays) {
            if (wrapper.overlay instanceof Annotation) {
                assertEquals(4.8845, wrapper.overlay.getPosition().getWGS84Longitude(), 1e-6);
            }
        }
    }

    @Test
    public void aRouteComesBackWithInstructionTextsAndGeometryAndIsDrawn() throws Exception {
        Route route = new Route();
        List<Location> waypoints = new ArrayList<Location>();
        waypoints.add(new ViaPoint(location(52.3745, 4.8960), "Damrak"));
        ViaPoint via = new ViaPoint(location(52.3700, 4.8910), "Kalverstraat");
        waypoints.add(via);
        waypoints.add(new ViaPoint(location(52.3655, 4.8845), "Leidsestraat"));
        route.setWaypoints(waypoints);
        route.setTransportationMode(Route.BY_FOOT);
        final Route[] ready = {null};
        // The route is filled in asynchronously, and the listener records it once the service has
        // answered.
        mapView.getRoute(route, new MapRouteListener() {
            public void onRouteReady(Route route) { ready[0] = route; }
            public void onRouteFailed(Route route) { }
        });
        // Up to 1000 rounds of a 10 ms sleep plus 10 ms of looper time, so both the network work
        // and the main-looper callback get to run.
        for (int i = 0; i < 1000 && ready[0] == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        // The listener receives the same Route object, filled in place.
        assertSame(route, ready[0]);
        List<String> texts = new ArrayList<String>();
        List<Integer> headings = new ArrayList<Integer>();
        long seconds = 0;
        // Waypoints now mix Instruction entries with the original ViaPoints, in route order.
        for (Location point : route.getWaypoints()) {
            if (point instanceof Instruction) {
                Instruction instruction = (Instruction) point;
                texts.add(instruction.getText());
                headings.add(instruction.getHeading());
                seconds += instruction.getDuration();
            } else {
                texts.add(((ViaPoint) point).getName());
            }
        }
        // Three via names and five instruction texts, in route order.
        assertEquals(Arrays.asList("Damrak", "Head southwest on Damrak", "Turn left onto Kalverstraat",
            "Head southeast on Kalverstraat", "Kalverstraat", "Turn right onto Singel",
            "Continue on Leidsestraat", "Leidsestraat"), texts);
        // Headings come only from instructions: the two turns carry left and right, and the others
        // HEADING_NONE.
        assertEquals(Arrays.asList(Route.HEADING_NONE, Route.HEADING_LEFT, Route.HEADING_NONE,
            Route.HEADING_RIGHT, Route.HEADING_NONE), headings);
        // The original via object keeps its identity at index 4.
        assertSame(via, route.getWaypoints().get(4));
        assertEquals(1604, route.getDistance());
        // minutes are not cut to whole ones: the steps add up to the route's time
        assertEquals(route.getDuration(), seconds, 5);
        assertTrue(route.getDuration() % 60 != 0);
        // The geometry has more points than its two ends, and its first point carries a non-zero
        // level.
        assertTrue(route.getGeometry().size() > 2);
        assertTrue(route.getGeometry().get(0).getLevel() != 0);

        mapView.addOverlay(new RouteAdapterOverlay(new RouteAdapter(route) {
            public int getStrokeWidth() { return 4; }
            public int getStrokeColor() { return 0xff0000ff; }
            public View getStartView(int position, View view, ViewGroup parent) { return pin(); }
            public View getEndView(int position, View view, ViewGroup parent) { return pin(); }
            public View getViaView(int position, View view, ViewGroup parent) { return pin(); }
            public View getInstructionView(int position, View view, ViewGroup parent) { return pin(); }
        }));
        // One polyline for the line and one annotation for each of the eight waypoint entries.
        assertEquals(1, count(Polyline.class));
        assertEquals(8, count(Annotation.class));
    }

    /**
     * The minimum size gives each annotation a 20 by 30 view.
     */
    private View pin() {
        View pin = new View(mapView.getContext());
        pin.setMinimumWidth(20);
        pin.setMinimumHeight(30);
        return pin;
    }
}
