/*
 * Tests LogReceiver's alarm cycle. Pausing an activity stores a log row and schedules an alarm.
 * Each alarm fired through fireNextAlarm is handed straight to the receiver that the manifest
 * resolves, and that receiver either schedules again or uploads. The session's last-use time is
 * set by reflection on SessionManager, so the upload branch is reached without waiting. The stub
 * server records the log lines it receives, and the test counts them.
 */
package com.veltenia.ed.verticals.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.veltenia.ed.verticals.InformationActivity;
import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowInformationIntent;
import com.veltenia.ed.verticals.util.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class LogReceiverTest {

    @Before
    public void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void stopServer() {
        DirectoryServer.stop();
    }

    /**
     * Fires the next alarm: its broadcast goes to the manifest receiver it resolves to (Robolectric
     * leaves manifest receivers unregistered here, so the test delivers it as the system would).
     */
    private static int fireNextAlarm(ShadowAlarmManager alarms) throws Exception {
        Context context = Jobs.application();
        // The saved intent of the next pending alarm is copied, so the receiver gets the same
        // action and extras a real alarm would bring.
        Intent intent = new Intent(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        // The first matching manifest receiver is built with its no-argument constructor at every
        // firing, so nothing carries over in the receiver object itself.
        ResolveInfo info = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
        // Returns the action of the intent just fired, so each call tells which step of the cycle
        // ran.
        return LogReceiver.LogIntent.getAction(intent);
    }

    /** Logged events are sent once the app has paused and the session has been idle, then deleted. */
    @Test
    public void pauseSendsLoggedEventsOnceTheSessionIsIdle() throws Exception {
        VerticalApplication application = Jobs.application();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Building and then pausing the help screen is what writes the single log row and sets the
        // first alarm.
        Robolectric.buildActivity(InformationActivity.class,
                new ShowInformationIntent(application, ShowInformationIntent.TYPE_HELP)).setup().pause();
        assertEquals(1, application.getDatabase().selectAllLogs().getCount());

        // The first alarm only waits; the next alarm it leaves is the log alarm.
        assertEquals(LogReceiver.LogIntent.ACTION_WAIT, fireNextAlarm(alarms));
        // the session is still in use: the receiver waits another five minutes
        assertEquals(LogReceiver.LogIntent.ACTION_LOG, fireNextAlarm(alarms));
        // A log firing while the session is in use leaves exactly one new alarm and sends nothing
        // to the server.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, DirectoryServer.logLines().size());

        // three minutes without use
        Field lastAccessed = SessionManager.class.getDeclaredField("lastAccessed");
        lastAccessed.setAccessible(true);
        lastAccessed.setLong(application.getSessionManager(), System.currentTimeMillis() - 4 * 60 * 1000);
        assertEquals(LogReceiver.LogIntent.ACTION_LOG, fireNextAlarm(alarms));
        // The line reads below need the upload to be finished; this call with an empty list and
        // zero stands between the firing and those reads.
        Jobs.await(new ArrayList<Object>(), 0);
        List<String> lines = DirectoryServer.logLines();
        assertEquals(1, lines.size());
        // The single uploaded line carries action id 9000; afterwards the rows are deleted and no
        // alarm is left scheduled.
        assertTrue(lines.get(0), lines.get(0).contains(" actionId=9000 "));
        assertEquals(0, application.getDatabase().selectAllLogs().getCount());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
