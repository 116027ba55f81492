/*
 * Starts the app as a launcher would: it finds the MAIN/LAUNCHER activity through the package
 * manager and builds it with Robolectric. It then advances the main looper in step with real time
 * while background threads work, prints the visible texts, and saves a PNG of the screen. print
 * walks the view tree depth-first and only follows shown views.
 */
package com.veltenia.ed.verticals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README "Start"), not a test: opens the activity of the manifest's MAIN/LAUNCHER
 * filter under Robolectric, against the stand-in servers started beforehand, runs the main looper
 * for a few seconds, prints the texts the screen shows and draws the screen to target/start.png.
 * Its name keeps it out of the test run; it runs with mvn -B -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Total wall-clock time, in milliseconds, given to background work before the screen is read.
     */
    private static final long RUN_MILLIS = 5000;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // resolveActivity follows whatever the manifest declares; if no activity matches it
        // returns null, and this line throws.
        String launcher = application.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(application, launcher);
        // setup() takes the activity through its lifecycle to resumed and visible, so the screen
        // exists before the loop.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), intent)
                .setup().get();

        // The background work (registration, downloads) runs on real threads: the main looper's
        // clock moves on with the wall clock.
        for (long end = System.currentTimeMillis() + RUN_MILLIS; System.currentTimeMillis() < end; ) {
            // Real threads progress during the sleep. idleFor then moves the paused main looper's
            // clock by the same 10 ms, so posted and delayed messages run in step, about 500
            // rounds in all.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen of " + launcher + " shows:");
        print(screen);
        System.out.println("(applicationId from the directory service: "
                + ((com.veltenia.ed.verticals.application.VerticalApplication) application).getApplicationId() + ")");

        // The bitmap takes the laid-out size of the decor view. NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        OutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }

    /** The texts (or, where empty, the hints) of the visible text views, in layout order. */
    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, which may be null; the next check drops both
            // null and empty.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
