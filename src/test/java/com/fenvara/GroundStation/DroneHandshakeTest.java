package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6 (issue 10): the handshake with the drone stand-in ends (state 4) and the HUD shows its values. */
@RunWith(RobolectricTestRunner.class)
public class DroneHandshakeTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void handshakeWithTheDroneShowsItsBatteryAndAltitude() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();

        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4
                && AppRun.text(main, R.id.drone_batt_percent).equals("87%"), 60000));
        assertEquals("1.2m", AppRun.text(main, R.id.drone_altitude_text));
    }
}
