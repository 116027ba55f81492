/*
 * Robolectric tests that drive SettingsActivity from the map screen and check what its choices do
 * to the searches that follow. The DirectoryServer and MapServer are started once for the class
 * and stopped after it, and Jobs.drain runs after every test. Each test follows one path: a search
 * is dispatched and the started intent is taken from shadowOf(application).getNextStartedActivity.
 * Screens are then built from intents with Robolectric, their controls are set or clicked and Back
 * is sent. The next started intent is loaded into a SearchBatch, whose stored results and settings
 * are asserted. The helpers open, back, load, names and row carry out these steps.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSettingsIntent;
import com.veltenia.ed.verticals.intents.VerticalIntent;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.directory.DirectoryServer;
import stubs.mapservice.MapServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DirectoryServer.start();
        MapServer.start();
    }

    @After
    public void drain() throws Exception {
        // Runs after each test and before the next one starts, while both servers are still up.
        Jobs.drain();
    }

    @AfterClass
    public static void stopServers() {
        MapServer.stop();
        DirectoryServer.stop();
    }

    /** Opens the screen that the manifest gives the intent. */
    private static ActivityController<SettingsActivity> open(Intent intent) {
        // Fails the test unless the manifest sends this intent to SettingsActivity, so a wrong
        // action or component is caught before the activity is built directly; setup() then takes
        // it through create, start and resume.
        assertEquals(SettingsActivity.class.getName(),
                Jobs.application().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static void back(Activity activity) {
        // A full key press is needed because Activity calls onBackPressed only when a tracked Back
        // key comes up, so dispatching the down event alone would not leave the screen.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    /** The search that the intent shows, loaded from the stand-in. */
    private static SearchBatch load(Intent search) throws Exception {
        VerticalApplication application = Jobs.application();
        // Checks that the captured intent is a showSearch intent before its batch id is read.
        assertEquals("showSearch", VerticalIntent.getName(search));
        long batchId = ShowSearchIntent.getSearchBatchId(search);
        // The loader runs through Jobs first, and only then is the batch read back, so the
        // returned SearchBatch reflects what the loader stored.
        Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        return application.getDatabase().selectSearchBatch(batchId);
    }

    private static String names(SearchBatch batch, int verticalHeaderId) {
        // Each DisplayName is followed by ';' in cursor order, so three results give "A;B;C;" and
        // no results give an empty string; the cursor is closed before returning.
        Cursor cursor = Jobs.application().getDatabase().selectSearchResults("yp", batch.getId(), verticalHeaderId);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("DisplayName"))).append(';');
        }
        cursor.close();
        return names.toString();
    }

    /** The row (refine option or More) that shows the text. */
    private static View row(View view, String text) {
        // Depth-first over the view tree: the first TextView whose whole text equals the label
        // wins, and its parent is returned. Null means no label matched, and callers click the
        // result directly, so a missing label ends the test with a NullPointerException.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A near-me search on the map switches to the second tab; the settings then take 25 km, a
     * one-minute update interval and switch that tab off: Back searches near me again without it.
     */
    @Test
    public void settingsAndTabsChangeTheSearchNearMe() throws Exception {
        VerticalApplication application = Jobs.application();
        // The same Hengelo location is stored on the application and passed to the dispatcher
        // below.
        Location hengelo = new Location("gps");
        hengelo.setLatitude(52.2658);
        hengelo.setLongitude(6.7931);
        application.setLocation(hengelo);
        // the map's "lock my location" search
        application.getSearchDispatcher().dispatchSearch(application, "map", "map", "yp", 42,
                application.getEnabledVerticalHeaderIds(), null, hengelo, true, -1);
        // The dispatcher only records a started intent under Robolectric; the test takes that
        // intent from the shadow application and builds the map activity from it.
        NewVerticalMapActivity map = Robolectric.buildActivity(NewVerticalMapActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        // Clicking the tab rewrites the map's own intent to header 43, marks that tab selected and
        // toasts the tab's name, which is what the three asserts check.
        map.findViewById(R.id.verticaltab43).performClick();
        assertEquals(43, ShowSearchIntent.getVerticalHeaderId(map.getIntent()));
        assertEquals(View.VISIBLE, map.findViewById(R.id.verticaltab43_selected).getVisibility());
        assertEquals("Eating out", ShadowToast.getTextOfLatestToast());

        // Opened for the batch the map now shows and for header 43, the tab just selected.
        ActivityController<SettingsActivity> screen = open(new ShowSettingsIntent(application,
                ShowSearchIntent.getSearchBatchId(map.getIntent()), 43, "yp", "map"));
        SettingsActivity settings = screen.get();
        ((SeekBar) settings.findViewById(R.id.distancebar)).setProgress(4);
        ((SeekBar) settings.findViewById(R.id.timebar)).setProgress(6);
        ListView tabs = (ListView) settings.findViewById(R.id.tabsettinglist);
        // Child 1 is header 43's tab, the one missing from the rerun; switching it off leaves
        // child 0 as the only tab on.
        tabs.getChildAt(1).performClick();
        // the last tab that is on stays on
        tabs.getChildAt(0).performClick();
        // Idling the main looper lets the dialog posted by the refused click be shown before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("At least one tab must stay on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        back(settings);
        assertTrue(settings.isFinishing());
        // The asserts come after pause, so they check the values as they stand once the screen has
        // paused.
        screen.pause();
        assertEquals(25, application.getSearchDistance());
        assertEquals(60000, application.getUpdateTime());

        // Back started a new search intent. Loading it shows that the rerun keeps only header 42
        // and the new 25 km radius.
        SearchBatch rerun = load(shadowOf(application).getNextStartedActivity());
        assertArrayEquals(new int[] {42}, rerun.getVerticalHeaderIds());
        assertEquals(25, rerun.getSearchRadius());
        // only Hengelo (Overijssel): Hengelo (Gelderland) is 40 km away
        assertEquals("Bakkerij Twente;Tandarts Hengelo Centrum;Twentse Bank;Pizzeria Da Marco;Fietsenmaker Snel Hengelo;",
                names(rerun, 42));
        // No search is stored for the switched-off header 43 in the rerun batch.
        assertNull(application.getDatabase().selectSearch(rerun.getId(), 43, "yp"));

        // the switched-off tab only tells that it is off
        map.findViewById(R.id.verticaltab43).performClick();
        // Idled again so the dialog is shown before it is read; the map's intent still moves to
        // 43.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(43, ShowSearchIntent.getVerticalHeaderId(map.getIntent()));
        assertEquals("Eating out is switched off in the settings",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The default radius and interval, chosen again after others, are what the next start reads. */
    @Test
    public void theDefaultsChosenAgainStayAfterARestart() throws Exception {
        VerticalApplication application = Jobs.application();
        // 25 km and a minute, then 100 km and half a minute again
        for (int[] progress : new int[][] {{4, 6}, {6, 3}}) {
            // Each pass builds a fresh screen, sets both bars and pauses it. The second pass, with
            // progress 6 and 3, therefore overrides the first, with 4 and 6.
            ActivityController<SettingsActivity> screen = open(new ShowSettingsIntent(application, -1, 42, "yp", "map"));
            ((SeekBar) screen.get().findViewById(R.id.distancebar)).setProgress(progress[0]);
            ((SeekBar) screen.get().findViewById(R.id.timebar)).setProgress(progress[1]);
            screen.pause();
        }
        // a new start holds no value yet: it reads the stored ones
        application.setSearchDistance(-1);
        application.setUpdateTime(-1);
        assertEquals(100, application.getSearchDistance());
        assertEquals(30000, application.getUpdateTime());
    }

    /**
     * Refine from the map: a cuisine behind More, then Clear, a toggle, a check box and free text,
     * then the text emptied, then Clear again;
     * each Back searches again with them.
     */
    @Test
    public void refineChoicesRerunTheSearch() throws Exception {
        VerticalApplication application = Jobs.application();
        // the start screen downloads the refinements
        Jobs.run(application.getRefineTask());
        application.getSearchDispatcher().dispatchSearch(application, "result", "map", "yp", 43,
                application.getEnabledVerticalHeaderIds(), null, "Amsterdam", false);
        Intent search = shadowOf(application).getNextStartedActivity();
        SearchBatch batch = load(search);
        // Without refinements, the Amsterdam search for header 43 returns three results, and every
        // later step is judged against this list.
        assertEquals("Pizzeria Napoli;Wok Palace;Cafe De Prinsengracht;", names(batch, 43));

        NewVerticalMapActivity map = Robolectric.buildActivity(NewVerticalMapActivity.class, search).setup().get();
        map.findViewById(R.id.refine_header_container).performClick();
        // The refine header starts the settings screen from the map; open also checks that this
        // intent resolves to SettingsActivity.
        SettingsActivity refine = open(shadowOf(map).getNextStartedActivity()).get();
        row(refine.getWindow().getDecorView(), "More…").performClick();
        // More… starts a screen for a result. Robolectric does not run started activities by
        // itself, so a copy of that intent is built into a second SettingsActivity.
        ShadowActivity.IntentForResult more = shadowOf(refine).getNextStartedActivityForResult();
        SettingsActivity cuisine = open(new Intent(more.intent)).get();
        row(cuisine.getWindow().getDecorView(), "Hollands").performClick();
        back(cuisine);
        assertTrue(cuisine.isFinishing());
        // The cuisine screen's result code and result intent are handed to the refine screen by
        // hand, together with the request intent.
        shadowOf(refine).receiveResult(more.intent, shadowOf(cuisine).getResultCode(), shadowOf(cuisine).getResultIntent());
        back(refine);
        assertTrue(refine.isFinishing());
        // Back on the refine screen starts the search again, and with Hollands chosen only one
        // result remains.
        batch = load(shadowOf(application).getNextStartedActivity());
        assertEquals("Cafe De Prinsengracht;", names(batch, 43));

        refine = open(new ShowSettingsIntent(application, batch.getId(), 43, "yp", "map")).get();
        // Clear comes first, so the choices below start from the defaults rather than from
        // Hollands.
        refine.findViewById(R.id.refine_clear_button).performClick();
        row(refine.getWindow().getDecorView(), "Reserveren mogelijk").performClick();
        row(refine.getWindow().getDecorView(), "Terras").performClick();
        ((EditText) refine.findViewById(R.id.searchText)).setText("pizza");
        back(refine);
        batch = load(shadowOf(application).getNextStartedActivity());
        // Clear brought back the default cuisine (4301); the reservations toggle went from 4320 to 4321
        assertArrayEquals(new int[] {4201, 4220, 4301, 4311, 4321}, batch.getRefineIds());
        // The free text is stored on the batch and narrows the results to the pizzeria.
        assertEquals("pizza", batch.getRefineText());
        assertEquals("Pizzeria Napoli;", names(batch, 43));

        refine = open(new ShowSettingsIntent(application, batch.getId(), 43, "yp", "map")).get();
        ((EditText) refine.findViewById(R.id.searchText)).setText("");
        back(refine);
        batch = load(shadowOf(application).getNextStartedActivity());
        assertEquals("", batch.getRefineText());
        assertEquals("Pizzeria Napoli;Cafe De Prinsengracht;", names(batch, 43));

        // Clear also sets the reservations toggle back to its default
        refine = open(new ShowSettingsIntent(application, batch.getId(), 43, "yp", "map")).get();
        refine.findViewById(R.id.refine_clear_button).performClick();
        back(refine);
        batch = load(shadowOf(application).getNextStartedActivity());
        // Against the earlier set {4201, 4220, 4301, 4311, 4321}, 4311 is gone and 4321 is back at
        // 4320.
        assertArrayEquals(new int[] {4201, 4220, 4301, 4320}, batch.getRefineIds());
    }
}
