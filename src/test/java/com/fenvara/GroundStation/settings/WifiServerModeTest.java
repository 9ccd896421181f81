package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi streaming pane in server mode: this tablet flies the drone stand-in over its radio
 * boards and serves its link to a viewer, here a Wiflink client on loopback that joins its Wi-Fi
 * Direct group. The app started a second time in one JVM gets no drone telemetry (its statics
 * stay), so the test that needs the telemetry runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiFragmentTest.WifiDirectService.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WifiServerModeTest {

    private AppRun mApp;
    private Socket mViewer;

    @After
    public void tearDown() throws Exception {
        if (mViewer != null) {
            mViewer.close();
        }
        if (mApp != null) {
            mApp.stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Flies the drone, starts the server from the pane, and lets the viewer join and answer VERSION?. */
    private View serveAViewerOfWiflink(String version) throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 60000));
        View pane = WifiFragmentTest.openPane(main);
        Button server = pane.findViewById(R.id.btn_server);
        server.performClick();
        assertTrue(GroundStationManager.getWiflinkServer().isServerStarted());
        assertEquals("STOP", server.getText().toString());
        assertFalse(pane.findViewById(R.id.btn_search_devices).isEnabled());

        // The viewer joins the group that this tablet owns.
        WifiP2pDevice viewer = new WifiP2pDevice();
        viewer.deviceAddress = "02:00:00:00:00:06";
        viewer.setIpAddress(InetAddress.getByName("127.0.0.1"));
        WifiP2pGroup group = new WifiP2pGroup();
        group.setIsGroupOwner(true);
        group.addClient(viewer);
        GroundStationManager.getAndroidWifip2pState().onGroupInfoAvailable(group);

        // The server binds its port on its own thread.
        assertTrue(AppRun.runUntil(() -> {
            try {
                mViewer = new Socket("127.0.0.1", 1212);
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 5000));
        mViewer.setSoTimeout(10000);
        assertEquals("VERSION?\r1.1", read(mViewer.getInputStream(), "1.1"));
        mViewer.getOutputStream().write(("OK VERSION\r" + version).getBytes(StandardCharsets.US_ASCII));
        return pane;
    }

    /** Reads until what came holds the given text, and returns it all. */
    private static String read(InputStream in, String until) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!received.toString(StandardCharsets.ISO_8859_1.name()).contains(until)) {
            int length = in.read(buffer);
            if (length < 0) {
                break;
            }
            received.write(buffer, 0, length);
        }
        return received.toString(StandardCharsets.ISO_8859_1.name());
    }

    @Test
    public void servesTheDroneLinkToAViewer() throws Exception {
        View pane = serveAViewerOfWiflink("1.1");

        // Its state, then the drone's telemetry broadcasts (op 18) as they come.
        String received = read(mViewer.getInputStream(), "FLINK\r\u0015\u00ff\u0000\u0012");
        assertTrue(received.startsWith("DATA\r{"));
        assertTrue(received.contains("\"status\":\"STATE_ROBOT_READY\""));
        assertTrue(received.contains("FLINK\r\u0015\u00ff\u0000\u0012"));

        pane.findViewById(R.id.btn_server).performClick();
        assertFalse(GroundStationManager.getWiflinkServer().isServerStarted());
        assertEquals("START", ((TextView) pane.findViewById(R.id.btn_server)).getText().toString());
        assertTrue(pane.findViewById(R.id.btn_search_devices).isEnabled());
    }

    @Test
    public void tellsAViewerOnWiflinkOneZeroToUpdate() throws Exception {
        serveAViewerOfWiflink("1.0");

        assertTrue(AppRun.runUntil(() -> mApp.main.get().getString(
                R.string.error_client_app_update_necessary_for_good_wifi_streaming).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
