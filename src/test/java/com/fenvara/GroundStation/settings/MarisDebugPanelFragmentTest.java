/*
 * Walks the radio debug pane button by button on a connected app: for each, it clicks, waits until
 * the result view's text starts with the expected answer, and asserts on the full text. mApp and
 * mPane are set by the test and used by the answer, type and select helpers and by tearDown. Set
 * commands are followed by reads that check the new values. After the get and set rounds, it types
 * text that is not a number, or 300, which is beyond a byte's range, into input fields. It finally
 * closes the activity and collects any uncaught exception through a default handler, proving that
 * nothing crashes once the pane is gone.
 */
package com.fenvara.GroundStation.settings;

import static com.fenvara.GroundStation.settings.DebugPanes.click;
import static com.fenvara.GroundStation.settings.DebugPanes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Maris debug pane's buttons against the radio-board stand-in, each showing its answer. */
@RunWith(RobolectricTestRunner.class)
public class MarisDebugPanelFragmentTest {

    /**
     * Set by the test and stopped by tearDown even when an assertion fails.
     */
    private AppRun mApp;
    /**
     * Null until DebugPanes.open returns; every helper reads the pane through it.
     */
    private MarisDebugPanelFragment mPane;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    /** Clicks the button and runs the app until the view's text starts with the expected one. */
    private String answer(int button, int result, String expected) {
        click(mPane, button);
        AppRun.runUntil(() -> text(mPane, result).startsWith(expected), 5000);
        // Returns the text even on a timeout, so a wrong answer fails the caller's assertion and
        // shows the actual text.
        return text(mPane, result);
    }

    private void type(int id, String value) {
        ((EditText) mPane.getView().findViewById(id)).setText(value);
    }

    /**
     * The 200 ms run lets the selection handling that the spinner posts take place before the next
     * click reads the value.
     */
    private void select(int spinner, int position) {
        ((Spinner) mPane.getView().findViewById(spinner)).setSelection(position);
        AppRun.runUntil(() -> false, 200);
    }

    @Test
    public void eachButtonReachesTheBoardsAndShowsTheAnswer() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        // A thread-safe list, because exceptions may be added from background threads while the
        // test thread reads the list at the end.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Catches uncaught exceptions on any thread that has no handler of its own; the final
        // assertion prints whatever was caught.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 15000));
        mPane = DebugPanes.open(main, R.string.title_maris_debug_panel, MarisDebugPanelFragment.class);

        // Versions, RF info (through the SDK manager), connection, remote and streaming status
        assertEquals("305", answer(R.id.getversionground_btn, R.id.getversionground_result_tv, "305"));
        assertEquals("304", answer(R.id.getversionair_btn, R.id.getversionair_result_tv, "304"));
        // Only the prefix is waited for; the contains check then tells ground from air by opMode 0
        // or 1.
        assertTrue(answer(R.id.getrfinfoground_btn, R.id.getrfinfoground_result_tv, "SdkAntenna(").contains("opMode=0"));
        assertTrue(answer(R.id.getrfinfoair_btn, R.id.getrfinfoair_result_tv, "SdkAntenna(").contains("opMode=1"));
        assertEquals("Connect status: 1, SNR: 30", answer(R.id.getmicrohardconnectionstatus_btn,
                R.id.getmicrohardconnectionstatus_result_tv, "Connect status: 1, SNR: 30"));
        assertTrue(answer(R.id.getremotestatus_btn, R.id.getremotestatus_result_tv, "RemoteStatus(").contains("connectionStatus=1"));
        assertTrue(answer(R.id.getstreamingoperationstate_btn, R.id.getstreamingoperationstate_result_tv,
                "StreamingOperationState(").contains("bit1=true"));
        assertTrue(answer(R.id.getcaptureinputstatus_btn, R.id.getcaptureinputstatus_result_tv,
                "CaptureInputStatus(").contains("channel=4"));
        assertTrue(answer(R.id.getvideoencodingquality_btn, R.id.getvideoencodingquality_result_tv,
                "VideoEncodingQuality(").contains("bitrate=40"));
        assertEquals("Successfully called microhard discover me", answer(R.id.setmicroharddiscoverme_btn,
                R.id.setmicroharddiscoverme_result_tv, "Successfully called microhard discover me"));

        // Encoding, scan mode and RF config: set, then read back
        assertTrue(answer(R.id.getdynamicencoding_btn, R.id.getdynamicencoding_result_tv, "DynamicEncoding(").startsWith("DynamicEncoding(mode=1, quality=5)"));
        // Changes mode 1 to 0 and quality 5 to 3 from the values just read, so the later read
        // proves the set took effect.
        select(R.id.setdynamicencodingmode_spinner, 0);
        select(R.id.setdynamicencodingquality_spinner, 3);
        assertEquals("Dynamic encoding set correctly", answer(R.id.setdynamicencoding_btn,
                R.id.setdynamicencoding_result_tv, "Dynamic encoding set correctly"));
        assertTrue(answer(R.id.getdynamicencoding_btn, R.id.getdynamicencoding_result_tv, "DynamicEncoding(mode=0, quality=3)")
                .startsWith("DynamicEncoding(mode=0, quality=3)"));
        select(R.id.setmicrohardscanchannelmode_spinner, 1);
        assertEquals("Set Microhard scan channel correctly", answer(R.id.setmicrohardscanchannelmode_btn,
                R.id.setmicrohardscanchannelmode_result_tv, "Set Microhard scan channel correctly"));
        assertEquals("MicrohardScanChannelMode(scanMode=1)", answer(R.id.getmicrohardscanchannelmode_btn,
                R.id.getmicrohardscanchannelmode_result_tv, "MicrohardScanChannelMode(scanMode=1)"));
        String[][] rfConfig = {{"radio", "1"}, {"channelbandwidth", "2"}, {"channelfrequency", "5"}, {"txpower", "15"},
                {"wirelessdistance", "1000"}, {"txantennachains", "1"}, {"rxantennachains", "3"}, {"operationmode", "0"},
                {"txrate", "0"}, {"networkid", "FENVARA"}};
        for (String[] field : rfConfig) {
            // Ids are looked up by the name setrfconfig_<field>_et, so each pair's first item must
            // name an existing view; getIdentifier returns 0 when no view has that name.
            type(main.getResources().getIdentifier("setrfconfig_" + field[0] + "_et", "id", main.getPackageName()), field[1]);
        }
        click(mPane, R.id.setrfconfig_btn);
        // The RF config answer appears only as a toast, so the wait polls the text of the latest
        // toast.
        AppRun.runUntil(() -> "Set RF config correctly".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Set RF config correctly", ShadowToast.getTextOfLatestToast());
        // The read-back shows the frequency 5 and the power 15 typed above.
        assertTrue(answer(R.id.getrfconfig_btn, R.id.getrfconfig_result_tv, "RFConfigResult(").contains("channelFrequency=5, txPower=15"));

        // Quick switch: the bandwidth preset goes out; a frequency out of 2407..2477 is refused here.
        assertEquals("Quick Switch Microhard Params successfully", answer(R.id.quickswitch_btn,
                R.id.quickswitch_result_tv, "Quick Switch Microhard Params successfully"));
        // With the second opcode selected, 2500 lies above 2477 and is refused at once, so the
        // result text is read without waiting.
        select(R.id.quickswitchopcode_spinner, 1);
        type(R.id.quickswitchfrequency_et, "2500");
        click(mPane, R.id.quickswitch_btn);
        assertEquals("Please enter a valid frequency value", text(mPane, R.id.quickswitch_result_tv));

        // Channel scan, flya data, RC loop
        click(mPane, R.id.startscan_btn);
        ListView scan = mPane.getView().findViewById(R.id.startscan_result_lv);
        // Passes once the scan list has an adapter with at least one entry, within 10 s.
        assertTrue(AppRun.runUntil(() -> scan.getAdapter() != null && scan.getAdapter().getCount() > 0, 10000));
        assertEquals("Successfully sent data", answer(R.id.senddataflya_btn, R.id.senddataflya_result_tv, "Successfully sent data"));
        click(mPane, R.id.getrcloop_btn);
        // Waits until the channel text begins with "0 -> ".
        assertTrue(AppRun.runUntil(() -> text(mPane, R.id.getrcloop_channels_result_tv).startsWith("0 -> "), 5000));

        // Update FW only picks a file and shows its path.
        click(mPane, R.id.updatefwftp_btn);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The picked file comes back as a content URI, and the pane shows its path part,
        // /fw/MARIS.BIN.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/fw/MARIS.BIN")));
        assertEquals("/fw/MARIS.BIN", text(mPane, R.id.updatefwftp_result_tv));

        assertEquals("Set factory default correctly", answer(R.id.setfactorydefaultair_btn,
                R.id.setfactorydefault_result_tv, "Set factory default correctly"));
        assertEquals("Reboot correctly", answer(R.id.rebootsystemair_btn, R.id.rebootsystem_result_tv, "Reboot correctly"));

        // Text that is no number sends nothing and does not crash; the RF config says so.
        type(R.id.setrfconfig_txpower_et, "x");
        click(mPane, R.id.setrfconfig_btn);
        // Read without waiting: the unparsable power is reported by a toast as soon as the button
        // is clicked.
        assertEquals("Invalid RF config value", ShadowToast.getTextOfLatestToast());
        int[][] byteFields = {{R.id.getstreaminginfo_et, R.id.getstreaminginfo_btn},
                {R.id.getvideoencodingquality_et, R.id.getvideoencodingquality_btn},
                {R.id.getcaptureinputstatus_et, R.id.getcaptureinputstatus_btn},
                {R.id.setmicroharddiscoverme_et, R.id.setmicroharddiscoverme_btn}};
        for (int[] field : byteFields) {
            // 300 does not fit in a byte; these clicks are checked only through the crash list at
            // the end.
            type(field[0], "300");
            click(mPane, field[1]);
        }
        type(R.id.quickswitchfrequency_et, "abc");
        click(mPane, R.id.quickswitch_btn);
        assertEquals("Please enter a valid frequency value", text(mPane, R.id.quickswitch_result_tv));

        // Closing the app lets the pane go; the RC loop it listened to goes on without a crash.
        main.finish();
        // Drives the activity through pause, stop and destroy so the pane's views go away; the 1 s
        // run then gives background listeners time to fire.
        mApp.main.pause().stop().destroy();
        AppRun.runUntil(() -> false, 1000);
        // The crash list is the failure message, so a failure shows each exception caught.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
