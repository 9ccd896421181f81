package com.fenvara.GroundStation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvara.GroundStation.utils.PermissionChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Drone;
import standin.RadioBoards;

/**
 * Test helper: the app as its launcher starts it (Robolectric has created MApplication), with the
 * radio-board and drone stand-ins up and the manifest's runtime permissions granted. The app's
 * statics and the SDK's sockets outlive a test, so surefire runs each test class in its own JVM.
 */
public class AppRun {

    public final RadioBoards boards;
    public final Drone drone;
    public ActivityController<MainActivity> main;

    /** Starts the boards (and the drone on their flya link) and grants the permissions. */
    public AppRun(boolean withBoards, boolean withDrone) throws IOException {
        boards = withBoards || withDrone ? new RadioBoards() : null;
        if (boards != null) {
            boards.start();
        }
        drone = withDrone ? new Drone((byte) 0, on -> boards.air.on = on).start() : null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.getMandatoryPermissions());
    }

    /** Launches MainActivity (create, start, resume) as the launcher does. */
    public MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * Runs the main looper, its clock kept to the real one so the app's network threads and its
     * time-outs keep pace, until the condition holds or timeoutMs pass; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long start = System.currentTimeMillis(), ran = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMs) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The connection state of the selected source: 0 none ... 4 handshake done. */
    public static int connectionState() {
        return GroundStationManager.getSwitchingConnectionStateManagerInstance().getCurrentConnectionState();
    }

    /** The start chain has run to its end: the engine-start caption goes once an SDK is chosen. */
    public static boolean started(MainActivity main) {
        return !shown(main, R.id.engine_start_text);
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Finishes and destroys the activity if still there, then stops the stand-ins. */
    public void stop() {
        if (main != null && !main.get().isDestroyed()) {
            main.get().finish();
            main.pause().stop().destroy();
        }
        if (drone != null) {
            drone.stop();
        }
        if (boards != null) {
            boards.stop();
        }
    }
}
