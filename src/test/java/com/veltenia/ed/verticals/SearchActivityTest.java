/*
 * Tests the search screen against the DirectoryServer and MapServer, reaching it from the start
 * screen, from a map and by intent. Suggestion tests first wait until the start screen's list
 * download is stored, judged by its LastModified, so the filtering they check runs over the
 * downloaded words. Search tests press the search key or button, then read from the database the
 * SearchBatch the started intent names, to check keyword, place and location. Location tests set
 * GPS through the LocationManager shadow before the screen is built.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.ed.verticals.adapter.SuggestionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSearchScreenIntent;
import com.veltenia.ed.verticals.intents.VerticalIntent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The search screen as the start screen and the map open it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** The Last-Modified of the raw suggestion files. */
    private static final long SEEDED = 1300000000000L;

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

    /** The start screen, its search field tapped: the search screen it opens. */
    private static SearchActivity searchFromTheStart() throws Exception {
        // The start screen is built through resume before its search field is tapped; the tap
        // starts the search screen that follow builds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.searchinput).performClick();
        return Screens.<SearchActivity>follow(home).get();
    }

    /**
     * Waits until the start screen's download has left the stand-in's list of the type (newer
     * than the raw files' Last-Modified, which the seed stores): the words the filter then finds
     * stay, and the download no longer replaces the list (the user's own places with it).
     */
    private static void awaitDownloadedList(final String type) throws Exception {
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Locale nl_nl and header -1 select the list. A result of -1 means nothing is
                // stored, which also stays below SEEDED.
                return Jobs.lastModified(Jobs.application().getDatabase(), type, "nl_nl", -1) > SEEDED;
            }
        });
    }

    private static void type(SearchActivity search, int id, String text) {
        ((EditText) search.findViewById(id)).setText(text);
    }

    private static String texts(ListAdapter adapter) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Covers every adapter entry, not just the visible rows. Each text is followed by ';',
            // so two towns give "Hengelo, Overijssel;Hengelo, Gelderland;".
            texts.append(((SuggestionAdapter.Entry) adapter.getItem(i)).getText()).append(';');
        }
        return texts.toString();
    }

    /** Keyword and town, then the search key: the map pins and the list rows are the town's matches. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void keywordAndTownShowTheTownsMatchesOnTheMapAndInTheList() throws Exception {
        SearchActivity search = searchFromTheStart();
        type(search, R.id.typeinput, "restaurant");
        type(search, R.id.locationinput, "Amsterdam");
        // onKeyDown is called directly with the search key, not dispatched through a view.
        search.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // Searching finishes the search screen; the map comes from the intent it started.
        assertTrue(search.isFinishing());

        final NewVerticalMapActivity map = Screens.<NewVerticalMapActivity>follow(search).get();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.findViewById(R.id.showList).getVisibility() == View.VISIBLE;
            }
        });
        map.findViewById(R.id.showList).performClick();
        ResultsActivity results = Screens.<ResultsActivity>follow(map).get();
        final ListView list = (ListView) results.findViewById(R.id.resultslist);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // More than one row means results have come in past the first row.
                return list.getAdapter().getCount() > 1;
            }
        });
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View banner = list.getChildAt(i).findViewById(R.id.banner);
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.resulttitle);
            // A visible banner is recorded as "banner" whatever its title; other rows are recorded
            // by their title.
            if (banner != null && banner.getVisibility() == View.VISIBLE) {
                names.append("banner;");
            } else if (title != null) {
                names.append(title.getText()).append(';');
            }
        }
        // the category banner (Pizzeria Napoli) first, then the nearest the town's centre first
        assertEquals("banner;1. Wok Palace;2. Cafe De Prinsengracht;", names.toString());
    }

    /** Classic: the first letters of a keyword offer the words that the start screen stored. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void firstLettersOfAKeywordOfferIt() throws Exception {
        SearchActivity search = searchFromTheStart();
        // Waits for the downloaded "what" list, so the filter reads the stored words rather than
        // only the seed.
        awaitDownloadedList("what");
        final ListView suggestions = (ListView) search.findViewById(R.id.typesuggestions);
        type(search, R.id.typeinput, "ta");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // An exact match: "ta" must offer this one word and nothing else.
                return texts(suggestions.getAdapter()).equals("tandarts;");
            }
        });
    }

    /** An empty keyword with no place is refused; an empty keyword with a place searches it all. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void emptyKeywordNeedsAPlace() throws Exception {
        SearchActivity search = searchFromTheStart();
        type(search, R.id.locationinput, "");
        // With an empty keyword and an empty place, the search is refused with a toast and the
        // screen stays open.
        search.findViewById(R.id.locationsearchbutton).performClick();
        assertEquals(search.getString(R.string.emptyCategoryWarning), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        type(search, R.id.locationinput, "Amsterdam");
        search.findViewById(R.id.locationsearchbutton).performClick();
        assertTrue(search.isFinishing());
        SearchBatch batch = Jobs.application().getDatabase().selectSearchBatch(
                ShowSearchIntent.getSearchBatchId(Screens.next(search)));
        // The keyword is stored as an empty string, not null.
        assertEquals("", batch.getKeyword());
        assertEquals("Amsterdam", batch.getLocationName());
    }

    /** The Enter key in the place field (its press and its release) searches once. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void theEnterKeySearchesOnce() throws Exception {
        SearchActivity search = searchFromTheStart();
        type(search, R.id.locationinput, "Amsterdam");
        View field = search.findViewById(R.id.locationinput);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        field.dispatchKeyEvent(down);
        // changeAction keeps the key and times of the down event for the release, so both halves
        // of one press reach the field.
        field.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        assertEquals("showSearch", VerticalIntent.getName(Screens.next(search)));
        // next already consumed the first intent, so a second one would mean the release searched
        // again.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** The first letters of a town offer it; a place the user typed is offered again, and deleted. */
    @Test
    public void firstLettersOfATownOfferItAndTheUsersOwnPlacesCanBeDeleted() throws Exception {
        final SearchActivity search = searchFromTheStart();
        awaitDownloadedList("where");
        final ListView suggestions = (ListView) search.findViewById(R.id.locationsuggestions);
        type(search, R.id.locationinput, "Hen");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return texts(suggestions.getAdapter()).startsWith("Hengelo");
            }
        });
        assertEquals("Hengelo, Overijssel;Hengelo, Gelderland;", texts(suggestions.getAdapter()));
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Position 1 picks the second town. The view is null because the click goes through the
        // list's listener.
        suggestions.performItemClick(null, 1, suggestions.getAdapter().getItemId(1));
        // The chosen town is placed in the field with a trailing space.
        assertEquals("Hengelo, Gelderland ", ((TextView) search.findViewById(R.id.locationinput)).getText().toString());

        type(search, R.id.locationinput, "Leidsestraat");
        // This search stores the typed place as the user's own, which the second search screen
        // then offers.
        search.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        NewVerticalMapActivity map = Screens.<NewVerticalMapActivity>follow(search).get();
        map.findViewById(R.id.searchinput).performClick();
        SearchActivity again = Screens.<SearchActivity>follow(map).get();
        final ListView offered = (ListView) again.findViewById(R.id.locationsuggestions);
        // A new search screen, opened from the map's search field, where "Leid" matches the stored
        // place.
        type(again, R.id.locationinput, "Leid");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a single entry that is also the only visible child, so the delete
                // button below is on it.
                return texts(offered.getAdapter()).equals("Leidsestraat;") && offered.getChildCount() == 1;
            }
        });
        assertTrue(((SuggestionAdapter.Entry) offered.getAdapter().getItem(0)).isUser());
        // The row's user button deletes the stored place.
        offered.getChildAt(0).findViewById(R.id.suggestionuser).performClick();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the first entry is no longer a user place.
                return !((SuggestionAdapter.Entry) offered.getAdapter().getItem(0)).isUser();
            }
        });
        // nothing stored matches any more: the typed text stands alone
        assertEquals("Leid;", texts(offered.getAdapter()));
    }

    /** "Current location" and a keyword wait for the device's fix, then search around it. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void nearMeSearchesAroundTheDevicesFix() throws Exception {
        LocationManager locationManager = (LocationManager) Jobs.application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2650);
        fix.setLongitude(6.7950);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // The location is posted before the screen exists, so the place field opens with the
        // current-location text.
        shadowOf(locationManager).simulateLocation(fix);
        SearchActivity search = searchFromTheStart();
        type(search, R.id.typeinput, "fiets");
        assertEquals(search.getString(R.string.currentLocationText),
                ((TextView) search.findViewById(R.id.locationinput)).getText().toString());
        search.findViewById(R.id.locationsearchbutton).performClick();
        final NewVerticalMapActivity map = Screens.<NewVerticalMapActivity>follow(search).get();
        // The batch id is taken from the map's intent at once; the search itself completes in the
        // background.
        final long batchId = ShowSearchIntent.getSearchBatchId(map.getIntent());
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the stored status, since the map opens before its results are in.
                return Jobs.application().getDatabase().selectSearchBatch(batchId).getStatus() == SearchBatch.Status.SUCCESS;
            }
        });
        SearchBatch batch = Jobs.application().getDatabase().selectSearchBatch(batchId);
        assertTrue(batch.isSearchNearMe());
        assertEquals(52.2650, batch.getSearchLocation().getLatitude(), 1e-9);
        // Reads the yp results of this batch for 42, the value the dispatch used. The first two
        // rows are checked in order.
        Cursor results = Jobs.application().getDatabase().selectSearchResults("yp", batchId, 42);
        assertTrue(results.moveToFirst());
        assertEquals("Fietsenmaker Snel Hengelo", results.getString(results.getColumnIndex("DisplayName")));
        assertTrue(results.moveToNext());
        assertEquals("Fietsenmaker Snel Achterhoek", results.getString(results.getColumnIndex("DisplayName")));
        results.close();
    }

    /** The lock button of the search screen opened from a map: no location service, else the fix. */
    @Test
    public void lockButtonSearchesTheLastSearchAtTheDevicesFix() throws Exception {
        VerticalApplication application = Jobs.application();
        application.getSearchDispatcher().dispatchSearch(application, "result", "map", "yp", 42,
                application.getEnabledVerticalHeaderIds(), null, "Amsterdam", false);
        // Only the batch id is taken from the started intent; the map screen is never built.
        long batchId = ShowSearchIntent.getSearchBatchId(shadowOf(application).getNextStartedActivity());
        // Builds the intent a map would use to open the search screen for that batch.
        Intent fromTheMap = new ShowSearchScreenIntent(application, batchId, 42, "yp", "map", "map");
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the lock button has no location source and shows the disabled
        // dialog instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<SearchActivity> first = Screens.open(fromTheMap);
        SearchActivity search = first.get();
        search.findViewById(R.id.lockmylocation).performClick();
        // A short looper run lets the dialog appear before its message is read.
        Screens.idle(100);
        assertEquals(search.getString(R.string.msgLocationServicesDisabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // left, as the user leaves it for the next screen: its listener stops, and so does its
        // timeout, which would clear the application's location
        first.pause().stop();

        // GPS is now on with a location, for a second search screen built from the same intent.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3745);
        fix.setLongitude(4.8960);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        search = Screens.<SearchActivity>open(fromTheMap).get();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the application holds a location before pressing lock, so the press
                // searches straight away.
                return application.getLocation() != null;
            }
        });
        search.findViewById(R.id.lockmylocation).performClick();
        // With a location known, the lock button searches and finishes the screen.
        assertTrue(search.isFinishing());
        SearchBatch batch = application.getDatabase().selectSearchBatch(ShowSearchIntent.getSearchBatchId(Screens.next(search)));
        assertTrue(batch.isLockedLocation());
        // The stored search location is the posted device location, within 1e-9 degrees.
        assertEquals(52.3745, batch.getSearchLocation().getLatitude(), 1e-9);
    }
}
