/*
 * Runs FactoryServicingActivity against the drone that AppRun starts, once the link has finished
 * its handshake. click presses a button and runs the looper until the output line begins with the
 * expected reply. The pipeline command transmitter is then queried directly, to check what the
 * drone really stored: the camera pitch calibration, the flight-time lock, the service timer, and
 * the motor and drone hours.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FactoryServicingActivityTest {

    private AppRun mApp;
    private FactoryServicingActivity mService;

    @After
    public void tearDown() {
        // This stops the boards and the drone even after a failed assertion, so the next run does
        // not meet sockets that are still open.
        if (mApp != null) {
            mApp.stop();
        }
    }

    private String text(int id) {
        return ((TextView) mService.findViewById(id)).getText().toString();
    }

    /** Clicks the button and waits for the drone's answer to show in the output line. */
    private void click(int button, String expectedOutput) {
        mService.findViewById(button).performClick();
        // The current output text is the assertion's message, so on a time-out the failure shows
        // what the screen displayed instead.
        assertTrue(text(R.id.service_output), AppRun.runUntil(() -> text(R.id.service_output).startsWith(expectedOutput), 5000));
    }

    @Test
    public void calibratesThePitchKeepsTheRestrictionAndResetsTheTimers() throws Exception {
        mApp = new AppRun(true, true);
        mApp.launch();
        // State 4 means the handshake is done. Connecting may take up to 40 seconds before the
        // service screen is opened.
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 40000));
        mService = Robolectric.buildActivity(FactoryServicingActivity.class).setup().get();
        EditText pitch = mService.findViewById(R.id.service_textedit_camera_pitch);

        pitch.setText("2.5");
        click(R.id.service_button_set_camera_pitch, "Cam pitch set : Success");
        // Clearing the field first proves that the read fills it from the drone's reply and does
        // not just leave the typed value.
        pitch.setText("");
        click(R.id.service_button_get_camera_pitch, "Cam pitch read : Success");
        assertEquals("2.5", pitch.getText().toString());
        // With steps of 1.0 the value goes 2.5, then 3.5, then 4.5, then back down to 3.5, which
        // the read below expects.
        click(R.id.service_button_plus_camera_pitch, "Cam pitch set : Success");
        click(R.id.service_button_plus_camera_pitch, "Cam pitch set : Success");
        click(R.id.service_button_minus_camera_pitch, "Cam pitch set : Success");
        pitch.setText("");
        click(R.id.service_button_get_camera_pitch, "Cam pitch read : Success");
        assertEquals("3.5", pitch.getText().toString());

        // The service lock is stored by the drone, but the flight-time restriction stays in force
        click(R.id.service_button_set_flight_time_lock_on, "Flight time lock set : Success");
        AtomicReference<Boolean> serviceLock = new AtomicReference<>();
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // The callback stores true only when the error is 0 and the lock is on. The reference
        // stays null until a reply arrives, and that null is what runUntil waits on.
        transmitter.sendGetServiceFlightTimeLockStatusCommand((error, locked) -> serviceLock.set(error == 0 && locked));
        assertTrue(AppRun.runUntil(() -> serviceLock.get() != null, 5000));
        assertTrue(serviceLock.get());
        click(R.id.service_button_set_flight_time_lock_off, "Flight time lock set : Success");
        // After the lock is switched off, the read still reports 1200 and the label stays LOCKED:
        // the restriction outlives the service lock.
        click(R.id.service_button_get_flight_time_lock, "Flight time lock read : Success - 1200");
        assertEquals("LOCKED", text(R.id.service_text_flight_time_lock));

        click(R.id.service_button_reset_service_timer, "Service done : Successful command");
        AtomicReference<long[]> stats = new AtomicReference<>();
        // This keeps the error, the total flight time and the time of the last service. After the
        // reset, the last service should equal the current flight time.
        transmitter.sendGetFlightStatsCommand((error, flightTime, lastService, armings, collisions) -> stats.set(new long[] {error, flightTime, lastService}));
        assertTrue(AppRun.runUntil(() -> stats.get() != null, 5000));
        assertEquals(0, stats.get()[0]);
        assertTrue(stats.get()[1] > 0);
        assertEquals(stats.get()[1], stats.get()[2]);

        click(R.id.service_button_reset_motors_hours, "Motors flight hours reset : Success");
        assertEquals("RESET", text(R.id.service_text_motors_hours_reset));
        AtomicReference<long[]> motorHours = new AtomicReference<>();
        transmitter.sendGetMotorsDiagnosisCommand((error, comms, status, hours) -> motorHours.set(error == 0 ? hours : null));
        assertTrue(AppRun.runUntil(() -> motorHours.get() != null, 5000));
        // The four motor counters must add up to zero after the reset.
        assertEquals(0, motorHours.get()[0] + motorHours.get()[1] + motorHours.get()[2] + motorHours.get()[3]);

        click(R.id.service_button_reset_drone_hours, "Drone hours reset : Success");
        assertEquals("RESET", text(R.id.service_text_drone_hours_reset));
        // The earlier reply is cleared so that runUntil waits for a new answer and does not pass
        // at once on the old one.
        stats.set(null);
        transmitter.sendGetFlightStatsCommand((error, flightTime, lastService, armings, collisions) -> stats.set(new long[] {error, flightTime, lastService}));
        assertTrue(AppRun.runUntil(() -> stats.get() != null, 5000));
        // After the drone hours are reset, both the flight time and the last-service time read
        // zero.
        assertEquals(0, stats.get()[1] + stats.get()[2]);
    }
}
