package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.FirmwareTestActivity;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packet test pane's keypad, a raw packet to the drone stand-in and its reply, the magic string. */
@RunWith(RobolectricTestRunner.class)
public class PacketTestFragmentTest {

    private static final int[] KEYS = {R.id.test_keypad_0, R.id.test_keypad_1, R.id.test_keypad_2, R.id.test_keypad_3,
            R.id.test_keypad_4, R.id.test_keypad_5, R.id.test_keypad_6, R.id.test_keypad_7, R.id.test_keypad_8,
            R.id.test_keypad_9, R.id.test_keypad_A, R.id.test_keypad_B, R.id.test_keypad_C, R.id.test_keypad_D,
            R.id.test_keypad_E, R.id.test_keypad_F};

    private AppRun mApp;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    private static void key(PacketTestFragment pane, String hex) {
        for (char c : hex.toCharArray()) {
            click(pane, KEYS[Character.digit(c, 16)]);
        }
    }

    @Test
    public void rawPacketGetsTheDroneReplyAndTheMagicStringOpensFirmwareTest() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 15000));
        PacketTestFragment pane = DebugPanes.open(main, R.string.title_packets, PacketTestFragment.class);
        ((ToggleButton) pane.getView().findViewById(R.id.filter_packet_button)).setChecked(true);

        // The replies to About's version requests, still coming in as the pane opens, settle first.
        AppRun.runUntil(() -> false, 2000);
        // GET battery level (opcode 4) with packet id 0x01; the drone answers ACK 0x16, 87 %.
        key(pane, "1101000400");
        click(pane, R.id.send_packet_button);
        AppRun.runUntil(() -> text(pane, R.id.received_packets_log).contains("<< 160100040057"), 5000);
        assertTrue(text(pane, R.id.received_packets_log), text(pane, R.id.received_packets_log).contains("<< 160100040057"));

        // Clear with a wrong code only clears the field; the magic string opens the firmware test.
        click(pane, R.id.test_keypad_clr);
        key(pane, "F1AB1C18200");
        click(pane, R.id.test_keypad_clr);
        assertEquals("", text(pane, R.id.send_packet_field));
        assertNull(shadowOf(main).getNextStartedActivity());
        key(pane, "F1AB1C1820C");
        click(pane, R.id.test_keypad_clr);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareTestActivity.class.getName(), started.getComponent().getClassName());
    }
}
