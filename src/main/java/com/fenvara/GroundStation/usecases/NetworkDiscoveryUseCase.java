/*
 * Drives Wi-Fi P2P discovery and connection through the shared network explorer. Once a connection
 * starts, it launches either the Wiflink server or the Wiflink client, depending on whether
 * startServer was called. An internal discovery listener on the explorer records devices and the
 * P2P address, starts the chosen role, then forwards each event to one optional external listener;
 * server errors reach that listener too. The role must be chosen before connecting, because
 * mIsServer is read both when connecting and when the connection starts.
 */
package com.fenvara.GroundStation.usecases;

import android.net.wifi.p2p.WifiP2pDevice;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.connection.NetworkDiscoveryUpdateListener;
import com.fenvara.GroundStation.transmission.connection.NetworkExplorer;
import com.fenvara.GroundStation.transmission.connection.WiflinkClient;
import com.fenvara.GroundStation.transmission.connection.WiflinkServer;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NetworkDiscoveryUseCase {

    /**
     * External listener for forwarded events; events arriving while it is null are dropped.
     */
    private NetworkDiscoveryUpdateListener mListener;
    /**
     * Latest device list from the explorer callback; getDevices asks the explorer directly instead
     * of reading this field.
     */
    private List<WifiP2pDevice> mDevices = new ArrayList<>();
    /**
     * A boxed Boolean that is unboxed in onConnectionStarted; it starts false, so the default role
     * is client.
     */
    private Boolean mIsServer = false;
    private NetworkExplorer mNetworkExplorer;
    private WiflinkClient mWiflinkClient;
    private WiflinkServer mWiflinkServer;
    private String mDeviceName;
    private String mWifiP2pAddress;
    private NetworkDiscoveryUpdateListener mDiscoveryUpdateListener;

    public NetworkDiscoveryUseCase() {
        mNetworkExplorer = GroundStationManager.getNetworkExplorer();
        mWiflinkClient = GroundStationManager.getWiflinkClient();
        mWiflinkServer = GroundStationManager.getWiflinkServer();

        // The explorer present at construction gets this listener, and so does one passed later
        // to setNetworkExplorer.
        mDiscoveryUpdateListener = new NetworkDiscoveryUpdateListener() {
            @Override
            public void onDevicesAvailable(List<WifiP2pDevice> devices) {
                mDevices = devices;
                if (mListener != null) {
                    mListener.onDevicesAvailable(mDevices);
                }
            }

            @Override
            public void onConnectionStarted(String wifiP2pAddress) {

                // The address is stored before the role branch, so whichever role runs receives it
                // ahead of sendFrames or startClient.
                mWifiP2pAddress = wifiP2pAddress;
                Timber.tag("NetworkDiscoveryUseCase").v("The WifiP2pAddress is: " + mWifiP2pAddress);
                //create server
                if (mIsServer) {
                    Timber.tag("NetworkDiscoveryUseCase").v("Creates server");

                    // Server role: the address goes to the server, which startServer already
                    // started, and frames are sent after that.
                    mWiflinkServer.setWifiP2pAddress(mWifiP2pAddress);
                    mWiflinkServer.sendFrames();

                } else {
                    //create Client
                    Timber.tag("NetworkDiscoveryUseCase").v("Creates client");
                    mWiflinkClient.setWifiP2pAddress(mWifiP2pAddress);

                    mWiflinkClient.startClient();
                }
                if (mListener != null) {
                    mListener.onConnectionStarted(mWifiP2pAddress);
                }
            }

            @Override
            public void onConnectionStopped() {
                if (mListener != null) {
                    mListener.onConnectionStopped();
                }
            }

            @Override
            public void onConnectionFailed() {
                if (mListener != null) {
                    mListener.onConnectionFailed();
                }
            }

            @Override
            public void onConnectionError(int errorCode) {
                if (mListener != null) {
                    mListener.onConnectionError(errorCode);
                }
            }
        };
        mNetworkExplorer.setNetworkDiscoveryUpdateListener(mDiscoveryUpdateListener);

        // Server errors go to the same onConnectionError as discovery errors, so the external
        // listener cannot tell the two sources apart from the callback alone.
        mWiflinkServer.setWiflinkServerErrorListener(new WiflinkServer.WiflinkServerErrorListener() {
            @Override
            public void onConnectionError(int errorCode) {
                if (mListener != null) {
                    mListener.onConnectionError(errorCode);
                }
            }
        });
    }

    public void searchForAvailableDevices() {
        mNetworkExplorer.searchForDevices();
    }

    public void connectToChosenDevice(String deviceName) {
        mDeviceName = deviceName;
        //connect the group as server or client
        mNetworkExplorer.connectToDevice(mDeviceName, mIsServer);
    }

    public void disconnectClient() {
        // The client is stopped and interrupted before the explorer disconnects, in that order.
        mWiflinkClient.stopClient();
        mWiflinkClient.interrupt();
        mNetworkExplorer.disconnectClient();
    }

    public void startServer() {
        // The flag is set before discovery begins, so a connection that comes out of this search
        // starts in the server role.
        mIsServer = true;
        Timber.tag("NetworkDiscoveryUseCase").v("Check Server started");
        mWiflinkServer.startServer();
        searchForAvailableDevices();
    }

    public void stopServer() {
        // Returns to the client role; the explorer's disconnectClient is used here as well to
        // leave the connection.
        mIsServer = false;
        mWiflinkServer.stopServer(true);
        mNetworkExplorer.disconnectClient();
    }

    public void setNetworkDiscoveryUpdateListener(NetworkDiscoveryUpdateListener listener) {
        this.mListener = listener;
    }

    public void setNetworkExplorer(NetworkExplorer networkExplorer) {
        this.mNetworkExplorer = networkExplorer;
        this.mNetworkExplorer.setNetworkDiscoveryUpdateListener(mDiscoveryUpdateListener);
    }

    public boolean isSeverStarted() {
        return mWiflinkServer.isServerStarted();
    }

    public boolean isClientConnected() {
        return mWiflinkClient.isClientConnected();
    }

    public boolean isDeviceSearchStarted() {
        return mNetworkExplorer.isDeviceSearchStarted();
    }

    public List<WifiP2pDevice> getDevices() {
        return mNetworkExplorer.getDevices();
    }

    public void destroy() {
    }

    public void saveConnectingText(String connectingMessage) {
        mNetworkExplorer.saveConnectingText(connectingMessage);
    }

    public String getConnectingText() {
        return mNetworkExplorer.getConnectingText();
    }

    public boolean isConnectionStopped() {
        return mNetworkExplorer.isConnectionStopped();
    }
}
