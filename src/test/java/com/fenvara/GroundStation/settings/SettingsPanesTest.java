package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftDataFeeder;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.usecases.RemoteControllerVideoOutputUseCase;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The settings panes of an Elios 2 (BMS, drone-side camera switches), opened in the running app's pager. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsPanesTest extends PaneTestBase {

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns((byte) 1);
    }

    /** The display settings are stored, the drone-side switches sent and read back; armed, the video source locks. */
    @Test
    public void imagePaneStoresAndSendsItsSettings() throws Exception {
        start();
        View pane = open(R.string.title_image, ImageParamsFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> pane.findViewById(R.id.block_strobing_light).getVisibility() == View.VISIBLE, 5000));

        press(pane, R.id.radio_camera_target_corners);
        press(pane, R.id.radio_unit_system_imperial);
        assertEquals(1, GroundStationManager.getPreferencesAccessor().getIrFrameSetting());
        assertEquals(1, GroundStationManager.getPreferencesAccessor().getUnitSystemSetting());
        press(pane, R.id.radio_strobing_light_on);
        press(pane, R.id.closeup_activation_off);
        press(pane, R.id.radio_camera_pitch_angle_limit_on);
        press(pane, R.id.e2_hdmi_composite_switch_composite);
        AppRun.runUntil(() -> false, 1000);

        View again = reopen(R.string.title_image, ImageParamsFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> checked(again, R.id.radio_strobing_light_on)
                && checked(again, R.id.closeup_activation_off) && checked(again, R.id.radio_camera_pitch_angle_limit_on)
                && checked(again, R.id.e2_hdmi_composite_switch_composite), 5000));
        assertTrue(checked(again, R.id.radio_camera_target_corners));
        assertTrue(checked(again, R.id.radio_unit_system_imperial));

        // Armed, the drone's video source cannot be switched
        assertTrue(again.findViewById(R.id.e2_hdmi_composite_switch_hdmi).isEnabled());
        sDrone.report(3, 90, 0);
        assertTrue(AppRun.runUntil(() -> !again.findViewById(R.id.e2_hdmi_composite_switch_hdmi).isEnabled(), 5000));
    }

    /** Dropped and shown again, the image pane is the one pane fed telemetry and reading the remote's video output on connection changes: the dropped one has left both. */
    @Test
    public void imagePaneShownAgainIsFedOnce() throws Exception {
        start();
        ImageParamsFragment first = open(R.string.title_image, ImageParamsFragment.class);
        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1, false);
        assertTrue(AppRun.runUntil(() -> first.getView() == null, 5000));
        open(R.string.title_image, ImageParamsFragment.class);
        assertEquals(1, held(GroundStationManager.getAircraftDataFeedSwitcherInstance(), BaseAircraftDataFeeder.class,
                ImageParamsFragment.class::isInstance));
        assertEquals(1, held(GroundStationManager.getSwitchingConnectionStateManagerInstance(), BaseConnectionStateManager.class,
                RemoteControllerVideoOutputUseCase.class::isInstance));
    }

    /** A connection-change broadcast rebuilds the E2TX presenter, which is then fed telemetry once; left, the pane is fed no more. */
    @Test
    public void radioPaneRebuiltIsFedTelemetryOnce() throws Exception {
        start();
        RadioFragment radio = open(R.string.title_radio, RadioFragment.class);
        assertTrue(AppRun.runUntil(() -> radio.getChildFragmentManager().findFragmentByTag(E2TXRadioParamsFragment.Companion.getTAG()) != null
                && radio.getChildFragmentManager().findFragmentByTag(E2TXRadioParamsFragment.Companion.getTAG()).getView() != null, 10000));
        mMain.sendBroadcast(new Intent(GroundStationManager.FLAG_CONNECTION_CHANGE));
        AppRun.runUntil(() -> false, 500);
        BaseAircraftDataFeeder feed = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        assertEquals(1, held(feed, BaseAircraftDataFeeder.class, E2TXRadioParamsPresenter.class::isInstance));

        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1, false);
        AppRun.runUntil(() -> false, 300);
        assertEquals(0, held(feed, BaseAircraftDataFeeder.class, E2TXRadioParamsPresenter.class::isInstance));
    }

    /** The E2TX pane shows the link, scans the channels on the board and switches the frequency. */
    @Test
    public void radioPaneScansAndSwitchesTheFrequency() throws Exception {
        start();
        RadioFragment radio = open(R.string.title_radio, RadioFragment.class);
        Fragment[] e2tx = new Fragment[1];
        assertTrue(AppRun.runUntil(() -> (e2tx[0] = radio.getChildFragmentManager()
                .findFragmentByTag(E2TXRadioParamsFragment.Companion.getTAG())) != null && e2tx[0].getView() != null
                && text(e2tx[0].getView(), R.id.e2tx_frequency_txt).equals("2440 MHz"), 10000));
        View pane = e2tx[0].getView();
        assertEquals("GU 1 (R): -45 dB", text(pane, R.id.groundunit1_right_tv));

        // Scan: the board measures the 61 channels
        pane.findViewById(R.id.e2tx_start_scan_frequencies_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.e2tx_change_channel_accept_btn).performClick();
        RecyclerView graph = pane.findViewById(R.id.frequencies_rv);
        assertTrue(AppRun.runUntil(() -> graph.getAdapter().getItemCount() == 61, 10000));

        // Manual channel 50 from the list, applied: the link moves to 2451 MHz
        pane.findViewById(R.id.e2tx_channel_spinnerbtn).performClick();
        ListView channels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        channels.performItemClick(channels.getAdapter().getView(50 - 9, null, channels), 50 - 9, 50 - 9);
        assertTrue(text(pane, R.id.e2tx_channel_spinnerbtn).matches("50 - +2451 MHz"));
        pane.findViewById(R.id.e2tx_select_frequencybtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.e2tx_change_channel_accept_btn).performClick();
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.e2tx_frequency_txt).equals("2451 MHz"), 10000));

        // Auto channel asked, then cancelled: the toggle goes back and the board keeps manual
        CompoundButton auto = pane.findViewById(R.id.e2tx_btn_channel);
        assertFalse(auto.isChecked());
        auto.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.e2tx_change_channel_cancel_btn).performClick();
        assertFalse(auto.isChecked());
        // Confirmed: the board takes auto and the ground system restarts
        auto.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.e2tx_change_channel_accept_btn).performClick();
        assertTrue(AppRun.runUntil(() -> sBoards.ground.values.get(0xDB)[0] != 0, 5000));

        // Left while the link's reports are on their way to the pane: those that land after the
        // pager has dropped its view skip it
        Thread.sleep(1100);
        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1, false);
        assertNull(e2tx[0].getView());
        AppRun.runUntil(() -> false, 1000);
    }

    /** The fine-tuning buttons, the pad and the auto-trim set the drone's trim, which the pane reads back. */
    @Test
    public void trimPaneSetsTheDronesTrim() throws Exception {
        start();
        View pane = open(R.string.title_trim, TrimFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> pane.findViewById(R.id.fine_tuning_pitch_plus).isEnabled(), 5000));
        pane.findViewById(R.id.fine_tuning_pitch_plus).performClick();
        AppRun.runUntil(() -> false, 300);
        pane.findViewById(R.id.fine_tuning_pitch_plus).performClick();
        AppRun.runUntil(() -> false, 300);
        pane.findViewById(R.id.fine_tuning_roll_minus).performClick();
        AppRun.runUntil(() -> false, 500);

        View again = reopen(R.string.title_trim, TrimFragment.class).getView();
        android.widget.SeekBar pitch = again.findViewById(R.id.pitch_trim_bar);
        android.widget.SeekBar roll = again.findViewById(R.id.roll_trim_bar);
        assertTrue(AppRun.runUntil(() -> pitch.getProgress() == 330 + 10 && roll.getProgress() == 330 - 5, 5000));
        // The pad is guarded: it takes input only after the guard is tapped
        assertFalse(again.findViewById(R.id.pitch_roll_trim_pad).isEnabled());
        again.findViewById(R.id.trim_pad_guard).performClick();
        assertTrue(again.findViewById(R.id.pitch_roll_trim_pad).isEnabled());
        again.findViewById(R.id.fine_tuning_pitch_zero).performClick();
        again.findViewById(R.id.fine_tuning_roll_zero).performClick();
        AppRun.runUntil(() -> false, 500);
        View third = reopen(R.string.title_trim, TrimFragment.class).getView();
        android.widget.SeekBar pitch3 = third.findViewById(R.id.pitch_trim_bar);
        android.widget.SeekBar roll3 = third.findViewById(R.id.roll_trim_bar);
        assertTrue(AppRun.runUntil(() -> pitch3.getProgress() == 330 && roll3.getProgress() == 330, 5000));

        // Auto-trim: C1 on the remote starts ten seconds of sampling the sticks, held 100 up here.
        // Frames wait for their vsync: unpaused, Robolectric runs the progress ring's 10 s animation
        // at once and moves the clock past the end of the sampling.
        ShadowChoreographer.setPaused(true);
        byte[] rc = sBoards.ground.rcChannels;
        rc[7] = rc[9] = 63;
        rc[8] = rc[10] = 49;
        rc[15] = 1;
        assertTrue(AppRun.runUntil(() -> !third.findViewById(R.id.fine_tuning_pitch_plus).isEnabled(), 3000));
        rc[15] = 0;
        assertTrue(AppRun.runUntil(() -> text(third, R.id.trim_instructions)
                .equals(mMain.getString(R.string.instruction_trim_with_rc_stick_done)), 15000));
        rc[7] = rc[9] = (byte) 224;
        rc[8] = rc[10] = 46;
        AppRun.runUntil(() -> false, 500);
        android.widget.SeekBar pitch4 = reopen(R.string.title_trim, TrimFragment.class).getView().findViewById(R.id.pitch_trim_bar);
        assertTrue(AppRun.runUntil(() -> pitch4.getProgress() == 330 + 100, 5000));
    }

    /** The BMS view shows the drone's battery; the auto-land threshold is set on the drone and read back. */
    @Test
    public void batteryPaneShowsTheBmsAndSetsTheAutoLandThreshold() throws Exception {
        start();
        View pane = open(R.string.title_battery, BatteryStatusFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> !text(pane, R.id.batt_cycles).isEmpty() && pane.findViewById(R.id.autoland_radio_10_percent).isEnabled(), 5000));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.battery_fragment_bms_view).getVisibility());
        boolean tenPercent = checked(pane, R.id.autoland_radio_10_percent);
        int other = tenPercent ? R.id.autoland_radio_0_percent : R.id.autoland_radio_10_percent;
        press(pane, other);
        AppRun.runUntil(() -> false, 500);

        View again = reopen(R.string.title_battery, BatteryStatusFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> checked(again, other), 5000));
    }

    /** Binding starts and stops on the boards. */
    @Test
    public void pairingPaneStartsAndStopsTheBinding() throws Exception {
        start();
        View pane = open(R.string.title_pairing, AircraftPairingFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> pane.findViewById(R.id.btn_start_pairing).getVisibility() == View.VISIBLE, 5000));
        pane.findViewById(R.id.btn_start_pairing).performClick();
        assertTrue(AppRun.runUntil(() -> sBoards.ground.values.get(0xF0)[0] == 8, 5000));
        pane.findViewById(R.id.btn_stop_pairing).performClick();
        assertTrue(AppRun.runUntil(() -> sBoards.ground.values.get(0xF0)[0] == 7, 5000));
    }
}
