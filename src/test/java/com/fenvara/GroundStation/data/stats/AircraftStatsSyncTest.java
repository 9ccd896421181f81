/*
 * These tests run the stats path against a local OutsideServers. setUp points the uploader's base
 * URL at it, swaps RxJava's io scheduler for trampoline so that sync work runs on the test thread,
 * and reports a Wi-Fi connection. tearDown undoes each of these and clears the opt-out and offline
 * preferences. Rows go through GroundStationManager's shared storage and are looked up by hardware
 * ID. A post is detected by its hardwareId field in a request body that the server captured. Tests
 * call AircraftStatsSynchronizer.checkAndSync directly or run the sync service's onHandleIntent by
 * hand.
 */
package com.fenvara.GroundStation.data.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.PreferencesAccessor;
import com.fenvara.GroundStation.internet.AircraftStatsUploader;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.OutsideServers;

/**
 * R1: the drone's stats go to the Room DB and from there to the stats server (the stand-in), as the
 * app joins recorder, sync service, synchronizer and uploader; the sync runs on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftStatsSyncTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private OutsideServers mServers;

    @Before
    public void setUp() throws IOException {
        // The file is passed only to construct the server; no test here requests it.
        mServers = new OutsideServers(0, new File("no-update.json"));
        System.setProperty(AircraftStatsUploader.BASE_URL_PROPERTY, mServers.baseUrl());
        // Without the trampoline the upload would run on an io thread, and the checks made right
        // after checkAndSync could run before the row is marked.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        setConnected(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty(AircraftStatsUploader.BASE_URL_PROPERTY);
        mServers.stop();
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        preferences.updateUserOptOutStatsCollection(false);
        preferences.updateUserOptSaveOfflineMode(false);
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection; otherwise the manager reports a connected
        // Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Scans every stored row and returns the first with this hardware ID, or null.
     */
    private static AircraftStats rowOf(String hardwareId) {
        for (AircraftStats stats : GroundStationManager.getAircraftStatsStorage().getAllStats()) {
            if (hardwareId.equals(stats.getHardwareId())) {
                return stats;
            }
        }
        return null;
    }

    /**
     * Stores a row directly, without a drone update, so each test has one row that has not been
     * uploaded yet.
     */
    private static void store(String hardwareId) {
        AircraftStats stats = new AircraftStats();
        stats.setHardwareId(hardwareId);
        stats.setFirmwareVersion("1.3.0");
        stats.setTotalFlightTime(7200L);
        GroundStationManager.getAircraftStatsStorage().updateAircraftStats(stats);
    }

    private boolean posted(String hardwareId) {
        for (String body : mServers.postedStats()) {
            // Matches the exact fragment "hardwareId":"<id>", so the same ID under another key
            // does not count as posted.
            if (body.contains("\"hardwareId\":\"" + hardwareId + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void droneStatsAreRecordedPostedByTheSyncServiceAndMarked() {
        AircraftState state = new AircraftState();
        // The trailing space is expected to be trimmed, since the row is looked up as "HW-SYNC".
        state.robotID = "HW-SYNC ";
        state.robotFwVersion = "1.3.0";
        state.robotTotalFlightTime = 3600L;
        state.robotLastServiceTime = 1200L;
        // Cleared so that the next started service read below is the one this state update
        // triggered.
        shadowOf(mApp).clearStartedServices();
        GroundStationManager.getLocalPipelineAircraftStateManagerInstance().updateAircraftState(state);

        assertFalse(rowOf("HW-SYNC").isUploaded());
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AircraftStatsSyncService.class.getName(), started.getComponent().getClassName());

        // The service is built and its onHandleIntent is called with the captured intent. The sync
        // then runs synchronously on this thread rather than on the IntentService's worker thread.
        Robolectric.buildIntentService(AircraftStatsSyncService.class, started).create().get().onHandleIntent(started);

        assertTrue(posted("HW-SYNC"));
        assertTrue(rowOf("HW-SYNC").isUploaded());
    }

    /** A skipped sync neither posts nor takes the throttle's turn: the next allowed one posts. */
    @Test
    public void syncIsSkippedWhenOptedOutOfflineOrWithoutConnection() {
        // Each of the three skipped calls covers one condition while the other two are clear. The
        // final call has all three clear and must still post, which shows a skip does not use up
        // the throttle.
        store("HW-SKIP");
        AircraftStatsSynchronizer synchronizer = new AircraftStatsSynchronizer();
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();

        preferences.updateUserOptOutStatsCollection(true);
        synchronizer.checkAndSync();
        preferences.updateUserOptOutStatsCollection(false);
        preferences.updateUserOptSaveOfflineMode(true);
        synchronizer.checkAndSync();
        preferences.updateUserOptSaveOfflineMode(false);
        setConnected(false);
        synchronizer.checkAndSync();
        assertTrue(mServers.postedStats().isEmpty());
        assertFalse(rowOf("HW-SKIP").isUploaded());

        setConnected(true);
        synchronizer.checkAndSync();
        assertTrue(rowOf("HW-SKIP").isUploaded());
    }

    @Test
    public void refusedPostLeavesTheRowNotUploaded() {
        store("HW-REFUSED");
        // Both a refused post and a stopped server leave the row not uploaded.
        mServers.setRefusing(true);
        new AircraftStatsSynchronizer().checkAndSync();
        assertFalse(rowOf("HW-REFUSED").isUploaded());

        mServers.stop();
        new AircraftStatsSynchronizer().checkAndSync();
        assertFalse(rowOf("HW-REFUSED").isUploaded());
    }

    @Test
    public void connectivityChangeStartsTheSyncServiceOnlyWhenConnected() {
        shadowOf(mApp).clearStartedServices();
        setConnected(false);
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // started service is checked.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedService());

        setConnected(true);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AircraftStatsSyncService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
