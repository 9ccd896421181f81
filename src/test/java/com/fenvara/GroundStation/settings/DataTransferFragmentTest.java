package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.await;
import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data transfer pane sends the bundled firmware asset (1000 bytes) to the drone stand-in,
 * which checks the frames and reports the transfer status; then the full transfer process.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferFragmentTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    @Test
    public void firmwareFramesAreVerifiedByTheDroneAndTheFullTransferCompletes() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 15000));
        DataTransferFragment pane = DebugPanes.open(main, R.string.title_transfer, DataTransferFragment.class);
        ((SeekBar) pane.getView().findViewById(R.id.transfer_speed_seek_bar)).setProgress(10);
        ((SeekBar) pane.getView().findViewById(R.id.frame_size_seek_bar)).setProgress(34);
        assertEquals("SPEED 100ms", text(pane, R.id.rate_indicator));
        assertEquals("FRAME SIZE : 64", text(pane, R.id.frame_size_indicator));

        // Beginning before the properties are set is refused by the drone, and the pane says so.
        click(pane, R.id.btn_start_transfer);
        assertEquals("Begin transfer: Cannot execute in context", await(pane, R.id.status_text, "Begin transfer: Cannot execute in context"));

        click(pane, R.id.btn_set_transfer_properties);
        assertEquals("Properties set: 0 Ok", await(pane, R.id.status_text, "Properties set: 0 Ok"));
        click(pane, R.id.btn_start_transfer);
        assertEquals("Begin transfer: Success", await(pane, R.id.status_text, "Begin transfer: Success"));
        click(pane, R.id.btn_listen_state);

        // Sending, stepping back ten frames on the way, ends verified: 15 frames of 64 bytes + 40.
        click(pane, R.id.btn_send_file);
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.operation_status_text).startsWith("Read frame 12/16"), 5000));
        click(pane, R.id.btn_rewind);
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.operation_status_text).startsWith("Recall from buffer"), 2000));
        assertEquals("Transmission complete and verified", await(pane, R.id.operation_status_text, "Transmission complete and verified"));
        assertEquals("Transfer status: Complete verified, Next frame: 16", text(pane, R.id.operation_status_text_feedback));
        click(pane, R.id.btn_stop_transfer);
        assertEquals("End transfer: Success", await(pane, R.id.status_text, "End transfer: Success"));

        // Stopped at once, the send reads no frame.
        click(pane, R.id.btn_send_file);
        click(pane, R.id.btn_stop_sending);
        AppRun.runUntil(() -> false, 500);
        assertEquals("File size 1000 bytes, 15 frames + 40 extra bytes", text(pane, R.id.operation_status_text));

        // The full process announces, sends, has the drone verify, reboots it and waits for it.
        click(pane, R.id.btn_start_full_transfer_process);
        AppRun.runUntil(() -> text(pane, R.id.operation_full_transfer_process_outcome).equals("Transfer complete"), 60000);
        assertEquals("Transfer complete", text(pane, R.id.operation_full_transfer_process_outcome));

        click(pane, R.id.btn_reboot_aircraft);
        assertEquals("Reboot system: Success", await(pane, R.id.status_text, "Reboot system: Success"));
    }
}
