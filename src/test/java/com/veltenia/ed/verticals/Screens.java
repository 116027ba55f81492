/*
 * Resolves intents the app starts to the activity the manifest names and builds it with setup, so
 * tests follow screens as a user would. until and idle run the paused main looper and advance its
 * clock while the real threads of loaders and tasks finish. next reads the last intent an activity
 * started, and open and follow build on it. ClassicApplication switches the app to its classic
 * vertical when a test's Config names it.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.veltenia.ed.verticals.application.VerticalApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: follows the app's own intents to the screen the manifest gives them, and runs the
 * main looper (and its clock) while the screens' loaders and tasks work on real threads.
 */
public final class Screens {

    private static final long TIMEOUT = 20000;

    private Screens() {
    }

    /** The started screen of the activity the manifest resolves the intent to. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> open(Intent intent) throws Exception {
        // With flags 0 this is the manifest's match for the intent. A null result fails with the
        // intent's data in the message.
        ResolveInfo info = Jobs.application().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent.getData(), info);
        // Loads the activity class by the name in the manifest entry. setup runs create through
        // resume with this intent.
        return Robolectric.buildActivity((Class<A>) Class.forName(info.activityInfo.name), intent).setup();
    }

    /** The screen that the activity started last. */
    public static <A extends Activity> ActivityController<A> follow(Activity activity) throws Exception {
        return open(next(activity));
    }

    public static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // one, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by " + activity, intent);
        return intent;
    }

    /** Runs the main looper until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The condition is checked first, so one that already holds returns without idling. One
        // that never holds fails with "timed out" after TIMEOUT ms.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Advances the looper clock by only 10 ms a pass, so delayed messages fire roughly as
            // wall time passes.
            idle(10);
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The classic vertical of the app (keyword and place, yellow and white pages). */
    public static class ClassicApplication extends VerticalApplication {
        @Override
        public boolean isVerticalClassic() {
            return true;
        }
    }
}
