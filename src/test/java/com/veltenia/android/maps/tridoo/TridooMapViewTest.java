package com.veltenia.android.maps.tridoo;

import static org.junit.Assert.assertEquals;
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
import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.listeners.MapAdapterListener;
import com.veltenia.android.maps.overlays.GpsOverlay;
import com.veltenia.android.maps.overlays.MapAdapterOverlay;
import com.veltenia.android.maps.route.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The map view over GeoKit, hosted by a TridooMapActivity as the app lays it out. */
@RunWith(RobolectricTestRunner.class)
public class TridooMapViewTest {

    /** A map activity whose route half is not used here. */
    public static class Host extends TridooMapActivity {
        public Route getRoute() { return null; }
        public void addToRoute(Route route, Location point, String id) { }
        public void addToRoute(Route route, Location point, String id, long timestamp) { }
        public void removeFromRoute(Route route, Location point) { }
        public void removeFromRoute(Route route, long timestamp) { }
    }

    private TridooMapView mapView;
    private GeoKitContext context;

    @Before
    public void setUp() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        mapView = new TridooMapView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(mapView);
        host.setMapView(mapView);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
        // no GL callback runs here: the renderer is told the surface size by hand
        mapView.worldView.mRenderer.onSurfaceChanged(null, 480, 800);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adapterItemsBecomePinsAndATapNearOneSelectsIt() {
        final Location[] places = {location(52.3745, 4.8960), location(52.3655, 4.8845)};
        final int[] selected = {-2};
        MapAdapter adapter = new MapAdapter() {
            public Location getLocation(int index) { return places[index]; }
            public int getCount() { return places.length; }
            public Object getItem(int position) { return places[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View pin = new View(mapView.getContext());
                pin.setMinimumWidth(20);
                pin.setMinimumHeight(30);
                return pin;
            }
        };
        adapter.setMapAdapterListener(new MapAdapterListener() {
            public void onChangeSelected(MapAdapter mapAdapter, int position) {
                selected[0] = position;
            }
        });
        MapAdapterOverlay overlay = new MapAdapterOverlay(adapter);
        mapView.addOverlay(overlay);
        assertEquals(2, count(Annotation.class));

        com.mirivex.android.Point point = mapView.worldView.gkContext.geokit.toPixels(
            new Position(1, places[1].getLongitude(), places[1].getLatitude()));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
            point.getX() + 3, point.getY() - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
            point.getX() + 3, point.getY() - 10, 0));
        idle(500);
        assertEquals(1, selected[0]);
        assertEquals(1, overlay.getSelected());
    }

    @Test
    public void theGpsPinFollowsEachFixOnInvalidate() {
        final Location[] fix = {null};
        mapView.addOverlay(new GpsOverlay(mapView.getContext(), android.R.drawable.star_on,
                0xff0000ff, 0x440000ff) {
            public Location getLocation() { return fix[0]; }
        });
        assertEquals(0, count(Annotation.class));
        fix[0] = location(52.3745, 4.8960);
        fix[0].setAccuracy(40);
        mapView.invalidate();
        fix[0] = location(52.3655, 4.8845);
        fix[0].setAccuracy(40);
        mapView.invalidate();
        assertEquals(1, count(Circle.class));
        assertEquals(1, count(Annotation.class));
        for (OverlayAndZIndexWrapper wrapper : context.overlays) {
            if (wrapper.overlay instanceof Annotation) {
                assertEquals(4.8845, wrapper.overlay.getPosition().getWGS84Longitude(), 1e-6);
            }
        }
    }
}
