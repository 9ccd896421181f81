package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketCodec;
import com.fenvara.GroundStation.transmission.connection.WiflinkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.Drone;
import standin.WiflinkPeer;

/**
 * The Wi-Fi streaming pane as the settings pager opens it, on the viewer's side: the other
 * tablet is the Wiflink peer stand-in on 127.0.0.4, relaying the drone stand-in. The test plays
 * Android's Wi-Fi Direct service: it takes the app's search and connect requests and answers with
 * the peer list and the group owner's address, handed straight to the app's AndroidWifip2pManager
 * (the app's statics keep the one built in this JVM's first test, whose receiver later tests'
 * broadcasts don't reach).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiFragmentTest.WifiDirectService.class)
public class WifiFragmentTest {

    /** Takes search, connect and leave requests, which Robolectric's shadow leaves unanswered. */
    @Implements(WifiP2pManager.class)
    public static class WifiDirectService extends ShadowWifiP2pManager {
        static boolean searching;
        static WifiP2pConfig connectRequest;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            searching = true;
        }

        @Implementation
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            connectRequest = config;
        }

        @Implementation
        protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // The group is gone: Android tells it with no group info.
            new Handler(Looper.getMainLooper()).post(() -> GroundStationManager.getAndroidWifip2pState().onGroupInfoAvailable(null));
        }
    }

    private AppRun mApp;
    private Drone mDrone;
    private WiflinkPeer mPeer;

    @Before
    public void setUp() {
        WifiDirectService.searching = false;
        WifiDirectService.connectRequest = null;
    }

    @After
    public void tearDown() {
        GroundStationManager.getPreferencesAccessor().updateUserOptSaveOfflineMode(false);
        if (mApp != null) {
            mApp.stop();
            // Android's answer to the app leaving the group on its way out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (mPeer != null) {
            mPeer.stop();
        }
        if (mDrone != null) {
            mDrone.stop();
        }
    }

    static WifiFragment pane(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WifiFragment && fragment.getView() != null) {
                return (WifiFragment) fragment;
            }
        }
        return null;
    }

    /** Opens the settings and turns the pager to the Wi-Fi streaming pane. */
    static View openPane(MainActivity main) {
        main.findViewById(R.id.settings_button).performClick();
        ViewPager pager = main.findViewById(R.id.settings_pager);
        SettingsPagerAdapter adapter = main.getPagerAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageTitle(i).toString().equals(main.getString(R.string.title_wifi_streaming_short))) {
                pager.setCurrentItem(i, false);
            }
        }
        AppRun.runUntil(() -> pane(main) != null, 5000);
        return pane(main).getView();
    }

    private static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        return device;
    }

    /** Searches and lets Android find the two tablets around. */
    private static RecyclerView searchPeers(View pane) {
        pane.findViewById(R.id.btn_search_devices).performClick();
        assertTrue(WifiDirectService.searching);
        GroundStationManager.getAndroidWifip2pState().onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(
                device("Pilot tablet", "02:00:00:00:00:04"), device("Hangar tablet", "02:00:00:00:00:05")))));
        RecyclerView list = pane.findViewById(R.id.devices_recycler_view);
        AppRun.runUntil(() -> list.getChildCount() == 2, 2000);
        return list;
    }

    /** The row that shows this name, null if none does. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the other tablet and its drone, taps it in the list, and lets its group form. */
    private MainActivity connectToThePeer() throws Exception {
        mDrone = new Drone((byte) 0, null).start();
        mPeer = new WiflinkPeer("127.0.0.4").start();
        // This tablet has its radio boards, with no drone on them.
        mApp = new AppRun(true, false);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> SDKFactory.INSTANCE.getSDKManager() != null, 30000));
        RecyclerView list = searchPeers(openPane(main));
        row(list, "Pilot tablet").performClick();
        assertEquals("02:00:00:00:00:04", WifiDirectService.connectRequest.deviceAddress);

        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.4");
        GroundStationManager.getAndroidWifip2pState().onConnectionInfoAvailable(info);
        return main;
    }

    /** Launches this tablet with its boards, taps the other tablet and lets its group form. */
    private View joinThePeersGroup() throws Exception {
        mApp = new AppRun(true, false);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> SDKFactory.INSTANCE.getSDKManager() != null, 30000));
        View pane = openPane(main);
        row(searchPeers(pane), "Pilot tablet").performClick();
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.4");
        GroundStationManager.getAndroidWifip2pState().onConnectionInfoAvailable(info);
        return pane;
    }

    /** The client's thread of this name, once it is there. */
    private static Thread clientThread(String name) throws Exception {
        Field field = WiflinkClient.class.getDeclaredField(name);
        field.setAccessible(true);
        assertTrue(AppRun.runUntil(() -> {
            try {
                return field.get(GroundStationManager.getWiflinkClient()) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }, 20000));
        return (Thread) field.get(GroundStationManager.getWiflinkClient());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsThePeersFound() throws Exception {
        mApp = new AppRun(false, false);
        RecyclerView list = searchPeers(openPane(mApp.launch()));

        assertEquals(2, list.getChildCount());
        assertNotNull(row(list, "Pilot tablet"));
        assertNotNull(row(list, "Hangar tablet"));
    }

    @Test
    public void connectingStartsTheClientAndTakesTheStateFromThePeer() throws Exception {
        MainActivity main = connectToThePeer();

        assertTrue(GroundStationManager.getWiflinkClient().isClientConnected());
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 20000));
        View pane = pane(main).getView();
        assertTrue(pane.findViewById(R.id.btn_disconnect).isEnabled());
        assertFalse(pane.findViewById(R.id.btn_search_devices).isEnabled());

        pane.findViewById(R.id.btn_disconnect).performClick();
        assertFalse(GroundStationManager.getWiflinkClient().isClientConnected());
        assertEquals(0, GroundStationManager.getSourceSelector().getCurrentSource());
        assertTrue(pane.findViewById(R.id.btn_search_devices).isEnabled());
    }

    @Test
    public void theRelayedTelemetryComesWholeUntilThePeerLeaves() throws Exception {
        AtomicReference<byte[]> telemetry = new AtomicReference<>();
        connectToThePeer();
        WiflinkClient.OnRawWiflinkPacketReceivedListener listener = data -> {
            WiflinkPacket packet = WiflinkPacketCodec.decodeBytes(data);
            if (packet.getAction() == WiflinkPacket.ACTION_FLINK && packet.getFlinkData()[3] == 18) {
                telemetry.set(packet.getFlinkData());
            }
        };
        GroundStationManager.getWiflinkClient().addOnRawWiflinkPacketReceivedListener(listener);

        assertTrue(AppRun.runUntil(() -> telemetry.get() != null, 20000));
        GroundStationManager.getWiflinkClient().removeOnRawWiflinkPacketReceivedListener(listener);
        // Op 18: the 5-byte header and its 50-byte payload.
        assertEquals(55, telemetry.get().length);

        // The peer closes the client it has taken on when it stops, which ends the reader.
        Thread reader = clientThread("mTelemetryThread");
        mPeer.stop();
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void aDisconnectedWifiSourceHasNoVideo() throws Exception {
        MainActivity main = connectToThePeer();
        // The client starts its readers right after it has started the Wi-Fi feed.
        clientThread("mTelemetryThread");
        assertTrue(GroundStationManager.getVideoFeedSwitcher().isCurrentSourceStarted());
        View pane = pane(main).getView();

        pane.findViewById(R.id.btn_disconnect).performClick();
        pane.findViewById(R.id.radio_video_source_wifi).performClick();
        assertEquals(1, GroundStationManager.getSourceSelector().getCurrentSource());
        assertFalse(GroundStationManager.getVideoFeedSwitcher().isCurrentSourceStarted());
    }

    @Test
    public void disconnectingEndsAConnectThatFoundNoPeer() throws Exception {
        // The other tablet's Wiflink is not up, so its address refuses the connect.
        View pane = joinThePeersGroup();
        Thread starter = clientThread("mClientStarter");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread == starter) {
                crashes.add(e);
            }
        });

        pane.findViewById(R.id.btn_disconnect).performClick();
        starter.join(5000);
        assertFalse(starter.isAlive());
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void disconnectingDuringTheHandshakeLeavesNoWifiVideo() throws Exception {
        // With no drone to relay yet, the other tablet's Wiflink takes the connect but holds its
        // handshake.
        mPeer = new WiflinkPeer("127.0.0.4").start();
        View pane = joinThePeersGroup();
        Thread starter = clientThread("mClientStarter");
        AppRun.runUntil(() -> false, 1000);

        pane.findViewById(R.id.btn_disconnect).performClick();
        starter.join(5000);
        assertFalse(starter.isAlive());
        pane.findViewById(R.id.radio_video_source_wifi).performClick();
        assertFalse(GroundStationManager.getVideoFeedSwitcher().isCurrentSourceStarted());
    }

    @Test
    public void theWifiSourceShowsTheRelayedTelemetry() throws Exception {
        MainActivity main = connectToThePeer();
        // Tapping the peer chose its source.
        assertTrue(AppRun.runUntil(() -> text(main, R.id.drone_batt_percent).equals("87%"), 20000));
        View pane = pane(main).getView();

        pane.findViewById(R.id.radio_video_source_local).performClick();
        assertEquals(0, GroundStationManager.getSourceSelector().getCurrentSource());
        assertTrue(AppRun.runUntil(() -> text(main, R.id.drone_batt_percent).equals("--"), 5000));

        pane.findViewById(R.id.radio_video_source_wifi).performClick();
        assertTrue(AppRun.runUntil(() -> text(main, R.id.drone_batt_percent).equals("87%"), 5000));
        assertEquals("1.2m", text(main, R.id.drone_altitude_text));
    }

    @Test
    public void offlineModeDisablesThePane() throws Exception {
        GroundStationManager.getPreferencesAccessor().updateUserOptSaveOfflineMode(true);
        mApp = new AppRun(false, false);
        View pane = openPane(mApp.launch());

        assertEquals(View.VISIBLE, pane.findViewById(R.id.offline_mode_wifi_streaming_warning).getVisibility());
        pane.findViewById(R.id.btn_search_devices).performClick();
        assertFalse(WifiDirectService.searching);
    }
}
