package com.synovex.buradio;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the screens in Robolectric on station data, as the app joins them. */
final class Station {

    /**
     * Tasks queue here and run only when runAll is called, so the tests decide when background
     * work happens.
     */
    private static final PausedExecutorService tasks = new PausedExecutorService();

    /** The sample data that stubs/station serves. */
    static String sample() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/station/station.json")), UTF_8);
    }

    static void cache(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("RADiOPref", 0).edit()
                .putString("json_data", json).commit();
    }

    /** Starts a screen and lets its background task and what that posts back finish. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Set before each launch so the screen's tasks land in the paused executor instead of
        // running on their own.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        finishTasks();
        return activity;
    }

    static void finishTasks() {
        // Repeats because a task's result posts to the main thread, and that can start another
        // task. It stops after a pass that runs no tasks.
        do {
            shadowOf(getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    /** Lets the main thread and the clock run on until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms, 10 s in all. The real sleep lets other threads work, and
        // idleFor moves the paused clock so delayed posts run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The names that a grid's rows show. */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // A grid with no adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row.
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.rd_textview)).getText().toString());
        }
        return names;
    }

    /** Taps a grid's row and returns the intent that the tap started. */
    static Intent tap(GridView grid, int position) {
        // Passes no view and id 0; position alone chooses the row.
        grid.performItemClick(null, position, 0);
        // Read from the application, which records starts made by any of its activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
