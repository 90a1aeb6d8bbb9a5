// Stands in for the Android system that hosts the app, under Robolectric: it launches activities
// the way Android does (create, start, resume), starts the ones the app asks for, and keeps the
// main looper running while the app's own threads (network, GL) work.
package com.fentezo.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class AndroidHost {
    /** Every activity launched and not yet shut down, oldest first. */
    public static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    private AndroidHost() {
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        launched.add(controller);
        System.out.println("[host] launched " + activityClass.getSimpleName());
        return controller.get();
    }

    /** The newest launched activity of that class, or null. */
    public static <T extends Activity> T newest(Class<T> activityClass) {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (activityClass.isInstance(launched.get(i).get())) {
                return activityClass.cast(launched.get(i).get());
            }
        }
        return null;
    }

    /** Ends the process's activities, newest first, as the system does when the app is closed. */
    public static void shutdown() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = launched.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user grants these runtime permissions, as in the system's permission prompt. */
    public static void grant(String... permissions) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(permissions);
    }

    /**
     * Runs the main looper for about the given real time, its clock going on with it, launching
     * each activity the app starts and ending each one that finished, so that answers from the
     * app's threads reach the UI.
     */
    public static void run(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        long last = System.nanoTime();
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            startRequested();
            endFinished();
            if (System.nanoTime() >= end) {
                return;
            }
            try {
                Thread.sleep(TICK.toMillis());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            long now = System.nanoTime();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    private static final Duration TICK = Duration.ofMillis(20);

    /** Destroys the activities that called finish(), as the system does after finish(). */
    private static void endFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Launches the activities the app started with an explicit component. */
    @SuppressWarnings("unchecked")
    public static void startRequested() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            // Intents without an explicit component are dropped here; Android would resolve them
            // through intent filters.
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                // An unknown class fails the run with IllegalStateException, where Android's
                // startActivity would throw ActivityNotFoundException to the caller.
                launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
