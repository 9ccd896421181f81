/*
 * Tracks the robot connection state from status messages. Once the Wi-Fi client reports the
 * connection, each data packet whose "status" names one of five states sets the current state to
 * that name's index and notifies the base class's state listeners. Packets that arrive before the
 * connection is reported are ignored.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WiflinkConnectionStateManager
        extends BaseConnectionStateManager
        implements WiflinkClient.OnWifiConnectedListener,
        WiflinkPacketDispatcher.OnProcessedWiflinkPacketReceivedListener {

    private static final String TAG = WiflinkConnectionStateManager.class.getSimpleName();

    private int mCurrentConnectionState = 0;
    /**
     * Only ever set to true, so once the connection is reported every later data packet is
     * processed.
     */
    private Boolean mWifiConnected = false;

    @Override
    public int getCurrentConnectionState() {
        return mCurrentConnectionState;
    }

    @Override
    public void onWifiConnected() {
        mWifiConnected = true;
        Timber.tag(TAG).v("Wifi connected");
    }

    @Override
    public void onControlPacketReceived(WiflinkPacket packet) {
        Timber.tag(TAG).v("packet action: " + packet.getAction());
        Timber.tag(TAG).v("action DATA: " + WiflinkPacket.ACTION_DATA);
        if(packet.getAction() == WiflinkPacket.ACTION_DATA && mWifiConnected) {
            Timber.tag(TAG).v("Data packet received");
            try {
                JSONObject json = packet.getData();
                Timber.tag(TAG).v("JSON object created");

                // The index of each status name is its connection state code
                String[] statusList = new String[5];
                statusList[0] = "STATE_OFFLINE";
                statusList[1] = "STATE_ALL_DISCONNECTED";
                statusList[2] = "STATE_CONTROLLER_PRESENT_ONLY";
                statusList[3] = "STATE_ROBOT_PRESENT";
                statusList[4] = "STATE_ROBOT_READY";

                for(int i = 0; i < 5; i++) {
                    // getString throws JSONException when the packet has no "status" key, so other
                    // kinds of data packet end in the catch and fire nothing.
                    if(json.getString("status").equals(statusList[i])) {
                        // An unknown name matches no entry and keeps the previous state, which is
                        // still fired below; "STATE_ROBOT_READY", for example, sets 4.
                        mCurrentConnectionState = i;
                    }
                }

                Timber.tag(TAG).v("Status is: " + mCurrentConnectionState);

                fireListenersStateChanged(mCurrentConnectionState);

                Timber.tag(TAG).v("Listeners fired");


            } catch (JSONException e){
                Timber.tag(TAG).e("onControlPacketReceived" + e.getMessage());
            }
        }

    }

    @Override
    public Handshaker.HandshakeData getHandshakeData() {
        return null;
    }

    @Override
    public void onFlinkPacketReceived(byte[] data) {

    }
}
