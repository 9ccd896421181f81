/*
 * Callback contract for Wi-Fi P2P discovery results and connection lifecycle events;
 * NetworkExplorer forwards events to it.
 */
package com.fenvara.GroundStation.transmission.connection;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

public interface NetworkDiscoveryUpdateListener {

    void onDevicesAvailable(List<WifiP2pDevice> devices);
    void onConnectionStarted(String connectingText);
    void onConnectionStopped();
    void onConnectionError(int errorCode);
    void onConnectionFailed();
}
