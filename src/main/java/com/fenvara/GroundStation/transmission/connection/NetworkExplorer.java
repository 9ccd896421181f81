/*
 * Wraps an AndroidWifip2pManager for Wi-Fi P2P discovery and connection, passing its callbacks on
 * to one NetworkDiscoveryUpdateListener. setAndroidWifip2pState must be called before the methods
 * that use the manager, since they call it directly. The class also keeps its own flags for
 * whether a search was requested and whether the last connection stopped.
 */
package com.fenvara.GroundStation.transmission.connection;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NetworkExplorer {
    private List<WifiP2pDevice> mDevices = new ArrayList<WifiP2pDevice>();
    private AndroidWifip2pManager mAndroidWifip2PManager;
    private boolean mDeviceSearchStarted = false;
    private boolean mConnectionStopped = false;
    private NetworkDiscoveryUpdateListener mListener;
    private String mConnectingText;

    public NetworkExplorer() {
    }

    /**
     * The flag is set only after the request is issued, and nothing in this class clears it again.
     */
    public void searchForDevices() {
        Timber.tag("AndroidWifip2pManager").d("mAndroidWifip2PManager device search!");
        mAndroidWifip2PManager.searchDevices();
        mDeviceSearchStarted = true;
    }

    public void connectToDevice(String deviceMacAddress, Boolean mConnectingViaPalm) {
        mAndroidWifip2PManager.connectToDevice(deviceMacAddress, mConnectingViaPalm);
    }

    public void disconnectClient() {
        mAndroidWifip2PManager.disconnectClient();
    }

    public void setNetworkDiscoveryUpdateListener(NetworkDiscoveryUpdateListener networkDiscoveryUpdateListener) {
        mListener = networkDiscoveryUpdateListener;
    }

    /**
     * Registering here replaces any state listener previously set on the manager, so only this
     * explorer receives its events.
     */
    public void setAndroidWifip2pState(AndroidWifip2pManager androidWifip2pManager) {
        mAndroidWifip2PManager = androidWifip2pManager;
        mAndroidWifip2PManager.setAndroidWifip2pStateChangeListener(new AndroidWifip2pManager.AndroidWifip2pStateChangeListener() {
            @Override
            public void onDevicesAvailable(List<WifiP2pDevice> devices) {
                // The cached list is replaced by the manager's list rather than merged into it.
                mDevices = devices;
                if (mListener != null) {
                    mListener.onDevicesAvailable(mDevices);
                }
            }

            @Override
            public void onConnectionStarted(String connectingText) {
                // A new connection attempt clears the stopped flag set by an earlier
                // onConnectionStopped.
                mConnectionStopped = false;
                Timber.tag("NetworkExplorer").d("onConnectionStarted entered");
                if (mListener != null) {
                    mListener.onConnectionStarted(connectingText);
                }
            }

            @Override
            public void onConnectionStopped() {
                if (mListener != null) {
                    // The flag is set only while a listener is registered, so without one
                    // isConnectionStopped keeps its previous value.
                    mConnectionStopped = true;
                    mListener.onConnectionStopped();
                }
            }

            @Override
            public void onConnectionFailed() {
                if (mListener != null) {
                    mListener.onConnectionFailed();
                }
            }
        });
    }

    public boolean isDeviceSearchStarted() {
        return mDeviceSearchStarted;
    }

    /**
     * This reads the manager's list directly, not the mDevices field filled by the callback.
     */
    public List<WifiP2pDevice> getDevices() {
        return mAndroidWifip2PManager.getDevices();
    }

    public void saveConnectingText(String connectingText) {
        mAndroidWifip2PManager.saveConnectingText(connectingText);
    }

    public String getConnectingText() {
        return mAndroidWifip2PManager.getConnectingText();
    }

    public boolean isConnectionStopped() {
        return mConnectionStopped;
    }
}
