/*
 * Checks the video pane's switches on a started app. Turning video on shows a toast with the port
 * in use: the port field's value when it holds a number, otherwise the last port used, starting at
 * 1234. Each check turns video off before changing the field, so that the next switch-on reads the
 * field again. Recording is checked only by the activity it starts for a result, and the air SNR
 * by the text of its own button.
 */
package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.views.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Maris video pane's start/stop switch (native-lib stand-in), recording switch, air SNR. */
@RunWith(RobolectricTestRunner.class)
public class MarisVideoPanelFragmentTest {

    /**
     * Set by the test and stopped by tearDown even when an assertion fails.
     */
    private AppRun mApp;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    @Test
    public void videoStartsOnTheGivenOrLastPortAndAirSnrShows() throws Exception {
        mApp = new AppRun(true, false);
        MainActivity main = mApp.launch();
        // The wait's result is not asserted, and the pane is opened whatever the outcome.
        AppRun.runUntil(() -> AppRun.started(main), 10000);
        MarisVideoPanelFragment pane = DebugPanes.open(main, R.string.title_maris_video_panel, MarisVideoPanelFragment.class);
        SwitchButton video = pane.getView().findViewById(R.id.start_stop_video_maris);

        // An empty port field keeps the last port, 1234 at first.
        video.setChecked(true);
        AppRun.runUntil(() -> false, 200);
        // The toast is the only sign of the chosen port; the 200 ms run before it gives the toast
        // time to show.
        assertEquals("Port is 1234", ShadowToast.getTextOfLatestToast());
        video.setChecked(false);
        ((EditText) pane.getView().findViewById(R.id.video_port)).setText("5600");
        video.setChecked(true);
        AppRun.runUntil(() -> false, 200);
        assertEquals("Port is 5600", ShadowToast.getTextOfLatestToast());
        video.setChecked(false);
        // Text that is no port keeps the last one.
        ((EditText) pane.getView().findViewById(R.id.video_port)).setText("abc");
        video.setChecked(true);
        AppRun.runUntil(() -> false, 200);
        assertEquals("Port is 5600", ShadowToast.getTextOfLatestToast());
        video.setChecked(false);

        // Recording starts by asking for screen capture.
        ((SwitchButton) pane.getView().findViewById(R.id.start_stop_recording_switch)).setChecked(true);
        AppRun.runUntil(() -> false, 200);
        // Any activity started for a result passes; the screen-capture request is not inspected
        // further.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());

        click(pane, R.id.get_snr_air_btn);
        // The reply is shown on the button's own text, not in a separate view.
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.get_snr_air_btn).equals("SNR AIR: 30"), 5000));
    }
}
