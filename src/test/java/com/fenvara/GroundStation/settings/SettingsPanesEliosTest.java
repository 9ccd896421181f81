package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.FirmwareTransferActivity;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings panes of an Elios (magnetometer, speed profile, service plan), opened in the running app's pager. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsPanesEliosTest extends PaneTestBase {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Model 0 is what this class passes where the Elios 2 tests pass 1; the first test checks
        // that the optional panes stay out of the pager with it.
        standIns((byte) 0);
    }

    /** The speed choice goes to the drone and is read back; the rad and maintenance panes stay hidden. */
    @Test
    public void flightPaneSendsTheSpeedToTheDrone() throws Exception {
        start();
        View pane = open(R.string.title_flight, FlightParamsFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> pane.findViewById(R.id.radio_speed_mode_slow).isEnabled()
                && pane.findViewById(R.id.magnetometer_switch).isEnabled(), 5000));
        // Presses whichever speed button is not checked, so the click always changes the setting:
        // with slow checked, fast is pressed.
        boolean slow = checked(pane, R.id.radio_speed_mode_slow);
        View other = pane.findViewById(slow ? R.id.radio_speed_mode_fast : R.id.radio_speed_mode_slow);
        // Setting the pressed state around the click mirrors a real tap, as press() in the base
        // class does.
        other.setPressed(true);
        other.performClick();
        other.setPressed(false);
        // The condition is never true, so this only lets 500 ms of the app run for the choice to
        // reach the drone.
        AppRun.runUntil(() -> false, 500);

        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1);
        // Turning to the last page drops the flight fragment, so the view opened next has to read
        // the speed back from the drone.
        AppRun.runUntil(() -> false, 300);
        View again = open(R.string.title_flight, FlightParamsFragment.class).getView();
        // The id taken from the old view names the same button in the new one.
        assertTrue(AppRun.runUntil(() -> checked(again, other.getId()), 5000));
        // The optional panes stay away: an Elios has neither rad nor optical flux sensors
        for (int i = 0; i < mMain.getPagerAdapter().getCount(); i++) {
            assertFalse(mMain.getPagerAdapter().getPageTitle(i).equals(mMain.getString(R.string.title_rad)));
            assertFalse(mMain.getPagerAdapter().getPageTitle(i).equals(mMain.getString(R.string.title_maintenance)));
        }

    }

    /** The totals come from the drone; an unlock code is checked by the dialog, then refused by the drone. */
    @Test
    public void statusPaneRefusesTheUnlockCode() throws Exception {
        start();
        View pane = open(R.string.title_status, AircraftStatsFragment.class).getView();
        // A non-empty stats text means the drone's totals have arrived.
        assertTrue(AppRun.runUntil(() -> !((TextView) pane.findViewById(R.id.flight_stats_content)).getText().toString().isEmpty(), 5000));

        pane.findViewById(R.id.add_time_button).performClick();
        // Confirming with the field left empty replaces this dialog with one that carries the
        // error message.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != prompt, 3000));
        Dialog empty = ShadowDialog.getLatestDialog();
        // endsWith allows the message to carry text before the error itself.
        assertTrue(message(empty).endsWith("Code cannot be empty"));

        ((EditText) empty.findViewById(R.id.editText)).setText("0A1B2C3D");
        ((android.support.v7.app.AlertDialog) empty).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The drone's refusal comes back as yet another dialog.
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != empty, 5000));
        String refusal = message(ShadowDialog.getLatestDialog());
        assertTrue(refusal, refusal.endsWith(mMain.getString(R.string.warning_code_invalid)));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Privacy and support dialogs, the manual by intent, ten taps to the debug panes and to the upgrade screen. */
    @Test
    public void aboutPaneOpensItsDialogsTheManualAndItsHiddenScreens() throws Exception {
        start();
        View pane = open(R.string.title_about, AboutFragment.class).getView();

        pane.findViewById(R.id.btn_privacy_settings).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Flips whatever the stored value is, so the check holds whichever value an earlier test
        // left.
        boolean offline = GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode();
        ((CompoundButton) privacy.findViewById(R.id.opt_offline_switch)).setChecked(!offline);
        // The switch writes the preference at once, before the dialog is closed.
        assertEquals(!offline, GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode());
        privacy.findViewById(R.id.bottom_button).performClick();
        pane.findViewById(R.id.btn_support_contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_button).performClick();

        pane.findViewById(R.id.btn_user_guide).performClick();
        Intent manual = shadowOf(mMain).getNextStartedActivity();
        assertEquals("application/pdf", manual.getType());

        int pages = mMain.getPagerAdapter().getCount();
        // Nine taps leave the page count as it was; the tenth adds seven debug pages, so N pages
        // become N + 7.
        for (int i = 0; i < 9; i++) {
            pane.findViewById(R.id.app_version_text).performClick();
        }
        assertEquals(pages, mMain.getPagerAdapter().getCount());
        pane.findViewById(R.id.app_version_text).performClick();
        assertEquals(pages + 7, mMain.getPagerAdapter().getCount());

        // The pane is fetched again after the pages were added, so the taps go to the About view
        // the pager shows now.
        View fwVersion = open(R.string.title_about, AboutFragment.class).getView().findViewById(R.id.robot_fw_version_text);
        for (int i = 0; i < 10; i++) {
            fwVersion.performClick();
        }
        // Ten taps on the firmware version start the upgrade screen.
        assertEquals(FirmwareTransferActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }
}
