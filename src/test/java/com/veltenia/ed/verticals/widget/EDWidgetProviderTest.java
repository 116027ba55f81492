/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow. The widget view is
 * built from EDWidgetProvider and widget_layout. A click is turned into its broadcast, passed to
 * the manifest receiver, and the activity that receiver starts is checked. The main test then
 * follows the search popup: a GPS fix is simulated, the keyword typed into the dialog becomes a
 * near-me search batch, and the results screen must show the expected first listing. Last, the
 * vertical button must open ResultsActivity. Jobs.drain runs after each test, while the server
 * stays up for the whole class.
 */
package com.veltenia.ed.verticals.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veltenia.ed.verticals.HomeActivity;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.R;
import com.veltenia.ed.verticals.ResultsActivity;
import com.veltenia.ed.verticals.Screens;
import com.veltenia.ed.verticals.WidgetSearchActivity;
import com.veltenia.ed.verticals.adapter.HeaderFooterAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class EDWidgetProviderTest {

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

    /**
     * Clicks a view of the widget: its broadcast goes to the manifest receiver it resolves to
     * (Robolectric leaves manifest receivers unregistered here, so the test delivers it as the
     * system would); returns the activity that the receiver started.
     */
    private static Intent click(View widget, int id) throws Exception {
        VerticalApplication application = Jobs.application();
        // performClick on the widget's view fires its pending intent, which Robolectric records as
        // a broadcast; the newest broadcast is the one just sent.
        widget.findViewById(id).performClick();
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        ResolveInfo info = application.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(application, intent);
        // getNextStartedActivity takes the started intent off the shadow's queue, so each click's
        // activity is read only once.
        return shadowOf(application).getNextStartedActivity();
    }

    /** The widget's home button, its search popup and its vertical button. */
    @Test
    public void widgetOpensHomeSearchPopupAndVerticalSearch() throws Exception {
        VerticalApplication application = Jobs.application();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
        View widget = widgets.getViewFor(widgets.createWidget(EDWidgetProvider.class, R.layout.widget_layout));
        // one vertical (42): the last entry takes the right-hand button
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetbutton9).getVisibility());
        // Unused button slots are hidden; button 1 is checked as one of them.
        assertEquals(View.GONE, widget.findViewById(R.id.widgetbutton1).getVisibility());

        assertEquals(HomeActivity.class.getName(), click(widget, R.id.home).getComponent().getClassName());

        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a fix time-stamped now before the popup opens, so the search it
        // starts can be near me.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The popup is built from the intent that the edit-text click started.
        Activity popup = Robolectric.buildActivity(WidgetSearchActivity.class, click(widget, R.id.editText)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("pizza ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the dialog click finish before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(popup).getNextStartedActivity();
        assertTrue(popup.isFinishing());
        SearchBatch batch = application.getDatabase().selectSearchBatch(ShowSearchIntent.getSearchBatchId(list));
        assertEquals("pizza", batch.getKeyword());
        assertTrue(batch.isSearchNearMe());
        // The results are loaded after the screen opens. The wait ends once the
        // HeaderFooterAdapter and its inner adapter both exist and the inner adapter has at least
        // one row.
        final ListView results = (ListView) Screens.open(list).get().findViewById(R.id.resultslist);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                HeaderFooterAdapter adapter = (HeaderFooterAdapter) results.getAdapter();
                return adapter != null && adapter.getAdapter() != null && adapter.getAdapter().getCount() > 0;
            }
        });
        // The inner adapter's items are Cursor rows, so row 0 is read by column name.
        Cursor found = (Cursor) ((HeaderFooterAdapter) results.getAdapter()).getAdapter().getItem(0);
        assertEquals("Pizzeria Napoli", found.getString(found.getColumnIndex("DisplayName")));

        // The right-hand button must start a search whose keyword is the widgetVerticalHeader42
        // string.
        Intent vertical = click(widget, R.id.widgetbutton9);
        batch = application.getDatabase().selectSearchBatch(ShowSearchIntent.getSearchBatchId(vertical));
        assertEquals(application.getString(R.string.widgetVerticalHeader42), batch.getKeyword());
        // The intent is resolved through the package manager, so the check holds however the
        // intent names its target.
        assertEquals(ResultsActivity.class.getName(),
                application.getPackageManager().resolveActivity(vertical, 0).activityInfo.name);
    }

    /** Opened again from the recent tasks, the popup closes without a dialog. */
    @Test
    public void popupFromHistoryFinishesAtOnce() {
        Intent intent = new Intent(Jobs.application(), WidgetSearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Only create() runs; an intent flagged as launched from history must make the activity
        // finish at once.
        Activity popup = Robolectric.buildActivity(WidgetSearchActivity.class, intent).create().get();
        assertTrue(popup.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
