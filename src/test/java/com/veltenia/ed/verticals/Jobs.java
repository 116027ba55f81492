/*
 * Shared helpers for Robolectric tests that must wait on real background threads. AsyncTasks run
 * on executor threads, while their results are posted to the paused main looper, so each helper
 * pairs a blocking wait with idling that looper. The same TIMEOUT bounds every wait. drain is
 * meant to run after each test, and startServers/stopServers bracket a test class.
 */
package com.veltenia.ed.verticals;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import stubs.directory.DirectoryServer;
import stubs.mapservice.MapServer;

/**
 * Test helper: runs the app's AsyncTasks and support Loaders to their result under Robolectric
 * (background work on real threads, results on the main looper).
 */
public final class Jobs {

    /**
     * In milliseconds, shared by run, await and drain.
     */
    private static final long TIMEOUT = 20000;

    private Jobs() {
    }

    public static VerticalApplication application() {
        return (VerticalApplication) RuntimeEnvironment.getApplication();
    }

    /** Executes the task, waits for its background work and runs its onPostExecute. */
    public static <R> R run(AsyncTask<Void, Void, R> task) throws Exception {
        task.execute();
        // get blocks only until the background result exists. onPostExecute is posted to the main
        // looper and has not run yet, which is why the looper is idled below. A task slower than
        // TIMEOUT makes get throw TimeoutException.
        R result = task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Starts the loader and returns what it delivers once it has delivered count results. */
    public static <D> List<D> load(Loader<D> loader, int count) throws Exception {
        final List<D> results = new ArrayList<D>();
        // Uses listener id 0. Every delivery is appended, so a loader that delivers more than once
        // yields all its results in order.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<D>() {
            @Override
            public void onLoadComplete(Loader<D> l, D data) {
                results.add(data);
            }
        });
        loader.startLoading();
        // On timeout the shorter list is returned rather than an error, so a caller must check the
        // size itself.
        await(results, count);
        return results;
    }

    /**
     * Runs the main looper until the list holds count elements, then waits for the AsyncTasks
     * queued so far (such as the LogTask a loader starts).
     */
    public static void await(List<?> results, int count) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The loop stops on either condition: the count is reached, or the deadline passes without
        // any error.
        while (results.size() < count && System.currentTimeMillis() < end) {
            // The sleep gives background threads time to post their results before the looper is
            // idled again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs even after a timeout, so tasks started by the deliveries (or by a failed wait) are
        // done before returning.
        drain();
    }

    /**
     * Waits for the AsyncTasks queued so far (they run one at a time), so none runs on into the
     * next test and holds up the tasks that test waits for.
     */
    public static void drain() throws Exception {
        // get on this empty task returns only once the serial executor reaches it, so every task
        // queued before it has finished by then.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /** The LastModified of the stored suggestion list, -1 when there is none. */
    public static long lastModified(Database database, String type, String locale, int header) {
        Cursor cursor = database.selectSuggestionList(type, locale, header);
        // An empty cursor gives -1 instead of failing. Only the first row is read, even if several
        // match.
        long lastModified = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("LastModified")) : -1;
        cursor.close();
        return lastModified;
    }

    /** Starts both stand-ins; a map stand-in already started by the README command answers instead. */
    public static void startServers() throws Exception {
        DirectoryServer.start();
        // Only a BindException is caught: it means the map port is already taken by a listener
        // that answers. The DirectoryServer has no such allowance and must start.
        try {
            MapServer.start();
        } catch (BindException alreadyRunning) {
            // the stand-in started by the README command answers instead
        }
    }

    public static void stopServers() {
        DirectoryServer.stop();
        MapServer.stop();
    }
}
