/*
 * Drives the app's screens end to end under Robolectric: a search from the home screen puts result
 * pins on the map, a tap on a pin opens its bubble, and the bubble leads to the directions form
 * whose submission starts the map screen with a route. Every hop waits for the activity the app
 * started, builds that screen from the started intent, and polls the database until the route is
 * ready before checking the map's overlay list. One map controller and its view are kept for the
 * whole test, so later searches and routes reach the same screen through newIntent.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.android.Position;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.OverlayAndZIndexWrapper;
import com.mirivex.android.overlay.Annotation;
import com.mirivex.android.overlay.Polyline;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.android.maps.tridoo.TridooMapView;
import com.veltenia.ed.verticals.adapter.SuggestionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Directions: from a listing's bubble on the map through the directions form to the route
 * the map service computes, drawn on the map and listed step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    /**
     * Points are {latitude, longitude}; pinZ compares only index 0, and tap hands them to Position
     * with the indexes swapped.
     */
    private static final double[] PIZZERIA = {52.3658, 4.8848};
    private static final double[] DAMRAK = {52.3745, 4.8960};
    private static final double[] CAFE = {52.3749, 4.8836};

    /**
     * Runs once for the class, so every test uses the same servers until stopServers runs after
     * the last test.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        Jobs.startServers();
    }

    @After
    public void drain() throws Exception {
        Jobs.drain();
    }

    @AfterClass
    public static void stopServers() {
        Jobs.stopServers();
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own application reference and
     * starts with map null, which search relies on.
     */
    private final VerticalApplication application = Jobs.application();
    private ActivityController<NewVerticalMapActivity> map;
    private TridooMapView mapView;

    /**
     * Idles by wall-clock time: each 10 ms sleep lets other threads make progress, then the paused
     * main looper is advanced 10 ms so posted and delayed callbacks run; idle(500) is about 50
     * such rounds.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The screen the app started last, once it has started one, checked to be the one the manifest resolves. */
    private Intent next(Class<? extends Activity> screen) throws InterruptedException {
        // Polls for up to 20 s; peek leaves the intent queued so getNextStartedActivity below
        // takes it and the next call sees the one after.
        for (long end = System.currentTimeMillis() + 20000;
                shadowOf(application).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            idle(10);
        }
        Intent intent = shadowOf(application).getNextStartedActivity();
        // Resolves through the package manager instead of reading the intent's component, so the
        // manifest must map the intent to the expected screen.
        assertEquals(screen.getName(), application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // setup takes the screen through create, start and resume to visible before it is
        // returned.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private List<OverlayAndZIndexWrapper> overlays() {
        return mapView.worldView.gkContext.overlays;
    }

    private int count(Class<?> type) {
        int count = 0;
        for (OverlayAndZIndexWrapper wrapper : overlays()) {
            // isInstance counts subclasses too, so every kind of Annotation on the map adds to
            // count(Annotation.class).
            count += type.isInstance(wrapper.overlay) ? 1 : 0;
        }
        return count;
    }

    /** The bubble on the map (the overlay at z 1), or null. */
    private View bubble() {
        for (OverlayAndZIndexWrapper wrapper : overlays()) {
            // The first wrapper at z 1 wins, so this relies on the bubble being the only overlay
            // at that z.
            if (wrapper.zIndex == 1) {
                return ((Annotation) wrapper.overlay).getView();
            }
        }
        return null;
    }

    /** The z of the pin (not the bubble) at a point. */
    private int pinZ(double[] point) {
        for (OverlayAndZIndexWrapper wrapper : overlays()) {
            // Excludes z 1 so the bubble is never taken for a pin, and matches on latitude alone
            // within 1e-9; -1 means no pin, which search polls on.
            if (wrapper.zIndex != 1 && wrapper.overlay instanceof Annotation
                    && Math.abs(wrapper.overlay.getPosition().getWGS84Latitude() - point[0]) < 1e-9) {
                return wrapper.zIndex;
            }
        }
        return -1;
    }

    /** Taps the map just above a point (on its pin) and returns the bubble that opened. */
    private View tap(double[] point) throws InterruptedException {
        GeoKitContext context = mapView.worldView.gkContext;
        // Projects with the map's current view, so it is only meaningful after the renderer has
        // its size and the map has stopped moving.
        com.mirivex.android.Point pixel = context.geokit.toPixels(new Position(Position.WGS84, point[1], point[0]));
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same pixel 10 px above the projected point, 50 ms apart.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.getX(), pixel.getY() - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.getX(), pixel.getY() - 10, 0));
        // Gives the bubble half a second to appear; bubble() yields null if none did.
        idle(500);
        return bubble();
    }

    /** The search screen's search for a place (null: the one it offers), its map screen once the pin at the point is shown. */
    private void search(SearchActivity search, String place, final double[] pin) throws Exception {
        // With null the field keeps what the screen opened with, e.g. the start's address after
        // searchNearBy.
        if (place != null) {
            ((TextView) search.findViewById(R.id.locationinput)).setText(place);
        }
        // The search is submitted through the search key event rather than a button.
        search.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        Intent intent = next(NewVerticalMapActivity.class);
        // The first search of a test builds the map screen; later ones go to the same instance,
        // keeping its route and overlays.
        if (map == null) {
            map = Robolectric.buildActivity(NewVerticalMapActivity.class, intent).setup();
            mapView = (TridooMapView) map.get().findViewById(R.id.mapview);
            // no GL surface here: the renderer is told its size by hand
            mapView.worldView.mRenderer.onSurfaceChanged(null, mapView.getWidth(), mapView.getHeight());
        } else {
            map.newIntent(intent);
        }
        // Waits until a pin matches the point's latitude before the map is left to move.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return pinZ(pin) != -1;
            }
        });
        // the map moves to the results on the looper's clock
        Screens.idle(2000);
    }

    /** From the start screen, a search for Amsterdam, then "route this way" in Pizzeria Napoli's bubble. */
    private DirectionsActivity directionsToPizzeria() throws Exception {
        // The home screen is built only for its click, which starts the search screen that open
        // then picks up.
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.searchinput).performClick();
        search(open(SearchActivity.class), "Amsterdam", PIZZERIA);
        // The bubble's direction button starts the directions form for the tapped listing.
        tap(PIZZERIA).findViewById(R.id.direction).performClick();
        return open(DirectionsActivity.class);
    }

    /** Starts the route from the form; the map screen (single top) takes it and draws it once the map service answered. */
    private Route route(Activity form) throws InterruptedException {
        form.findViewById(R.id.search).performClick();
        return route();
    }

    /** The route the app started last, shown by the map screen (single top) once the map service answered. */
    private Route route() throws InterruptedException {
        Intent intent = next(NewVerticalMapActivity.class);
        // Delivered as a new intent because the map screen already exists from the search.
        map.newIntent(intent);
        long id = ViewRouteIntent.getRouteId(intent);
        // Up to 20 s for the route's status to reach READY, then half a second more for the map to
        // draw it, before the list form is read.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && application.getDatabase().selectRouteForMap(id).getStatus() != Route.Status.READY; ) {
            idle(10);
        }
        idle(500);
        return application.getDatabase().selectRouteForList(id);
    }

    private static String name(Location waypoint) {
        // Every waypoint read through this must be a ViaPoint, otherwise the cast throws.
        return ((ViaPoint) waypoint).getName();
    }

    @Test
    public void routeFromAStreetToAListingIsDrawnAndListed() throws Exception {
        // The form opens with the current location as start and the listing as destination.
        DirectionsActivity form = directionsToPizzeria();
        TextView from = (TextView) form.findViewById(R.id.from);
        assertEquals("Current location", from.getText().toString());
        assertEquals("Pizzeria Napoli", ((TextView) form.findViewById(R.id.to)).getText().toString());
        from.requestFocus();
        from.setText("Damrak, Amsterdam");
        Route route = route(form);
        // Submitting the form closes it; the map screen takes over.
        assertTrue(form.isFinishing());

        // The first waypoint is the start, the last the destination, and those between are
        // Instruction steps, as the casts below assume.
        List<Location> waypoints = route.getWaypoints();
        assertEquals("Damrak, Amsterdam", name(waypoints.get(0)));
        assertEquals(DAMRAK[0], waypoints.get(0).getLatitude(), 1e-9);
        assertEquals("Pizzeria Napoli", name(waypoints.get(waypoints.size() - 1)));
        assertEquals(PIZZERIA[1], waypoints.get(waypoints.size() - 1).getLongitude(), 1e-9);
        // the route line and a pin for each point; the results' pins are gone
        assertEquals(1, count(Polyline.class));
        // Every waypoint has one Annotation, and exactly one Annotation besides them stays on the
        // map.
        assertEquals(waypoints.size(), count(Annotation.class) - 1);
        assertEquals(View.VISIBLE, map.get().findViewById(R.id.routemenucontainer).getVisibility());

        // next, next, previous: the start's bubble, the first step's, the start's again
        View next = map.get().findViewById(R.id.routenext);
        View previous = map.get().findViewById(R.id.routeprev);
        // The first next selects waypoint 0, where previous is disabled.
        next.performClick();
        idle(500);
        assertEquals("Damrak, Amsterdam", ((TextView) bubble().findViewById(R.id.text)).getText().toString());
        assertTrue(!previous.isEnabled());
        // the start's own pin is raised above the others, the line stays under them
        assertEquals(2, pinZ(DAMRAK));
        next.performClick();
        idle(500);
        // The second next moves the selection to waypoint 1, the first step.
        assertEquals(((Instruction) waypoints.get(1)).getText(),
                ((TextView) bubble().findViewById(R.id.text)).getText().toString());
        previous.performClick();
        idle(500);
        assertEquals("Damrak, Amsterdam", ((TextView) bubble().findViewById(R.id.text)).getText().toString());
        // only the selected waypoint's pin stays raised; a tap on a turn's pin opens its bubble
        // and puts the start's pin back among the route's
        double[] step = {waypoints.get(1).getLatitude(), waypoints.get(1).getLongitude()};
        double[] turn = {waypoints.get(2).getLatitude(), waypoints.get(2).getLongitude()};
        assertEquals(2, pinZ(DAMRAK));
        // Waypoint 1, shown before but no longer selected, sits at 999.
        assertEquals(999, pinZ(step));
        assertEquals(((Instruction) waypoints.get(2)).getText(), ((TextView) tap(turn).findViewById(R.id.text)).getText().toString());
        // Once the turn's bubble opens, the start's pin moves from 2 to 1000.
        assertEquals(1000, pinZ(DAMRAK));

        map.get().findViewById(R.id.hideroute).performClick();
        // Waits a full second before each visibility check of the route menu.
        idle(1000);
        assertEquals(View.GONE, map.get().findViewById(R.id.routemenu).getVisibility());
        map.get().findViewById(R.id.showroute).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, map.get().findViewById(R.id.routemenu).getVisibility());

        // the instructions, with the length and time of the map service
        map.get().findViewById(R.id.showinstructions).performClick();
        DirectionsListActivity list = open(DirectionsListActivity.class);
        // Built from the route's total length and time as stored from the map service's answer.
        assertEquals("Total: 1.6 km, 03:17", ((TextView) list.findViewById(R.id.total)).getText().toString());
        assertEquals("Damrak, Amsterdam", ((TextView) list.findViewById(R.id.fromtext)).getText().toString());
        ListView steps = (ListView) list.findViewById(R.id.instructions);
        assertEquals(waypoints.size(), steps.getAdapter().getCount());
        // The list has one row per waypoint, so row 2 is waypoint 2 and comes back as index 2 in
        // the map screen's intent.
        steps.performItemClick(null, 2, 2);
        assertEquals(2, ViewRouteIntent.getIndex(next(NewVerticalMapActivity.class)));

        // Clearing removes the route line and hides the whole route menu container.
        map.get().findViewById(R.id.clearroute).performClick();
        idle(500);
        assertEquals(0, count(Polyline.class));
        assertEquals(View.GONE, map.get().findViewById(R.id.routemenucontainer).getVisibility());
    }

    @Test
    public void walkingAndCarFromTheCurrentLocationTakeDifferentTimes() throws Exception {
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled but no location yet, submitting the form must wait instead of starting
        // a route.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DirectionsActivity form = directionsToPizzeria();
        // no fix yet: the form waits for the screen's location listener
        form.findViewById(R.id.search).performClick();
        idle(200);
        // Nothing has been started after 200 ms, so the form is still waiting.
        assertEquals(null, shadowOf(application).peekNextStartedActivity());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(DAMRAK[0]);
        fix.setLongitude(DAMRAK[1]);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The simulated location is the start point; route clicks search a second time and then
        // waits for the route.
        shadowOf(locationManager).simulateLocation(fix);
        Route car = route(form);
        // Car is the transport mode when the form is left as it was.
        assertEquals(Route.BY_CAR, car.getTransportationMode());
        assertEquals("Current location", name(car.getWaypoints().get(0)));
        assertEquals(DAMRAK[1], car.getWaypoints().get(0).getLongitude(), 1e-9);

        // edit: the form comes back filled in; swap the ends and walk
        map.get().findViewById(R.id.editroute).performClick();
        form = open(DirectionsActivity.class);
        TextView from = (TextView) form.findViewById(R.id.from);
        assertEquals("Current location", from.getText().toString());
        assertEquals("Pizzeria Napoli", ((TextView) form.findViewById(R.id.to)).getText().toString());
        // togglemode swaps start and destination, so the listing becomes the start.
        form.findViewById(R.id.togglemode).performClick();
        assertEquals("Pizzeria Napoli", from.getText().toString());
        form.findViewById(R.id.toggletransport).performClick();
        Route walk = route(form);
        assertEquals(Route.BY_FOOT, walk.getTransportationMode());
        assertEquals("Pizzeria Napoli", name(walk.getWaypoints().get(0)));
        // The walking route replaces the car route, so one line remains.
        assertEquals(1, count(Polyline.class));
        // Only the ratio is checked, so the exact times the servers return can vary.
        assertTrue(walk.getDuration() > 3 * car.getDuration());
    }

    @Test
    public void anUnknownPlaceGetsTheUnknownLocationMessage() throws Exception {
        DirectionsActivity form = directionsToPizzeria();
        TextView from = (TextView) form.findViewById(R.id.from);
        from.requestFocus();
        from.setText("Atlantis");
        // The unknown name goes to geocoding before any route is started.
        form.findViewById(R.id.search).performClick();
        // the geocoding's answer replaces the dialog that waits for it
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "Unknown location".equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        // On the message the form stays open and nothing was started.
        assertTrue(!form.isFinishing());
        assertEquals(null, shadowOf(application).getNextStartedActivity());

        // the suggestions offer the current location and the listing
        final ListView suggestions = (ListView) form.findViewById(R.id.suggestions);
        // Emptying the field brings back the suggestions; the wait ends when there are exactly
        // two.
        from.setText("");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Current location", ((SuggestionAdapter.Entry) suggestions.getAdapter().getItem(0)).getText());
        assertEquals("Pizzeria Napoli", ((SuggestionAdapter.Entry) suggestions.getAdapter().getItem(1)).getText());
        // Picking suggestion 0 writes its text into the start field.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("Current location", from.getText().toString());
    }

    @Test
    public void aViaStopFromAListingsBubbleChangesTheRoute() throws Exception {
        DirectionsActivity form = directionsToPizzeria();
        TextView from = (TextView) form.findViewById(R.id.from);
        from.requestFocus();
        from.setText("Damrak, Amsterdam");
        Route direct = route(form);

        // search near the start: its bubble opens the search screen, which searches there
        tap(DAMRAK).findViewById(R.id.searchNearBy).performClick();
        SearchActivity screen = open(SearchActivity.class);
        assertEquals("Damrak, Amsterdam", ((TextView) screen.findViewById(R.id.locationinput)).getText().toString());
        // Null keeps the address, and the results go to the same map screen as a new intent.
        search(screen, null, CAFE);

        // the route stays; the cafe's bubble offers to add it to the route
        assertEquals(1, count(Polyline.class));
        View bubble = tap(CAFE);
        // With a route on the map, the cafe's bubble hides direction and offers addtoroute
        // instead.
        assertEquals(View.GONE, bubble.findViewById(R.id.direction).getVisibility());
        bubble.findViewById(R.id.addtoroute).performClick();
        // Adding to the route starts the map screen directly, so there is no form to click.
        Route via = route();
        List<Location> waypoints = via.getWaypoints();
        assertEquals("Damrak, Amsterdam", name(waypoints.get(0)));
        assertEquals("Pizzeria Napoli", name(waypoints.get(waypoints.size() - 1)));
        // The via stop goes just before the destination.
        assertEquals("Cafe De Prinsengracht", name(waypoints.get(waypoints.size() - 2)));
        // The detour must add more than 300 to the distance, not just any amount.
        assertTrue(via.getDistance() > direct.getDistance() + 300);
        assertTrue(via.getDuration() > direct.getDuration());

        // back from the end to the via stop, whose bubble takes it out again
        map.get().findViewById(R.id.routeprev).performClick();
        map.get().findViewById(R.id.routeprev).performClick();
        idle(500);
        assertEquals("Cafe De Prinsengracht", ((TextView) bubble().findViewById(R.id.text)).getText().toString());
        bubble().findViewById(R.id.removeFromRoute).performClick();
        Route back = route();
        // Removing the stop gives back the direct route's waypoint count and exactly its distance.
        assertEquals(direct.getWaypoints().size(), back.getWaypoints().size());
        assertEquals(direct.getDistance(), back.getDistance());
    }
}
