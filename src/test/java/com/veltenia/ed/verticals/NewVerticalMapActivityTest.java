/*
 * Drives the map screen through searches against the local directory and map servers, and checks
 * what the GL map shows by reading the overlay list of its GeoKitContext. search dispatches the
 * app's own search and opens the screen it leads to. attach captures the view and context that
 * every helper reads, and pins polls the annotation count while the looper runs. Touch helpers
 * turn geographic positions into screen pixels with the map's own projection. searchedAgain feeds
 * the map's own started intent back into it, as singleTop delivery would.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.android.Position;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.OverlayAndZIndexWrapper;
import com.mirivex.android.impl.draw.Tile;
import com.mirivex.android.overlay.Annotation;
import com.mirivex.android.overlay.Circle;
import com.veltenia.android.maps.tridoo.TridooMapView;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.VerticalIntent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
public class NewVerticalMapActivityTest {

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
     * These are set by search, and again by attach after recreate. Every helper reads them, so
     * attach must run whenever the activity instance changes.
     */
    private ActivityController<NewVerticalMapActivity> controller;
    private NewVerticalMapActivity map;
    private TridooMapView mapView;
    private GeoKitContext context;

    /** Searches as the search screen does and opens the map its intent leads to. */
    private void search(String keyword, String location) throws Exception {
        // This is the same call the app's search screen makes. It records a search batch and
        // starts a screen intent, which the shadow application captures.
        Jobs.application().getSearchDispatcher().dispatchSearch(Jobs.application(), "result", "map", "yp", 42,
                Jobs.application().getEnabledVerticalHeaderIds(), keyword, location, false);
        // Screens.open resolves that intent through the manifest, so the test runs whichever
        // activity the dispatcher picked.
        controller = Screens.open(shadowOf(Jobs.application()).getNextStartedActivity());
        attach();
    }

    /** Takes the controller's screen and its map view. */
    private void attach() {
        map = controller.get();
        mapView = (TridooMapView) map.findViewById(R.id.mapview);
        // no GL callback runs here: the renderer is told each size of the view as the surface would
        mapView.worldView.mRenderer.onSurfaceChanged(null, mapView.getWidth(), mapView.getHeight());
        // Later layouts, such as size changes after recreation, reach the renderer through this
        // listener, with width right - left and height bottom - top.
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mapView.worldView.mRenderer.onSurfaceChanged(null, right - left, bottom - top);
            }
        });
        // Overlays, projection and tile manager all hang off this context. It belongs to the
        // current view, so it must be read again after recreate.
        context = mapView.worldView.gkContext;
    }

    /**
     * Counts overlays by isInstance, so subclasses count too. pins uses it with Annotation, which
     * also covers the bubble, the device pin and the crosshair.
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

    private void pins(final int count) throws Exception {
        // Polls until the count is exact, not at least that number. A count that overshoots and
        // stays over times out.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return count(Annotation.class) == count;
            }
        });
    }

    private void tap(Location location) {
        com.mirivex.android.Point point = context.geokit.toPixels(
                new Position(Position.WGS84, location.getLongitude(), location.getLatitude()));
        // Touches 10 pixels above the projected position. A position projected to (240, 400) is
        // touched at (240, 390).
        touch(point.getX(), point.getY() - 10);
    }

    private void touch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, short enough to count as a tap rather than a drag
        // or a long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock by one second, so handlers posted by the tap (bubble,
        // footer) get to run.
        Screens.idle(1000);
    }

    /** Taps the view of the shown bubble (the annotation over the pins) where the map draws it. */
    private void tapBubble(int id) {
        Annotation bubble = null;
        for (OverlayAndZIndexWrapper wrapper : context.overlays) {
            // The bubble is the overlay at z-index 1. If several overlays have it, the last one in
            // the list is taken.
            if (wrapper.zIndex == 1) {
                bubble = (Annotation) wrapper.overlay;
            }
        }
        View view = bubble.getView();
        View button = view.findViewById(id);
        int x = button.getWidth() / 2;
        int y = button.getHeight() / 2;
        // Adds the left and top of the button and of each parent up to the bubble's root view,
        // giving the button centre in bubble coordinates. For example, a 40x20 button at left 10,
        // inside a parent at left 5, gives x = 20 + 10 + 5 = 35.
        for (View v = button; v != view; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        com.mirivex.android.Point point = context.geokit.toPixels(bubble.getPosition());
        // Moves from bubble coordinates to map pixels. The view is centred horizontally on the
        // projected position shifted by the anchor's x.
        x += point.getX() + bubble.getAnchor().getX() - view.getWidth() / 2;
        // Vertically the anchor's y lifts the view above the position, and half the view height
        // moves from its centre to its top.
        y += point.getY() - bubble.getAnchor().getY() - view.getHeight() / 2;
        touch(x, y);
    }

    /** One pin per listing, framed; a tap on a pin shows its bubble and the call footer. */
    @Test
    @Config(application = Screens.ClassicApplication.class, qualifiers = "w480dp-h800dp")
    public void resultsArePinsAndATapShowsTheBubbleAndCallFooter() throws Exception {
        // A null keyword with only a place searches everything there.
        search(null, "Amsterdam");
        // Seven annotations here: no device location is set in this test.
        pins(7);
        assertEquals("", ((TextView) map.findViewById(R.id.status)).getText().toString());
        // framed: the box of the seven businesses (52.3649-52.3760, 4.8836-4.8970)
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // The expected centre is the middle of that box: (52.3649 + 52.3760) / 2 ≈
                // 52.37045 and (4.8836 + 4.8970) / 2 = 4.8903, each within 0.001 degrees.
                return Math.abs(mapView.getLocation().getLatitude() - 52.37045) < 0.001
                        && Math.abs(mapView.getLocation().getLongitude() - 4.8903) < 0.001;
            }
        });

        Location dentist = new Location("test");
        dentist.setLatitude(52.3740);
        dentist.setLongitude(4.8955);
        // tap converts this point to pixels with the map's projection, so it does not depend on
        // the zoom the framing chose.
        tap(dentist);
        // The bubble that the tap opens adds an eighth annotation.
        pins(8);
        View footer = map.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("Tandartspraktijk Damrak", ((TextView) map.findViewById(R.id.business_title)).getText().toString());
        Button call = (Button) footer.findViewById(R.id.call);
        call.performClick();
        // Screens.next asserts that something was started and consumes it. Only the dial action is
        // checked.
        Intent dial = Screens.next(map);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // Share opens a dialog fragment in this activity rather than a new screen, so the fragment
        // is looked up by its tag.
        tapBubble(R.id.share);
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag("shareDialog"));
        // Each button that starts a screen is checked by the intent name the app set. next
        // consumes each intent, so the following tap is checked against its own.
        tapBubble(R.id.direction);
        assertEquals("editRoute", VerticalIntent.getName(Screens.next(map)));
        tapBubble(R.id.name);
        assertEquals("showDetails", VerticalIntent.getName(Screens.next(map)));
    }

    /** A screen made again (as on rotation) shows the same results and search text. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void aRecreatedMapKeepsItsResults() throws Exception {
        search(null, "Amsterdam");
        pins(7);
        String text = ((TextView) map.findViewById(R.id.searchinput)).getText().toString();
        // the map's move to the results (a retry until the view is ready, then the animation)
        // ends before the screen goes
        Screens.idle(1000);
        // recreate destroys this activity and builds a new one from its saved state, so attach
        // must rebind map, mapView and context before pins are counted again.
        controller.recreate();
        attach();
        pins(7);
        assertEquals(text, ((TextView) map.findViewById(R.id.searchinput)).getText().toString());
    }

    /** The menu's yellow/white pages switch shows the people found by the same search. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void typeMenuSwitchesToWhitePages() throws Exception {
        search(null, "Amsterdam");
        pins(7);
        // The switch shows up on the map itself: the pins drop to two, and the intent's search
        // type reads back as wp.
        shadowOf(map).clickMenuItem(R.id.menutype);
        pins(2);
        assertEquals("wp", ShowSearchIntent.getSearchType(map.getIntent()));
    }

    /** The tiles come from the map service; the device's fix is drawn as the GPS circle and pin. */
    @Test
    public void tilesComeFromTheMapServiceAndTheDevicesFixIsShown() throws Exception {
        LocationManager locationManager = (LocationManager) Jobs.application().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, and a location posted, before the search, so the map screen finds them
        // as soon as it is built.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3700);
        fix.setLongitude(4.8910);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        search(null, "Amsterdam");
        // seven businesses, the GPS pin and the crosshair
        pins(9);
        // Exactly one Circle overlay is expected, drawn for the device location.
        assertEquals(1, count(Circle.class));

        // every tile on screen is loaded (state 1) from the map service
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                int loaded = 0;
                // Null slots are skipped. Any tile not in state 1 fails this poll. A list holding
                // only nulls keeps polling until a tile appears.
                for (Tile tile : context.tileManager.tileIDsToDisplay) {
                    if (tile != null && tile.state != 1) {
                        return false;
                    }
                    loaded += tile != null ? 1 : 0;
                }
                return loaded > 0;
            }
        });
    }

    /** The search the map started (singleTop: the map itself takes it), once its pins are drawn. */
    private SearchBatch searchedAgain(int pins) throws Exception {
        Intent intent = Screens.next(map);
        // Checks that the manifest sends the intent back to the map activity itself, before
        // delivering it with newIntent as singleTop would.
        assertEquals(NewVerticalMapActivity.class.getName(),
                Jobs.application().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller.newIntent(intent);
        pins(pins);
        // Reads the batch named by the map's intent after delivery. The pins are waited for first,
        // so that search has run.
        return Jobs.application().getDatabase().selectSearchBatch(ShowSearchIntent.getSearchBatchId(map.getIntent()));
    }

    /**
     * Enables GPS and posts a location with 20 m accuracy, timed now. It returns the location so
     * callers can compare the stored search location with it.
     */
    private static Location fix(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) Jobs.application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        return fix;
    }

    /** A town name two towns share: the map asks which one, and shows the chosen town's matches. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void aTownNameTwoTownsShareAsksWhichOne() throws Exception {
        search("bakker", "Hengelo");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.getSupportFragmentManager().findFragmentByTag("disambiguationDialog") != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("disambiguationDialog")).getDialog();
        ListView choices = dialog.getListView();
        assertEquals(2, choices.getCount());
        // Position 1 is the second town. performItemClick goes through the list's click listener,
        // as a tap would.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        // Waits for one annotation once the chosen town's search has run.
        SearchBatch batch = searchedAgain(1);
        // The stored location key names the chosen town, not the shared name that was typed.
        assertEquals("hengelo-gld", batch.getLocationKey());
        assertEquals("bakker", batch.getKeyword());
    }

    /** The lock button searches again at the device's fix and keeps that place. */
    @Test
    public void lockLocationSearchesAtTheDevicesFix() throws Exception {
        // The device is in Amsterdam while the search names a town elsewhere, so the lock visibly
        // moves the search.
        Location damrak = fix(52.3745, 4.8960);
        search(null, "Hengelo, Gelderland");
        // three businesses, the GPS pin and the crosshair
        pins(5);
        map.findViewById(R.id.lockmylocation).performClick();
        // the seven businesses of Amsterdam within the search radius of the fix
        SearchBatch batch = searchedAgain(9);
        // The batch keeps the device location to within 1e-9 degrees, not the town that was typed.
        assertTrue(batch.isLockedLocation());
        assertEquals(damrak.getLatitude(), batch.getSearchLocation().getLatitude(), 1e-9);
        assertEquals(damrak.getLongitude(), batch.getSearchLocation().getLongitude(), 1e-9);
    }

    /** Lingering after a drag offers a search at the spot, named by its address. */
    @Test
    public void lingeringAfterADragOffersSearchHere() throws Exception {
        search(null, "Amsterdam");
        pins(8);
        long now = SystemClock.uptimeMillis();
        // A vertical drag from y=100 to y=200 over 100 ms pans the map. The address row must then
        // appear for the new centre.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 200, 0));
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                View address = map.findViewById(R.id.address);
                return address != null && address.getVisibility() == View.VISIBLE;
            }
        });
        String address = ((TextView) map.findViewById(R.id.address)).getText().toString();
        assertTrue(address, address.endsWith("Amsterdam"));
        // Read after the address shows, so it is the centre that the search button will use.
        Location spot = mapView.getLocation();
        map.findViewById(R.id.search).performClick();
        SearchBatch batch = searchedAgain(8);
        assertEquals(address, batch.getLocationName());
        // Within 1e-6 degrees: the batch takes the map's centre as its search location.
        assertEquals(spot.getLatitude(), batch.getSearchLocation().getLatitude(), 1e-6);
    }

    /** Classic: a long press drops a pin whose bubble searches there from the search screen. */
    @Test
    @Config(application = Screens.ClassicApplication.class, qualifiers = "w480dp-h800dp")
    public void longPressPinSearchesThere() throws Exception {
        search("restaurant", "Amsterdam");
        pins(3);
        long now = SystemClock.uptimeMillis();
        // Down, then one second of looper time before up at the same spot: held long enough to
        // count as a long press, which drops a pin.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 300, 0));
        Screens.idle(1000);
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 240, 300, 0));
        // Waits for the search button in the z-index 1 bubble to become enabled before tapping it.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                for (OverlayAndZIndexWrapper wrapper : context.overlays) {
                    if (wrapper.zIndex == 1) {
                        return wrapper.overlay.getView().findViewById(R.id.search).isEnabled();
                    }
                }
                return false;
            }
        });
        tapBubble(R.id.search);
        // In the classic vertical, the bubble's search opens the search screen rather than
        // searching straight away.
        SearchActivity search = Screens.<SearchActivity>follow(map).get();
        String address = ((TextView) search.findViewById(R.id.locationinput)).getText().toString();
        assertTrue(address, address.endsWith("Amsterdam"));
        ((TextView) search.findViewById(R.id.typeinput)).setText("bakker");
        search.findViewById(R.id.locationsearchbutton).performClick();
        SearchBatch batch = Jobs.application().getDatabase().selectSearchBatch(
                ShowSearchIntent.getSearchBatchId(Screens.next(search)));
        assertEquals("bakker", batch.getKeyword());
        assertEquals(address, batch.getLocationName());
        assertTrue(batch.getSearchLocation() != null);
    }
}
