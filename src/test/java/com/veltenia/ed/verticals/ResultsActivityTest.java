/*
 * Tests the results list screen, with a DirectoryServer running for the whole class. list
 * dispatches a list-type search and opens the screen the dispatcher starts. rows polls until the
 * adapter passes a count, and titles joins the visible result titles so one string can be
 * compared. The first test reaches the list from the start screen through search and map instead.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.ed.verticals.adapter.HeaderFooterAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.directory.DirectoryServer;

/** The results list as the map and the app's searches open it. */
@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void drain() throws Exception {
        Jobs.drain();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /** Searches as the app's list searches do and opens the list its intent leads to. */
    private static ResultsActivity list(String location) throws Exception {
        VerticalApplication application = Jobs.application();
        // Same arguments as a map search except for the screen type list. The null keyword
        // searches by place only.
        application.getSearchDispatcher().dispatchSearch(application, "result", "list", "yp", 42,
                application.getEnabledVerticalHeaderIds(), null, location, false);
        return Screens.<ResultsActivity>open(shadowOf(application).getNextStartedActivity()).get();
    }

    /** The list's rows once it holds more than the given number (headers and footer included). */
    private static ListView rows(ResultsActivity results, final int moreThan) throws Exception {
        final ListView list = (ListView) results.findViewById(R.id.resultslist);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // The count includes headers and the footer, so callers pass a threshold above
                // those rows.
                return list.getAdapter().getCount() > moreThan;
            }
        });
        return list;
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Only laid-out children are read, so titles lists the rows on screen, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.resulttitle);
            // Rows without a title, or whose title is hidden, are skipped. Each title is followed
            // by ';'.
            if (title != null && title.isShown()) {
                titles.append(title.getText()).append(';');
            }
        }
        return titles.toString();
    }

    /** Near the device, from the map's list button: ten results a page, the next page on scrolling. */
    @Test
    public void nextPageComesWhenScrolledToTheEnd() throws Exception {
        LocationManager locationManager = (LocationManager) Jobs.application().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, and a location posted, before the start screen is built, so the search
        // from the start can use it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2);
        fix.setLongitude(5.9);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.searchinput).performClick();
        SearchActivity search = Screens.<SearchActivity>follow(home).get();
        // The search key with nothing typed starts the default search, and the map follows.
        search.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        final NewVerticalMapActivity map = Screens.<NewVerticalMapActivity>follow(search).get();
        // Polls until the map shows its list button.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.findViewById(R.id.showList).getVisibility() == View.VISIBLE;
            }
        });
        map.findViewById(R.id.showList).performClick();
        ResultsActivity results = Screens.<ResultsActivity>follow(map).get();

        // "show on map", two banners and ten results of the fifteen businesses, the loading footer
        final ListView list = rows(results, 1);
        final HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        // getAdapter unwraps the HeaderFooterAdapter. Its inner count of 12 is the two banners
        // plus ten results; the show-on-map row and the footer sit outside it.
        assertEquals(12, adapter.getAdapter().getCount());
        // A strong fling scrolls to the end of the list, and the inner count reaching 15 shows
        // that the next page arrived.
        list.fling(20000);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getAdapter().getCount() == 15;
            }
        });
    }

    /** Classic: the yellow pages list offers the people found too, and shows them. */
    @Test
    @Config(application = Screens.ClassicApplication.class)
    public void alsoFoundHeaderShowsTheWhitePages() throws Exception {
        ResultsActivity results = list("Amsterdam");
        ListView list = rows(results, 2);
        // The first row is the also-found header, whose text is formatted with the number of
        // people, 2.
        TextView alsoFound = (TextView) list.getChildAt(0).findViewById(R.id.alsoFound);
        assertEquals(results.getString(R.string.whitePages, 2), alsoFound.getText().toString());
        // Clicking the header starts a second list whose intent has the wp type.
        list.getChildAt(0).performClick();
        ResultsActivity people = Screens.<ResultsActivity>follow(results).get();
        assertEquals("wp", ShowSearchIntent.getSearchType(people.getIntent()));
        ListView peopleList = rows(people, 2);
        assertEquals("1. J. Jansen;2. M. de Vries;", titles(peopleList));
        // the menu shows them on the map
        shadowOf(people).clickMenuItem(R.id.menumap);
        // Only the activity that the manifest resolves the menu's intent to is checked.
        assertEquals(NewVerticalMapActivity.class.getName(), Jobs.application().getPackageManager()
                .resolveActivity(Screens.next(people), 0).activityInfo.name);
    }

    /** A place two towns share: the list asks "did you mean", and a choice searches that town. */
    @Test
    public void didYouMeanRowsSearchTheChosenTown() throws Exception {
        ResultsActivity results = list("Hengelo");
        ListView list = rows(results, 2);
        assertEquals("Hengelo, Overijssel;Hengelo, Gelderland;", titles(list));
        // Child and position 2 are clicked, so the row at adapter position 2 picks the town
        // searched next.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        ResultsActivity town = Screens.<ResultsActivity>follow(results).get();
        ListView townList = rows(town, 2);
        // the three businesses of Hengelo (Gelderland), the nearest its centre first
        assertEquals(3, ((HeaderFooterAdapter) townList.getAdapter()).getAdapter().getCount());
        // Only the first 42 characters are compared: the two first titles with their separators,
        // 19 + 23 characters.
        assertEquals("1. Eetcafe De Kerk;2. Bakkerij Achterhoek;", titles(townList).substring(0, 42));
    }
}
