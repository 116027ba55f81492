package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mirivex.android.GeoKitView;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.OverlayAndZIndexWrapper;
import com.mirivex.android.overlay.Annotation;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.directory.DirectoryServer;
import stubs.mapservice.MapServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DirectoryServer.start();
        try {
            MapServer.start();
        } catch (BindException alreadyRunning) {
            // the stand-in started by the README command answers instead
        }
    }

    @AfterClass
    public static void stopServers() {
        DirectoryServer.stop();
        MapServer.stop();
    }

    static int count(GeoKitContext context, Class<?> type) {
        int count = 0;
        for (OverlayAndZIndexWrapper wrapper : context.overlays) {
            if (type.isInstance(wrapper.overlay)) {
                count++;
            }
        }
        return count;
    }

    /** From the start: a keyword and a town show the town's matching listings as pins on the map. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void keywordAndTownFromTheStartShowTheTownsListingsOnTheMap() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.searchinput).performClick();
        SearchActivity search = Screens.<SearchActivity>follow(home).get();
        ((EditText) search.findViewById(R.id.typeinput)).setText("pizza");
        ((EditText) search.findViewById(R.id.locationinput)).setText("Amsterdam");
        search.findViewById(R.id.locationsearchbutton).performClick();
        assertTrue(search.isFinishing());

        final NewVerticalMapActivity map = Screens.<NewVerticalMapActivity>follow(search).get();
        final GeoKitView mapView = (GeoKitView) map.findViewById(R.id.mapview);
        mapView.worldView.mRenderer.onSurfaceChanged(null, mapView.getWidth(), mapView.getHeight());
        final GeoKitContext context = mapView.worldView.gkContext;
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return count(context, Annotation.class) > 0;
            }
        });
        assertEquals(1, count(context, Annotation.class));
    }
}
