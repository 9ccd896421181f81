/*
 * These tests run the update check that the main screen reaches on start, against a local
 * OutsideServers serving a generated update file. They then read the shown dialogs and the
 * preference timestamps to tell which branch was taken. setUp zeroes the last-check and
 * last-reminder times and clears the offline and opt-out-asked flags, so every test starts with a
 * check due. serveVersion sets the URL system property, so each test that uses it calls it before
 * startMainScreenUntil. tearDown clears that property and stops the server and the app, each only
 * if it was created. The last test calls the reminder directly, without starting the app.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenvara.GroundStation.internet.UpdateAvailabilityCheckReminder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.OutsideServers;

/**
 * The update check as the main screen's start chain reaches it, against the update-file
 * stand-in. The installed version is the manifest's versionName, 1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000; the L suffixes keep the product
     * in long arithmetic.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The Robolectric application, whose shadow records the activities the app starts; the
     * download test reads the installer intent from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private OutsideServers mServers;
    /**
     * Both fields stay null in tests that never create them, which is why tearDown checks each
     * before stopping it.
     */
    private AppRun mRun;

    @Before
    public void setUp() {
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        // Zero times make both a check and a reminder due, and a false opt-out-asked status lets
        // the chain still reach the stats question that sameVersionShowsNothingAndRecordsTheCheck
        // expects.
        preferences.updateLastUpdateAvailabilityCheckTime(0L);
        preferences.updateLastDailyReminderToCheckForUpdateAvailabilityTime(0L);
        preferences.updateUserOptSaveOfflineMode(false);
        preferences.updateUserOptOutStatsCollectionAskedStatus(false);
    }

    @After
    public void tearDown() {
        // Cleared so that a later test in the same process does not pick up this test's URL.
        System.clearProperty(PilotingPresenter.UPDATE_JSON_URL_PROPERTY);
        if (mServers != null) {
            mServers.stop();
        }
        if (mRun != null) {
            mRun.stop();
        }
    }

    /**
     * The JSON names the given version, a download URL built from the server's baseUrl() and the
     * notes text. For that reason the server is created before the file's content is written. The
     * 200,000 zero bytes written as app.apk are the size the download test later checks on the
     * installed file.
     */
    private void serveVersion(String version) throws IOException {
        File updateFile = mFolder.newFile("update.json");
        mServers = new OutsideServers(0, updateFile);
        Files.write(updateFile.toPath(), ("{\"version\":\"" + version + "\",\"url\":\"" + mServers.baseUrl()
                + "app-release/app.apk\",\"notes\":\"Steadier video\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mFolder.getRoot(), "app.apk").toPath(), new byte[200000]);
        System.setProperty(PilotingPresenter.UPDATE_JSON_URL_PROPERTY, mServers.baseUrl() + "update.json");
    }

    /** Starts the main screen with the boards up and runs its looper until the condition holds. */
    private void startMainScreenUntil(BooleanSupplier condition) throws IOException {
        mRun = new AppRun(true, false);
        mRun.launch();
        runUntil(condition);
    }

    /**
     * Every wait shares one 30-second bound. The result is ignored here because each test asserts
     * its own condition afterwards.
     */
    private static void runUntil(BooleanSupplier condition) {
        AppRun.runUntil(condition, 30000);
    }

    /**
     * Dialogs are told apart by a view they contain, not by class, so the offer, progress and
     * opt-out dialogs can be found separately. Returns the first match in the shown-dialog list,
     * or null.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static long lastCheckTime() {
        return GroundStationManager.getPreferencesAccessor().getLastUpdateAvailabilityCheckTime();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
        serveVersion("9.9");
        // Waits until the offer dialog, which holds update_title, is on screen.
        startMainScreenUntil(() -> shownDialogWith(R.id.update_title) != null);

        Dialog offer = shownDialogWith(R.id.update_title);
        assertTrue(((TextView) offer.findViewById(R.id.update_title)).getText().toString().contains("9.9"));
        assertTrue(((TextView) offer.findViewById(R.id.update_message)).getText().toString().contains("Steadier video"));
        // The bottom button accepts the offer. The test then waits for the check time to be
        // recorded, after which the progress dialog is expected to read 100%.
        offer.findViewById(R.id.bottom_button).performClick();
        runUntil(() -> lastCheckTime() > 0L);

        TextView progress = shownDialogWith(R.id.progress_counter).findViewById(R.id.progress_counter);
        assertEquals("100%", progress.getText().toString());
        // Other activities may have been started before the installer, so the loop skips intents
        // until one has ACTION_VIEW; if none does, install ends null.
        Intent install = shadowOf(mApp).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path is the downloaded file, and its length must match the 200,000 bytes
        // served.
        assertEquals(200000L, new File(install.getData().getPath()).length());
    }

    @Test
    public void sameVersionShowsNothingAndRecordsTheCheck() throws Exception {
        // Version 1.0 equals the installed versionName, so no offer shows; the recorded check time
        // is the only sign that the check ran.
        serveVersion("1.0");
        startMainScreenUntil(() -> lastCheckTime() > 0L);

        assertTrue(lastCheckTime() > 0L);
        assertNull(shownDialogWith(R.id.update_title));
        // The chain goes on to the stats opt-out question.
        assertNotNull(shownDialogWith(R.id.opt_out_switch));
    }

    @Test
    public void serverDownFallsBackToTheReminderAndGoesOn() throws Exception {
        serveVersion("9.9");
        // The server is stopped right after the file is written, so the request fails while the
        // URL property still points at it. That failure should set the reminder time and leave the
        // check time at 0.
        mServers.stop();
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        startMainScreenUntil(() -> preferences.getLastDailyReminderToCheckForUpdateAvailabilityTime() > 0L);

        assertTrue(preferences.getLastDailyReminderToCheckForUpdateAvailabilityTime() > 0L);
        assertEquals(0L, lastCheckTime());
        assertNull(shownDialogWith(R.id.update_title));
        AlertDialog reminder = null;
        // The loop keeps the last showing AlertDialog, not the first one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                reminder = (AlertDialog) dialog;
            }
        }
        // Confirming the reminder lets the start chain go on to the opt-out question.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> shownDialogWith(R.id.opt_out_switch) != null);
        assertNotNull(shownDialogWith(R.id.opt_out_switch));
    }

    /** A reminder is due once the last check is a week old, and at most once a day. */
    @Test
    public void reminderIsDueAfterAWeekWithoutCheckOnceADay() {
        // Six days since the last check is not due. Eight days is due, and the immediate second
        // call is false, so the first call must record the reminder time. Moving that reminder
        // time back two days makes the reminder due again.
        UpdateAvailabilityCheckReminder reminder = GroundStationManager.getUpdateAvailabilityCheckReminder();
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        long now = System.currentTimeMillis();

        preferences.updateLastUpdateAvailabilityCheckTime(now - 6 * DAY_MS);
        assertFalse(reminder.hasToRemindUserToCheckForUpdates());

        preferences.updateLastUpdateAvailabilityCheckTime(now - 8 * DAY_MS);
        assertTrue(reminder.hasToRemindUserToCheckForUpdates());
        assertFalse(reminder.hasToRemindUserToCheckForUpdates());

        preferences.updateLastDailyReminderToCheckForUpdateAvailabilityTime(now - 2 * DAY_MS);
        assertTrue(reminder.hasToRemindUserToCheckForUpdates());
    }
}
