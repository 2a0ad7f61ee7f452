/*
 * Base class for the Robolectric checks. It starts activities through their full lifecycle and
 * gives control over AsyncTask work under the paused looper. held swaps the AsyncTask executor for
 * a list, so the code can inspect background tasks or run them later. await pumps the main looper
 * until a condition holds, and offline sets the HTTP proxy port to 1 while its step runs.
 * startShownOffline combines these: a screen's background work runs first, and then its results
 * are shown with that port setting in place.
 */
package com.talravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Starts the app's screens as the launcher or an intent does, and waits for their background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // This is the intent a launcher sends: only the component, with no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the main looper, letting background tasks finish, until done holds or 10 s pass. */
    static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time, not the looper's clock, because pool threads run in
        // real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Each pass runs posted messages such as onPostExecute, then sleeps briefly so pool
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs action, and the main looper after it, holding back the background tasks it starts; returns them unrun. */
    static List<Runnable> held(Runnable action) {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask started from here on goes into the list instead of onto a thread.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            action.run();
            // Idling while the override is still in place also catches tasks started by messages
            // that the action posted.
            idleFor(0);
        } finally {
            // The override is cleared in finally, even when the action throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        return held;
    }

    /** Runs ui with every download refused, as work on the UI thread should need none. */
    static void offline(Runnable ui) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            ui.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Starts screen with its background tasks run first, then shows their results offline. */
    static <T extends Activity> T startShownOffline(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // The tasks from setup are captured, then run here on the test thread, so their results
        // are queued before the looper runs.
        held(c::setup).forEach(Runnable::run);
        // The queued results are applied only now, inside offline.
        offline(() -> idleFor(0));
        return c.get();
    }

    static void idleFor(int seconds) {
        // Advances the paused main looper's clock by that many seconds and runs whatever falls
        // due; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity a) {
        // Removes and returns the oldest started intent, so each call sees the next one; it
        // returns null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }
}
