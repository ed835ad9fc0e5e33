package com.seltania.android.free.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives screens the way the app joins them: runs the main looper while background fetches
 * finish, and opens the activity that a screen started. Not a test itself.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper, with its delayed posts, while background work goes on, until done is true or 15 s pass. */
    public static boolean waitFor(BooleanSupplier done) {
        // The 15 s are wall-clock time, since background threads run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock on 100 ms and runs what became due, so with the
            // 50 ms sleep delayed posts run about twice as fast as the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads real time to post their results.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is kept for the caller, and the wait counts as failed.
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper and background work for about the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // E.g. settle(1500) takes about 1.5 s of wall time, which moves the looper's clock on by
        // up to about 3 s.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Lets the background tasks that a test's screens started finish, with their results, so that
     * none of them reaches the main looper of the next test.
     */
    public static void drain() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both must hold, because a queued task is not active yet.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Lets the results the tasks posted to the main looper run.
        settle(100);
    }

    /** Opens the activity that from started last (null if none), as the platform would. */
    public static ActivityController<? extends Activity> next(Activity from) {
        // This removes the intent from the queue, so a second call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a component cannot be built here and counts as none.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
