package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.SoundPool;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.views.CompassRadPanel;
import com.fenvara.GroundStation.views.CompassView;
import com.fenvara.GroundStation.views.SwitchButton;
import com.fenvara.GroundStation.warnings.WarningsEnum;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.Drone;
import standin.RadioBoards;

/**
 * The main screen's flight jobs from the app's start, against the radio-board and drone
 * stand-ins: the drone (an Elios 2) reports through its telemetry what a test has it report.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFlightTest {

    /** The stand-ins serve all the tests: the SDK's discovery, once started, outlives a test. */
    private static RadioBoards sBoards;
    private static Drone sDrone;

    private AppRun mApp;
    private MainActivity mMain;

    @BeforeClass
    public static void startStandIns() throws Exception {
        sBoards = new RadioBoards();
        sBoards.start();
        sDrone = new Drone((byte) 1, on -> sBoards.air.on = on).start();
    }

    @AfterClass
    public static void stopStandIns() {
        sDrone.stop();
        sBoards.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Keeps the start chain's questions away: checked for updates today, stats asked.
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        preferences.updateUserOptSaveOfflineMode(true);
        preferences.updateLastUpdateAvailabilityCheckTime(System.currentTimeMillis());
        preferences.updateUserOptOutStatsCollectionAskedStatus(true);
        mApp = new AppRun(false, false);
        sDrone.report(1, 87, 0);
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    /** Starts the main screen and waits for the drone's telemetry on the HUD. */
    private void startConnected() {
        mMain = mApp.launch();
        assertTrue(waitFor(() -> AppRun.connectionState() == 4 && text(R.id.drone_batt_percent).equals("87%")));
    }

    /** The drone's telemetry on the HUD and the link drawn connected; a lost drone redraws it with the disconnection sound, its return with the connection sound. */
    @Test
    public void hudShowsTelemetryAndTheConnectionState() {
        GroundStationManager.getPreferencesAccessor().updateUserOptOutStatsCollectionAskedStatus(false);
        startConnected();
        // Each board found restarts the SDK; the start chain still runs once: one stats question.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.opt_out_switch) != null).count());
        assertEquals("1.2m", text(R.id.drone_altitude_text));
        // With the permissions held: nothing is explained, the user guide is copied from the assets
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals(mMain.getString(R.string.instruction_permissions_explain))));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/UserGuide/UserGuide.pdf").exists());
        assertEquals(1f, mMain.findViewById(R.id.connection_icon_robot).getAlpha(), 0f);
        assertFalse(visible(R.id.connection_progress_bar));
        sDrone.report(1, 64, 0);
        assertTrue(waitFor(() -> text(R.id.drone_batt_percent).equals("64%")));

        sBoards.air.on = false;
        try {
            assertTrue(waitFor(() -> visible(R.id.connection_progress_bar)));
            assertTrue(AppRun.connectionState() < 3);
            assertTrue(mMain.findViewById(R.id.connection_icon_robot).getAlpha() < 1f);
            assertTrue(soundPlayed(R.raw.robot_disconnected));
            soundPool().clearPlayed();
        } finally {
            sBoards.air.on = true;
        }
        assertTrue(waitFor(() -> AppRun.connectionState() == 4 && !visible(R.id.connection_progress_bar)));
        assertTrue(soundPlayed(R.raw.robot_ready));
    }

    /** Taps on the compass and the altitude reset the drone's heading and altitude; before any telemetry they send nothing. */
    @Test
    public void compassAndAltitudeTapsResetTheDronesReferences() {
        mMain = mApp.launch();
        CompassView compass = (CompassView) ((CompassRadPanel) mMain.findViewById(R.id.compass_rad_panel)).getCompassView();
        compass.performClick();
        mMain.findViewById(R.id.drone_altitude_text).performClick();
        assertTrue(waitFor(() -> text(R.id.drone_batt_percent).equals("87%")));
        assertEquals(45f, compass.getValue(), 0.1f);
        assertEquals("1.2m", text(R.id.drone_altitude_text));

        compass.performClick();
        assertTrue(waitFor(() -> Math.abs(compass.getValue()) < 0.1f));
        mMain.findViewById(R.id.drone_altitude_text).performClick();
        assertTrue(waitFor(() -> text(R.id.drone_altitude_text).equals("0.0m")));
    }

    /** The saved naming goes to the drone at the handshake; typed names are saved and sent at once; an emptied flight number is saved as empty. */
    @Test
    public void flightNamingIsSavedAndSentToTheDrone() {
        FlightNamingRecorder.FlightNaming naming = new FlightNamingRecorder.FlightNaming();
        naming.missionName = "Tunnel";
        naming.flightName = "North";
        naming.flightNumber = 7;
        GroundStationManager.getPreferencesAccessor().updateCurrentFlightNaming(naming);
        startConnected();
        assertEquals("Tunnel|North|7", namingOnTheDrone());
        assertEquals("7", text(R.id.small_flight_number));

        type(R.id.edit_mission_name, "Bridge", R.id.edit_flight_number);
        type(R.id.edit_flight_number, "", R.id.edit_flight_name);
        naming = GroundStationManager.getPreferencesAccessor().getCurrentFlightNaming();
        assertEquals("Bridge", naming.missionName);
        assertTrue(naming.isFlightNumberEtEmpty);
        assertEquals("", text(R.id.small_flight_number));
        assertEquals("Bridge|North|0", namingOnTheDrone());
    }

    /** Pre-arming shows the countdown, a recorded POI flashes, the battery flags set the alarms; back on the ground all is quiet. */
    @Test
    public void preArmingPoiAndBatteryAlarmsFollowTheTelemetry() {
        startConnected();
        sDrone.report(4, 87, 0);
        assertTrue(waitFor(() -> visible(R.id.arming_delay_overlay)));
        assertTrue(waitFor(() -> text(R.id.arming_delay_overlay_counter).equals("1")));
        assertTrue(soundPlayed(R.raw.ding));

        sDrone.report(2, 20, 0x4000);
        assertTrue(waitFor(() -> visible(R.id.battery_warning_overlay) && !visible(R.id.arming_delay_overlay)));
        assertTrue(waitFor(() -> soundPlayed(R.raw.alarm_pulse)));
        sDrone.report(2, 8, 0x2000);
        assertTrue(waitFor(() -> visible(R.id.battery_critical_panel) && !visible(R.id.battery_warning_overlay)));
        sDrone.report(2, 8, 0x1000);
        assertTrue(waitFor(() -> visible(R.id.battery_error_panel)));

        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecRecordPOICommand(status -> { });
        assertTrue(waitFor(() -> soundPlayed(R.raw.shutter)));

        sDrone.report(1, 8, 0);
        assertTrue(waitFor(() -> !visible(R.id.battery_error_panel) && !visible(R.id.battery_critical_panel)));
    }

    /** Flagged warnings show; close acknowledges, the actions open the battery and maintenance panes, a swipe moves one to the badge's list; a cleared flag hides its warning. */
    @Test
    public void warningsFromTelemetryFlags() {
        startConnected();
        sDrone.report(1, 87, 0x400000 | 0x200000 | 0x4);
        View battery = banner(WarningsEnum.WARNING_BATTERY_WARNING);
        View motor = banner(WarningsEnum.WARNING_MOTOR_OVERHEATING);
        View imu = banner(WarningsEnum.INFO_IMU_WARMING_UP);
        assertTrue(waitFor(() -> shown(battery) && shown(motor) && shown(imu)));

        ViewPager pager = mMain.findViewById(R.id.settings_pager);
        action(battery).performClick();
        assertTrue(visible(R.id.settings_pager));
        assertEquals(mMain.getPagerAdapter().getBatteryPanelPosition(), pager.getCurrentItem());
        mMain.findViewById(R.id.settings_close).performClick();
        action(motor).performClick();
        assertTrue(visible(R.id.settings_pager));
        if (mMain.getPagerAdapter().maintenancePanelVisible()) {
            assertEquals(mMain.getPagerAdapter().getMaintenancePanelPosition(), pager.getCurrentItem());
        }
        mMain.findViewById(R.id.settings_close).performClick();
        battery.findViewById(R.id.close_button).performClick();
        swipe(imu);
        assertTrue(visible(R.id.notification_badge_section));
        mMain.findViewById(R.id.notification_badge_section).performClick();
        assertTrue(visible(R.id.dismissed_notification_area_rv));
        AppRun.runUntil(() -> false, 1500);
        assertFalse(shown(battery));
        assertFalse(shown(imu));

        sDrone.report(1, 87, 0x200000);
        assertTrue(waitFor(() -> !visible(R.id.notification_badge_section)));
        assertTrue(shown(motor));
    }

    /** A battery past 40 cycles and, with the drone's flag, a motor past 25 h each raise a full-screen red warning; its button acknowledges it. */
    @Test
    public void fullScreenRedWarningsForBatteryCyclesAndMotorHours() {
        sDrone.hold(1795, ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(8, 26 * 3600).array());
        sDrone.hold(25, ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN).put(0, (byte) 87).putShort(6, (short) 42).array());
        startConnected();
        assertTrue(waitFor(() -> redWarningTitled(R.string.caption_battery_screen_title_40_cycles) != null));
        assertNull(redWarningTitled(R.string.caption_motor_screen_title_25h));
        redWarningTitled(R.string.caption_battery_screen_title_40_cycles).findViewById(R.id.fullscreen_red_warning_ack_btn).performClick();

        sDrone.report(1, 87, 0x100000);
        assertTrue(waitFor(() -> redWarningTitled(R.string.caption_motor_screen_title_25h) != null));
        redWarningTitled(R.string.caption_motor_screen_title_25h).findViewById(R.id.fullscreen_red_warning_ack_btn).performClick();
        AppRun.runUntil(() -> false, 1500);
        assertNull(redWarningTitled(R.string.caption_motor_screen_title_25h));
        assertNull(redWarningTitled(R.string.caption_battery_screen_title_40_cycles));
    }

    /** With the video surface up the start/stop switch shows; on, the drone's stream starts and the picture shows; off, the stream stops and the no-image overlay is back. */
    @Test
    public void cameraSwitchStartsAndStopsTheDronesStream() {
        sDrone.hold(524, new byte[] {0});
        mMain = mApp.launch();
        TextureView surface = mMain.findViewById(R.id.video_previewer_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        assertTrue(waitFor(() -> text(R.id.drone_batt_percent).equals("87%") && visible(R.id.preview_camera_panel)));
        assertTrue(visible(R.id.video_no_signal_overlay));

        SwitchButton cameraSwitch = mMain.findViewById(R.id.start_stop_camera_switch);
        cameraSwitch.setChecked(true);
        assertTrue(waitFor(() -> !visible(R.id.video_no_signal_overlay) && cameraFeedOn()));
        cameraSwitch.setChecked(false);
        assertTrue(waitFor(() -> visible(R.id.video_no_signal_overlay) && !cameraFeedOn()));
    }

    /** The frozen-feed watchdog: with the camera started and no picture from the drone, the stream is restarted once 15 s have passed, not before. */
    @Test
    public void frozenFeedIsRestartedAfterFifteenSeconds() {
        startConnected();
        mMain.getPresenter().startCameraButtonPressed(false);
        assertTrue(waitFor(MainScreenFlightTest::cameraFeedOn));
        // The picture comes: the press's own watch ends.
        AppRun.runUntil(() -> false, 1000);
        sDrone.hold(524, new byte[] {0});
        assertTrue(waitFor(() -> !cameraFeedOn()));

        mMain.getPresenter().checkVideoFeed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        AppRun.runUntil(() -> false, 1000);
        assertFalse(cameraFeedOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(MainScreenFlightTest::cameraFeedOn));
    }

    /** With backup recording on, arming asks for the screen capture; refused, nothing is recorded; granted, the flight goes to an .mp4 and its telemetry to an .srt beside it, the oldest recording making room past the storage cap; closing the screen ends the recording. */
    @Test
    public void backupRecordingOfAFlight() throws Exception {
        GroundStationManager.getPreferencesAccessor().updateIsFlightRecorderEnabled(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File recordings = new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/Recordings");
        recordings.mkdirs();
        File oldest = new File(recordings, "2020-01-01_00-00-00.mp4");
        try (RandomAccessFile file = new RandomAccessFile(oldest, "rw")) {
            file.setLength(3758096384L + 100_000_000L);
        }
        startConnected();
        sDrone.report(4, 87, 0);
        shadowOf(mMain).receiveResult(screenCaptureAsked(), Activity.RESULT_CANCELED, null);
        sDrone.report(1, 87, 0);
        AppRun.runUntil(() -> false, 1500);
        assertEquals(1, recordings.list().length);
        // A folder among the recordings is never deleted and does not stop the clean-up.
        new File(recordings, "thumbs").mkdirs();

        sDrone.report(4, 87, 0);
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new ScreenCapture().asBinder());
        shadowOf(mMain).receiveResult(screenCaptureAsked(), Activity.RESULT_OK, granted);
        assertFalse(oldest.exists());
        assertTrue(waitFor(() -> {
            File[] srt = recordings.listFiles((dir, name) -> name.endsWith(".srt"));
            return srt.length == 1 && srt[0].length() > 0;
        }));
        assertEquals(1, recordings.listFiles((dir, name) -> name.endsWith(".mp4")).length);

        // The screen closed in flight stops the recording
        mMain.onBackPressed();
        mApp.main.pause().stop().destroy();
        File srt = recordings.listFiles((dir, name) -> name.endsWith(".srt"))[0];
        long recorded = srt.length();
        AppRun.runUntil(() -> false, 1500);
        assertEquals(recorded, srt.length());
    }

    /** A recorder taken anew in flight takes the telemetry from the old one, whose .srt stops growing. */
    @Test
    public void aNewRecorderTakesTheTelemetryFromTheOldOne() {
        GroundStationManager.getPreferencesAccessor().updateIsFlightRecorderEnabled(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File recordings = new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/Recordings");
        startConnected();
        sDrone.report(4, 87, 0);
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new ScreenCapture().asBinder());
        shadowOf(mMain).receiveResult(screenCaptureAsked(), Activity.RESULT_OK, granted);
        assertTrue(waitFor(() -> {
            File[] srt = recordings.listFiles((dir, name) -> name.endsWith(".srt"));
            return srt != null && srt.length == 1 && srt[0].length() > 0;
        }));

        GroundStationManager.getAndResetFlightRecorder(mMain);
        File srt = recordings.listFiles((dir, name) -> name.endsWith(".srt"))[0];
        long recorded = srt.length();
        AppRun.runUntil(() -> false, 1500);
        assertEquals(recorded, srt.length());
    }

    private Intent screenCaptureAsked() {
        AtomicReference<Intent> asked = new AtomicReference<>();
        assertTrue(waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 0) {
                asked.set(started.intent);
            }
            return asked.get() != null;
        }));
        return asked.get();
    }

    /** The system's screen capture grant, as the capture screen hands it back. */
    private static class ScreenCapture extends IMediaProjection.Stub {
        @Override public void start(IMediaProjectionCallback callback) { }
        @Override public void stop() { }
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) { }
        @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
        @Override public void setTaskId(int taskId) { }
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) { }
    }

    private static boolean cameraFeedOn() {
        return GroundStationManager.getAircraftDataFeedSwitcherInstance().getCurrentAircraftData().telemetryData != null
                && GroundStationManager.getAircraftDataFeedSwitcherInstance().getCurrentAircraftData().telemetryData.isCameraVideoFeedOn;
    }

    /** Types into the field, then taps the next one: the field's value goes when it loses the focus. */
    private void type(int fieldId, String text, int nextFieldId) {
        EditText field = mMain.findViewById(fieldId);
        assertTrue(field.requestFocus());
        field.setText(text);
        assertTrue(mMain.findViewById(nextFieldId).requestFocus());
        AppRun.runUntil(() -> false, 200);
    }

    private String namingOnTheDrone() {
        AtomicReference<String> naming = new AtomicReference<>();
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetFlightNamingDataCommand(
                (error, number, mission, flight) -> naming.set((mission + "|" + flight + "|" + number).replace("\0", "")));
        assertTrue(waitFor(() -> naming.get() != null));
        return naming.get();
    }

    private Dialog redWarningTitled(int titleId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.fullscreen_red_warning_title_tv);
            if (dialog.isShowing() && title != null && title.getText().toString().equals(mMain.getString(titleId))) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean waitFor(BooleanSupplier condition) {
        return AppRun.runUntil(condition, 20000);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return mMain.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View banner(WarningsEnum warning) {
        return ((ViewGroup) mMain.findViewById(R.id.notification_area)).getChildAt(warning.ordinal());
    }

    private static boolean shown(View banner) {
        return banner.getVisibility() == View.VISIBLE;
    }

    private static View action(View banner) {
        return ((ViewGroup) banner).getChildAt(((ViewGroup) banner).getChildCount() - 1);
    }

    private static void swipe(View banner) {
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 10, 0));
    }

    private static boolean soundPlayed(int rawId) {
        return soundPool().wasResourcePlayed(rawId);
    }

    /** The app's sound pool, which plays the signals. */
    private static ShadowSoundPool soundPool() {
        try {
            Field pool = GroundStationManager.getSoundManager().getClass().getDeclaredField("mSoundPool");
            pool.setAccessible(true);
            return shadowOf((SoundPool) pool.get(GroundStationManager.getSoundManager()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
