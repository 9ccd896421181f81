package com.fenvara.GroundStation.transmission.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import timber.log.Timber;

/**
 * Routes Wi-Fi P2P system broadcasts to one AndroidWifip2pManager, which receives the peer,
 * connection and group info results.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private AndroidWifip2pManager mAndroidWifip2PManager;

    public WifiBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                 AndroidWifip2pManager androidWifip2pManager) {
        super();
        this.mManager = manager;
        this.mChannel = channel;
        this.mAndroidWifip2PManager = androidWifip2pManager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi P2P is enabled
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            // EXTRA_WIFI_STATE falls back to -1 when absent, so a broadcast without it is logged
            // as disabled.
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // Wifi P2P is enabled
                Timber.tag("WifiBroadcastReceiver").v("Wifi P2P enabled...");
            } else {
                // Wi-Fi P2P is not enabled
                Timber.tag("WifiBroadcastReceiver").v("Wifi P2P disabled...");
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Call WifiP2pManager.requestPeers() to get a list of current peers
            if (mManager != null) {
                // request available peers from the wifi p2p manager. This is an
                // asynchronous call and the result is delivered through
                // PeerListListener.onPeersAvailable()
                mManager.requestPeers(mChannel, mAndroidWifip2PManager);
                Timber.tag("WifiBroadcastReceiver").v("Peers changed");
            }

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            Timber.tag("WifiBroadcastReceiver").v("Connection changed");
            // Without a manager the change is only logged, and no connection or group info is
            // requested.
            if (mManager == null) {
                return;
            }

            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            if (networkInfo.isConnected()) {

                // we are connected with the other device, request connection
                // info to find group owner IP

                mManager.requestConnectionInfo(mChannel, mAndroidWifip2PManager);
                // Group info is requested on both connect and disconnect, so the listener sees the
                // group change either way.
                mManager.requestGroupInfo(mChannel, mAndroidWifip2PManager);

                Timber.tag("WifiBroadcastReceiver").v("Is connected");
            } else {
                // It's a disconnect
                mManager.requestGroupInfo(mChannel, mAndroidWifip2PManager);
                Timber.tag("WifiBroadcastReceiver").v("Is not connected");
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            Timber.tag("WifiBroadcastReceiver").v("This device changed action");
        }
    }
}
