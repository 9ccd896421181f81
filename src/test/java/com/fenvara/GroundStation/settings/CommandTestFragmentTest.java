/*
 * Drives the command test pane of a launched app through Robolectric: each test builds an AppRun,
 * opens the pane with DebugPanes.open, types into its fields, clicks its buttons and waits with
 * DebugPanes.await or AppRun.runUntil until the answer text appears. mApp is shared between a test
 * and tearDown, which stops the run whatever the test's outcome. The first test checks that
 * leaving and reopening the pane leaves exactly one of its listeners on the altitude dispatcher.
 * The second sends get, set and exec commands over a live connection and checks the answers and
 * the input errors.
 */
package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.await;
import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command test pane's get, set and exec buttons against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommandTestFragmentTest {

    /**
     * Assigned first thing in each test so tearDown can stop it; it stays null only if the AppRun
     * constructor itself threw.
     */
    private AppRun mApp;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    /**
     * Only fills the field; the tests follow it with a click on the button that uses the value.
     */
    private static void type(CommandTestFragment pane, int id, String value) {
        ((EditText) pane.getView().findViewById(id)).setText(value);
    }

    /** Left and shown again, the pane follows the altitude broadcast once: the dropped pane's callback has left the dispatcher. */
    @Test
    public void paneShownAgainFollowsTheAltitudeBroadcastOnce() throws Exception {
        // No connection is awaited in this test, which only counts listeners across the pane's
        // life cycle.
        mApp = new AppRun(false, false);
        MainActivity main = mApp.launch();
        CommandTestFragment first = DebugPanes.open(main, R.string.title_cmd_test, CommandTestFragment.class);
        ViewPager pager = main.findViewById(R.id.settings_pager);
        // Jumps to page 0 without smooth scrolling; the assertion after it waits up to 5000 ms for
        // the first pane's view to be destroyed, proving the pane really left.
        pager.setCurrentItem(0, false);
        assertTrue(AppRun.runUntil(() -> first.getView() == null, 5000));
        // Returns by position rather than by DebugPanes.open, so About is not tapped again; shown
        // then finds whichever pane instance has a live view, which may be a new one.
        pager.setCurrentItem(DebugPanes.position(main, R.string.title_cmd_test), false);
        assertTrue(AppRun.runUntil(() -> DebugPanes.shown(main, CommandTestFragment.class) != null, 5000));
        // Counts the CommandBroadcastDispatcher listeners on the altitude dispatcher whose class
        // is nested in CommandTestFragment; 1 means the dropped pane's listener is gone and the
        // new one registered once.
        assertEquals(1, PaneTestBase.held(GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getAltitudeDispatcher(),
                CommandBroadcastDispatcher.class, l -> l.getClass().getEnclosingClass() == CommandTestFragment.class));
    }

    @Test
    public void commandsReachTheDroneAndTheUnlockCodeIsRefused() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        // Waits up to 15 s for connection state 4 before opening the pane, so the commands have a
        // link to go over.
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 15000));
        CommandTestFragment pane = DebugPanes.open(main, R.string.title_cmd_test, CommandTestFragment.class);

        type(pane, R.id.input_led_power, "70");
        click(pane, R.id.btn_set_led_power);
        // Runs the app for 500 ms with a condition that never holds, giving the set command time
        // to be answered before the read asks for the value.
        AppRun.runUntil(() -> false, 500);
        click(pane, R.id.btn_ask_led_power);
        // await returns the text it ends with, so on a timeout the assertion reports the actual
        // text instead of only failing.
        assertEquals("70%", await(pane, R.id.status_led_power, "70%"));
        click(pane, R.id.btn_ask_version);
        assertEquals("Version 1.3.0", await(pane, R.id.status_version, "Version 1.3.0"));
        click(pane, R.id.btn_listen_altitude);
        assertEquals("12 cm", await(pane, R.id.status_altitude, "12 cm"));

        // The drone takes no unlock code: the restriction stays in force.
        type(pane, R.id.input_flight_unlock_code, "ABCD");
        click(pane, R.id.btn_set_flight_unlock_code);
        assertEquals("Set action returned error : Invalid arguments",
                await(pane, R.id.status_flight_unlock_code, "Set action returned error : Invalid arguments"));
        // Reading the time lock after the refused code still shows 1200 minutes, which shows the
        // restriction was not lifted.
        click(pane, R.id.btn_ask_flight_time_lock);
        assertEquals("Available flight time: 1200 minutes left",
                await(pane, R.id.status_flight_time_lock, "Available flight time: 1200 minutes left"));

        // An odd-length code and an empty trim field are input errors; nothing is sent.
        type(pane, R.id.input_flight_unlock_code, "ABC");
        // Three characters give an odd length, which the pane reports as an input error.
        click(pane, R.id.btn_set_flight_unlock_code);
        assertEquals("Error in input", await(pane, R.id.status_flight_unlock_code, "Error in input"));
        // The trim field was never filled, so its empty text gives the same input error.
        click(pane, R.id.btn_set_trim);
        assertEquals("Error in input", await(pane, R.id.status_trim, "Error in input"));
    }
}
