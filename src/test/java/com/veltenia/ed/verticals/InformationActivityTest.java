/*
 * Checks two information screens: the terms screen reached from the map's menu, and the directory
 * assistance screen opened straight from its intent. A MapServer runs for the whole class because
 * the map screen the test builds loads from it. Each test ends by draining the queued AsyncTasks.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowInformationIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.mapservice.MapServer;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class. If it throws, JUnit fails every test in the class.
        MapServer.start();
    }

    @After
    public void drain() throws Exception {
        // Runs after every test, so that tasks this test queued finish before the next test starts
        // waiting on its own.
        Jobs.drain();
    }

    @AfterClass
    public static void stopServer() {
        MapServer.stop();
    }

    /** The map's menu opens the terms; the directory assistance screen dials its number. */
    @Test
    public void termsFromTheMapMenuAndCallDirectoryAssistance() throws Exception {
        VerticalApplication application = Jobs.application();
        // The map needs a search intent to start. setup() takes it through create, start and
        // resume, so its options menu exists before the click below.
        Activity map = Robolectric.buildActivity(NewVerticalMapActivity.class,
                new ShowSearchIntent(application, -1, 42, "yp", "map")).setup().get();
        shadowOf(map).clickMenuItem(R.id.menutsandcs);
        // The menu item starts the terms screen by an intent. follow resolves that intent through
        // the manifest and builds the screen.
        Activity terms = Screens.<Activity>follow(map).get();
        assertEquals(application.getString(R.string.termsTitle), ((TextView) terms.findViewById(R.id.helptitle)).getText().toString());
        assertEquals(application.getString(R.string.termsText), ((TextView) terms.findViewById(R.id.helptext)).getText().toString());

        Activity callDA = Screens.<Activity>open(new ShowInformationIntent(application, ShowInformationIntent.TYPE_CALLDA)).get();
        callDA.findViewById(R.id.calldabutton).performClick();
        // The call button starts a dial intent and does not place a call. The shadow records the
        // intent, so the test can read it without any dialer.
        Intent dial = shadowOf(callDA).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + application.getString(R.string.danumber), dial.getDataString());
    }
}
