/*
 * Runs the data test pane end to end. A local server object receives uploaded stats, its base URL
 * reaches AircraftStatsUploader through a system property, and the shadow ConnectivityManager
 * reports a connected Wi-Fi network. The test opens the pane, reveals its hidden Add and Upload
 * buttons with 21 refresh clicks, and adds three records through a confirm dialog. It then starts
 * AircraftStatsSyncService by hand from the intent the Upload click queued, and checks that the
 * server got three stats and that the records are marked uploaded. tearDown stops the app and the
 * servers and clears the property, all of which outlive a single test.
 */
package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.data.stats.AircraftStatsSyncService;
import com.fenvara.GroundStation.internet.AircraftStatsUploader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.OutsideServers;

/**
 * The data test pane's stats view, its Add and Upload buttons hidden until the 21st refresh,
 * the upload through AircraftStatsSyncService to the stats server stand-in, the SDK re-registration.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTestFragmentTest {

    /**
     * The Robolectric application, whose shadow records the services started and the broadcasts
     * sent.
     */
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private AppRun mApp;
    private OutsideServers mServers;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
        // The property is JVM-wide, so it is cleared to keep a later test from posting to servers
        // that have stopped.
        System.clearProperty(AircraftStatsUploader.BASE_URL_PROPERTY);
        if (mServers != null) {
            mServers.stop();
        }
    }

    @Test
    public void hiddenButtonsAddAndUploadStatsAndRegistrationIsRetried() throws Exception {
        // The servers are started before the property is set, because the base URL is read from
        // them.
        mServers = new OutsideServers(0, new File("no-update.json"));
        System.setProperty(AircraftStatsUploader.BASE_URL_PROPERTY, mServers.baseUrl());
        ConnectivityManager connectivity = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the app an active, connected Wi-Fi network for the whole run.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mApp = new AppRun(true, false);
        MainActivity main = mApp.launch();
        // The wait's result is not asserted; if the app has not started within 10 s, the test
        // carries on and fails at a later check.
        AppRun.runUntil(() -> AppRun.started(main), 10000);
        DataTestFragment pane = DebugPanes.open(main, R.string.title_data_test, DataTestFragment.class);
        assertTrue(text(pane, R.id.status_text).contains("Current source state: "));

        // Twenty refreshes are not enough; the 21st shows Add and Upload.
        for (int i = 0; i < 20; i++) {
            click(pane, R.id.refresh_button);
        }
        // Gives work queued by the clicks 200 ms to run before the button visibilities are read.
        AppRun.runUntil(() -> false, 200);
        assertEquals(View.GONE, pane.getView().findViewById(R.id.add_data_btn).getVisibility());
        assertEquals(View.GONE, pane.getView().findViewById(R.id.upload_button).getVisibility());
        click(pane, R.id.refresh_button);
        AppRun.runUntil(() -> false, 200);
        assertEquals(View.VISIBLE, pane.getView().findViewById(R.id.add_data_btn).getVisibility());
        assertEquals(View.VISIBLE, pane.getView().findViewById(R.id.upload_button).getVisibility());
        // The stats list starts empty, at 0 items.
        assertTrue(text(pane, R.id.stats_text).startsWith("Items: 0"));

        click(pane, R.id.add_data_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil(() -> text(pane, R.id.stats_text).startsWith("Items: 3"), 3000);
        assertTrue(text(pane, R.id.stats_text).contains("hardwareId='TESTABCDEF222222'"));

        // Clearing first makes getNextStartedService return the service the Upload click starts,
        // not one started earlier.
        shadowOf(mApplication).clearStartedServices();
        click(pane, R.id.upload_button);
        Intent started = shadowOf(mApplication).getNextStartedService();
        assertEquals(AircraftStatsSyncService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the queued intent is handed to a built
        // IntentService whose startCommand runs the upload.
        Robolectric.buildIntentService(AircraftStatsSyncService.class, started).create().startCommand(0, 1);
        // Three posted stats match the three records added through the dialog.
        assertTrue(AppRun.runUntil(() -> mServers.postedStats().size() == 3, 5000));
        // A fresh refresh is needed before the stats text shows the uploaded flag.
        click(pane, R.id.refresh_button);
        AppRun.runUntil(() -> false, 200);
        assertTrue(text(pane, R.id.stats_text).contains("isUploaded=true"));

        // The retry is detected by the connection-change broadcast it sends, searched for among
        // all broadcasts recorded so far.
        click(pane, R.id.reattempt_registration_button);
        assertTrue(AppRun.runUntil(() -> shadowOf(mApplication).getBroadcastIntents().stream()
                .anyMatch(intent -> "fpv_tutorial_connection_change".equals(intent.getAction())), 5000));
    }
}
