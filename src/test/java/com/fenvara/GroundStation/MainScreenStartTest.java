/*
 * Drives the main activity under Robolectric through AppRun, with preferences preset in setUp so
 * the start chain reaches the point each test checks, then asserts on what the screen shows.
 * Dialogs are found among Robolectric's shown dialogs, either by their message text or by a view
 * they contain. Warning banners are found by their position in the notification area, which is the
 * warning's ordinal in WarningsEnum. Presenter input is pushed in directly (onAircraftDataUpdate,
 * bmsStatusData, registration status changes). After each push, a bounded runUntil whose condition
 * never holds lets the posted work run before the assertions.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.fenvara.GroundStation.utils.PermissionChecker;
import com.fenvara.GroundStation.views.NotificationItemView;
import com.fenvara.GroundStation.warnings.WarningsEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The main screen's start chain and its questions with no radio board around,
 * and the rules of its warnings (updateWarnings) fed with telemetry as the presenter gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    private AppRun mApp;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // No update check today, nor its reminder: the start chain goes on to the stats question.
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        preferences.updateUserOptSaveOfflineMode(true);
        preferences.updateLastUpdateAvailabilityCheckTime(System.currentTimeMillis());
        // Marked as asked for every test; only statsOptOutIsStoredAndAskedOnce clears it again, so
        // only that test sees the stats dialog.
        preferences.updateUserOptOutStatsCollectionAskedStatus(true);
        mApp = new AppRun(false, false);
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test launch a new activity; some tests also stop mid-test to
        // launch a second time and check what persisted.
        mApp.stop();
    }

    /** Launches the screen and waits until the start chain has set the presenter up. */
    private void startUp() {
        mMain = mApp.launch();
        // The assert turns a timeout of the 20000 budget into a failure, instead of a later null
        // use case.
        assertTrue(AppRun.runUntil(() -> mMain.getPresenter().getSourceSelectorUseCase() != null, 20000));
    }

    /** Without the permissions the screen explains them and asks; refused, it explains again, and cancel closes the screen. */
    @Test
    public void refusedPermissionsAreExplainedAgainAndCancelClosesTheScreen() {
        // With the mandatory permissions denied, the launch stops at the explanation dialog
        // instead of going on with the start chain.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionChecker.getMandatoryPermissions());
        mMain = mApp.launch();
        click(explainDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button must request exactly the mandatory permissions, in the order
        // getMandatoryPermissions returns them.
        assertArrayEquals(PermissionChecker.getMandatoryPermissions(), shadowOf(mMain).getLastRequestedPermission().requestedPermissions);

        // A denial brings the explanation back, so explainDialog has to find a showing one again;
        // its negative button finishes the activity.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        click(explainDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(mMain.isFinishing());
        // With the permissions still refused, no user guide is copied to storage.
        assertFalse(userGuide().exists());
    }

    /** Granted when asked, the start goes on: a changed user guide is replaced by the bundled one, the SDK is looked for and the registration status ends the engine start caption. */
    @Test
    public void grantedPermissionsReplaceAChangedUserGuideAndStartTheSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionChecker.getMandatoryPermissions());
        userGuide().getParentFile().mkdirs();
        // Three bytes that differ from the bundled PDF, so the comparison below passes only if the
        // file was overwritten.
        Files.write(userGuide().toPath(), new byte[] {1, 2, 3});
        mMain = mApp.launch();
        click(explainDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Granting in the shadow application before the result callback lets later permission
        // checks in the app see the permissions as held, not only the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.getMandatoryPermissions());
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        // Both conditions are checked in one wait, within the 20000 budget: the presenter set up
        // and the caption gone.
        assertTrue(AppRun.runUntil(() -> mMain.getPresenter().getSourceSelectorUseCase() != null
                && mMain.findViewById(R.id.engine_start_text).getVisibility() == View.GONE, 20000));
        byte[] bundled;
        try (InputStream in = mMain.getAssets().open("UserManualFiles/UserGuide.pdf")) {
            bundled = in.readAllBytes();
        }
        // Byte-for-byte comparison with the asset the app ships under UserManualFiles.
        assertArrayEquals(bundled, Files.readAllBytes(userGuide().toPath()));
        // Once granted, the explanation is not shown again.
        assertNull(explainDialogOrNull());
    }

    /** An alert dialog's button hands the click to its listener through the main looper. */
    private static void click(View button) {
        button.performClick();
        // Lets the posted click reach its listener; with a condition that is never true, 100 acts
        // as a fixed pause.
        AppRun.runUntil(() -> false, 100);
    }

    private void answerPermissions(int result) {
        String[] permissions = PermissionChecker.getMandatoryPermissions();
        int[] results = new int[permissions.length];
        // Every permission gets the same answer; mixed answers are not exercised here.
        Arrays.fill(results, result);
        // Passes the request code of the last request so the activity matches the answer to its
        // own request; the 300 run afterwards lets the dialogs or start steps that follow be
        // posted.
        mMain.onRequestPermissionsResult(shadowOf(mMain).getLastRequestedPermission().requestCode, permissions, results);
        AppRun.runUntil(() -> false, 300);
    }

    private AlertDialog explainDialog() {
        AlertDialog dialog = explainDialogOrNull();
        // Fails the test when no explanation dialog is showing.
        assertNotNull(dialog);
        return dialog;
    }

    private AlertDialog explainDialogOrNull() {
        // A null result casts through unchanged, which callers of explainDialogOrNull rely on.
        return (AlertDialog) shownDialogSaying(R.string.instruction_permissions_explain);
    }

    private static File userGuide() {
        return new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/UserGuide/UserGuide.pdf");
    }

    /** A failed SDK registration shows the activation reminder; retry shows the attempt, a new failure lets retry again, ignore closes it and the start goes on. */
    @Test
    public void activationReminderRetriesAndIgnores() {
        startUp();
        GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(2);
        AlertDialog reminder = (AlertDialog) shownDialogSaying(R.string.instruction_sdk_activation_presentation);
        assertNotNull(reminder);
        // Neutral is the retry button, enabled while no attempt is running.
        assertTrue(reminder.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());

        // A plain performClick with no looper run: the message and the button state change at
        // once, as the next assertions show.
        reminder.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(mMain.getString(R.string.instruction_sdk_activation_attempting), message(reminder));
        assertFalse(reminder.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        // The same status sent during the attempt switches the message to the failed text and
        // enables retry again.
        GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(2);
        assertEquals(mMain.getString(R.string.instruction_sdk_activation_failed), message(reminder));
        assertTrue(reminder.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());

        // Positive is ignore; click drains the looper so the dismissal and the chain's next step
        // both run.
        click(reminder.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(reminder.isShowing());
        // The flight preparation section shows only once the start chain has got past the
        // reminder.
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.flight_preparation_section).getVisibility());
    }

    /** The stats question, asked once: sharing switched off is stored as an opt-out; a new start does not ask again. */
    @Test
    public void statsOptOutIsStoredAndAskedOnce() {
        GroundStationManager.getPreferencesAccessor().updateUserOptOutStatsCollectionAskedStatus(false);
        startUp();
        Dialog question = shownDialogWith(R.id.opt_out_switch);
        assertNotNull(question);
        ((Switch) question.findViewById(R.id.opt_out_switch)).setChecked(false);
        // bottom_button confirms the dialog; with the sharing switch off, the choice is stored as
        // an opt-out.
        question.findViewById(R.id.bottom_button).performClick();
        assertFalse(question.isShowing());
        assertTrue(GroundStationManager.getPreferencesAccessor().getUserOptedOutStatsCollection());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.flight_preparation_section).getVisibility());

        // The preference outlives the first run, so the second startUp reads it as asked and shows
        // no question.
        mApp.stop();
        startUp();
        assertNull(shownDialogWith(R.id.opt_out_switch));
    }

    /** A picture in the demo folder is shown as a fake feed; a file that is no picture is not. */
    @Test
    public void demoPictureFromStorageIsShown() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/Demo/SimPicture");
        folder.mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), new byte[] {1});
        startUp();
        // A folder holding only a non-picture file leaves simulative_image without a drawable.
        assertNull(((ImageView) mMain.findViewById(R.id.simulative_image)).getDrawable());
        // The PNG is only picked up by a new launch, so the first run is stopped before it is
        // written.
        mApp.stop();

        try (FileOutputStream out = new FileOutputStream(new File(folder, "inspection.png"))) {
            // A real 64x48 PNG encoded through the Bitmap API, so it decodes as a picture;
            // notes.txt stays in the folder beside it.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startUp();
        ImageView picture = mMain.findViewById(R.id.simulative_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
    }

    /** updateWarnings: battery level low or critical, the log card's states (a missing card cannot be closed), service due soon or overdue, battery cycles past 35 (banner) and, after a fresh battery's reading, past 40 (red screen). */
    @Test
    public void warningSelection() {
        startUp();
        // Set before the first feed, so every updateWarnings call below runs with this model.
        RobotModelHolder.setRobotModel(RobotModelHolder.MODEL_ELIOS);
        TelemetryData telemetry = new TelemetryData();
        telemetry.cameraDataAvailable = true;
        telemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_LOW;
        telemetry.droneCardStatus = TelemetryData.CARD_STATUS_ABSENT;
        AircraftState state = new AircraftState();
        state.serviceDueWarning = true;
        // A positive remaining time means due soon: 3600 appears in the instructions as
        // secondsToHHMMEx2(3600).
        state.remainingTimeBeforeService = 3600;
        feed(telemetry, state);
        assertWarning(WarningsEnum.WARNING_LOW_BATTERY, mMain.getString(R.string.warning_battery_level_low));
        assertWarning(WarningsEnum.WARNING_LOG_SD_CARD, mMain.getString(R.string.warning_log_sd_card_missing));
        // A missing card offers no close button; a full card does, as checked below.
        assertFalse(closeable(WarningsEnum.WARNING_LOG_SD_CARD));
        assertWarning(WarningsEnum.WARNING_SERVICE_DUE, mMain.getString(R.string.next_service_soon_instructions, DisplayUtils.secondsToHHMMEx2(3600)));

        telemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_CRITICAL;
        telemetry.droneCardStatus = TelemetryData.CARD_STATUS_FULL;
        // A negative remaining time means overdue; the text shows the absolute value, so -7200
        // becomes secondsToHHMMEx2(7200).
        state.remainingTimeBeforeService = -7200;
        feed(telemetry, state);
        assertWarning(WarningsEnum.WARNING_LOW_BATTERY, mMain.getString(R.string.warning_battery_level_critical));
        assertWarning(WarningsEnum.WARNING_LOG_SD_CARD, mMain.getString(R.string.warning_log_sd_card_full));
        assertTrue(closeable(WarningsEnum.WARNING_LOG_SD_CARD));
        assertWarning(WarningsEnum.WARNING_SERVICE_DUE, mMain.getString(R.string.next_service_overdue_instructions, DisplayUtils.secondsToHHMMEx2(7200)));

        // The fifth argument carries the cycle count: 37 gives 40 - 37 = 3 cycles left in the
        // 35-cycle banner, and no red screen yet.
        mMain.getPresenter().bmsStatusData(0, 0, 0, 0, 37, 0, 0, null, null, null, null, null);
        feed(telemetry, state);
        assertEquals(mMain.getString(R.string.warning_battery_35_cycles) + " 3 cycles left.", text(WarningsEnum.WARNING_BATTERY_35_CYCLES));
        assertNull(shownDialogWith(R.id.fullscreen_red_warning_ack_btn));
        // The low reading of 12 comes first; only after it does 42 raise the red screen, which
        // also hides the 35-cycle banner.
        mMain.getPresenter().bmsStatusData(0, 0, 0, 0, 12, 0, 0, null, null, null, null, null);
        mMain.getPresenter().bmsStatusData(0, 0, 0, 0, 42, 0, 0, null, null, null, null, null);
        feed(telemetry, state);
        assertFalse(shown(WarningsEnum.WARNING_BATTERY_35_CYCLES));
        assertNotNull(shownDialogWith(R.id.fullscreen_red_warning_ack_btn));

        // Clearing all three sources in one feed hides every banner they drove.
        telemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_NO_WARNING;
        telemetry.droneCardStatus = TelemetryData.CARD_STATUS_OK;
        state.serviceDueWarning = false;
        feed(telemetry, state);
        assertFalse(shown(WarningsEnum.WARNING_LOW_BATTERY));
        assertFalse(shown(WarningsEnum.WARNING_LOG_SD_CARD));
        assertFalse(shown(WarningsEnum.WARNING_SERVICE_DUE));
    }

    /** A notification row made in code, as the main screen makes its banners, shows its text and hands a close click on. */
    @Test
    public void notificationRowMadeInCodeTakesTextAndCloseClicks() {
        // Built from the application context in code, as the banners are, not inflated from a
        // layout.
        NotificationItemView row = new NotificationItemView(RuntimeEnvironment.getApplication());
        View[] closed = new View[1];
        row.setOnCloseButtonClickListener(v -> closed[0] = v);
        row.setText("Low battery");
        assertEquals("Low battery", ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.findViewById(R.id.close_button).performClick();
        // The listener receives the row itself, not the inner close button.
        assertEquals(row, closed[0]);
    }

    /**
     * A new AircraftData is made on each call, but telemetry and state are the caller's own
     * objects, so warningSelection can change and feed them again.
     */
    private void feed(TelemetryData telemetry, AircraftState state) {
        AircraftData data = new AircraftData();
        data.telemetryData = telemetry;
        data.aircraftState = state;
        mMain.getPresenter().onAircraftDataUpdate(data);
        // The 100 run lets the banner updates posted to the main looper apply before the checks.
        AppRun.runUntil(() -> false, 100);
    }

    private void assertWarning(WarningsEnum warning, String text) {
        assertTrue(warning + " shown", shown(warning));
        assertEquals(text, text(warning));
    }

    private View banner(WarningsEnum warning) {
        // Banners sit in notification_area in WarningsEnum order, one child per warning;
        // reordering either side breaks every lookup here.
        return ((ViewGroup) mMain.findViewById(R.id.notification_area)).getChildAt(warning.ordinal());
    }

    private boolean shown(WarningsEnum warning) {
        return banner(warning).getVisibility() == View.VISIBLE;
    }

    private String text(WarningsEnum warning) {
        return ((TextView) banner(warning).findViewById(R.id.text)).getText().toString();
    }

    private boolean closeable(WarningsEnum warning) {
        // Whether a banner can be closed is read from the close button's visibility.
        return banner(warning).findViewById(R.id.close_button).getVisibility() == View.VISIBLE;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Dialog shownDialogSaying(int messageId) {
        // Dismissed dialogs stay in getShownDialogs, so isShowing skips them and the first showing
        // match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(android.R.id.message);
            // The instanceof check passes over dialogs that have no TextView message, such as
            // custom-layout ones.
            if (dialog.isShowing() && message instanceof TextView
                    && ((TextView) message).getText().toString().equals(mMain.getString(messageId))) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching by a view id finds custom-layout dialogs, such as the stats question and
            // the red warning, that have no standard message.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }
}
