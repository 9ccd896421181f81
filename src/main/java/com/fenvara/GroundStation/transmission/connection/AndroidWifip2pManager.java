package com.fenvara.GroundStation.transmission.connection;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Wi-Fi Direct on Android's WifiP2pManager: peer search, connect and disconnect. It registers a
 * WifiBroadcastReceiver, which hands the peer list, connection info and group info back here, and
 * tells one AndroidWifip2pStateChangeListener. onConnectionStarted carries the other tablet's
 * address: the group owner's for a group client, and for the group owner its client's.
 */
public class AndroidWifip2pManager implements WifiP2pManager.PeerListListener,
        WifiP2pManager.ConnectionInfoListener, WifiP2pManager.GroupInfoListener {

    private static final String TAG = "AndroidWifip2pManager";

    public interface AndroidWifip2pStateChangeListener {
        void onDevicesAvailable(List<WifiP2pDevice> devices);
        void onConnectionStarted(String connectingText);
        void onConnectionStopped();
        void onConnectionFailed();
    }

    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private AndroidWifip2pStateChangeListener mListener;
    private List<WifiP2pDevice> mDevices = new ArrayList<>();
    private String mConnectingText;
    /**
     * True from onConnectionStarted until onConnectionStopped, so each connection is told once.
     */
    private boolean mConnected = false;

    public AndroidWifip2pManager(Context context) {
        mManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (mManager == null) {
            Timber.tag(TAG).e("No Wi-Fi Direct on this device");
            return;
        }
        mChannel = mManager.initialize(context, context.getMainLooper(), null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        context.registerReceiver(new WifiBroadcastReceiver(mManager, mChannel, this), filter);
    }

    public void setAndroidWifip2pStateChangeListener(AndroidWifip2pStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Peers arrive through the receiver's WIFI_P2P_PEERS_CHANGED_ACTION and onPeersAvailable.
     */
    public void searchDevices() {
        if (mManager == null) return;
        mManager.discoverPeers(mChannel, null);
    }

    /**
     * deviceName is a name from getDevices(). The server side asks to own the group, a client
     * leaves it to the peer. A name not in the list, or a refused request, fails the connection.
     */
    public void connectToDevice(String deviceName, Boolean isServer) {
        WifiP2pDevice device = null;
        for (WifiP2pDevice d : mDevices) {
            if (d.deviceName != null && d.deviceName.equalsIgnoreCase(deviceName)) {
                device = d;
                break;
            }
        }
        if (mManager == null || device == null) {
            notifyConnectionFailed();
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = Boolean.TRUE.equals(isServer) ? 15 : 0;
        mManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Timber.tag(TAG).v("connect requested to " + deviceName);
            }

            @Override
            public void onFailure(int reason) {
                Timber.tag(TAG).e("connect failed, reason " + reason);
                notifyConnectionFailed();
            }
        });
    }

    /**
     * Leaves the group. Both sides then get a group without peer, which stops the connection.
     */
    public void disconnectClient() {
        if (mManager == null) return;
        mManager.removeGroup(mChannel, null);
    }

    /**
     * Leaves the group when the app or its streaming goes away.
     */
    public void removePeerOnDestroy() {
        disconnectClient();
    }

    public List<WifiP2pDevice> getDevices() {
        return mDevices;
    }

    public void saveConnectingText(String connectingText) {
        mConnectingText = connectingText;
    }

    public String getConnectingText() {
        return mConnectingText;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        mDevices = new ArrayList<>(peers.getDeviceList());
        if (mListener != null) {
            mListener.onDevicesAvailable(mDevices);
        }
    }

    /**
     * A group client knows the group owner's address from here. The group owner waits for its
     * client's address in onGroupInfoAvailable.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null) {
            notifyConnectionStarted(info.groupOwnerAddress.getHostAddress());
        }
    }

    /**
     * No group, or a group owner left without client, ends the connection. A group owner takes its
     * client's address, which Android gives from version 15 on.
     */
    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        if (group == null || (group.isGroupOwner() && group.getClientList().isEmpty())) {
            if (mConnected) {
                mConnected = false;
                if (mListener != null) {
                    mListener.onConnectionStopped();
                }
            }
        } else if (group.isGroupOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            InetAddress clientAddress = group.getClientList().iterator().next().getIpAddress();
            if (clientAddress != null) {
                notifyConnectionStarted(clientAddress.getHostAddress());
            }
        }
    }

    private void notifyConnectionStarted(String peerAddress) {
        if (mConnected) return;
        mConnected = true;
        if (mListener != null) {
            mListener.onConnectionStarted(peerAddress);
        }
    }

    private void notifyConnectionFailed() {
        if (mListener != null) {
            mListener.onConnectionFailed();
        }
    }
}
