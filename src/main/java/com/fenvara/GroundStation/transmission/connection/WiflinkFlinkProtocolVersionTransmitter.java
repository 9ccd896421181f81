/*
 * Reads the peer's protocol version from data packets that arrive after the Wi-Fi connection is
 * reported. The version comes from a three-element "flink_protocol_version" array of major, minor
 * and revision. It is then passed to the command transmitter set through
 * setNetworkPipelineFlinkCommandTransmitter, which must be set before such a packet arrives.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WiflinkFlinkProtocolVersionTransmitter
        implements
        WiflinkClient.OnWifiConnectedListener,
        WiflinkPacketDispatcher.OnProcessedWiflinkPacketReceivedListener {

    private static final String TAG = WiflinkFlinkProtocolVersionTransmitter.class.getSimpleName();

    /**
     * Gates packet handling; it is only ever set to true, so it stays set once the connection is
     * reported.
     */
    private Boolean mWifiConnected = false;

    private FlinkCommandTransmitter mNetworkPipelineFlinkCommandTransmitter;

    /**
     * Last version read; all zero until the first complete array arrives.
     */
    private int mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion;

    @Override
    public void onWifiConnected() {
        mWifiConnected = true;
    }

    @Override
    public void onControlPacketReceived(WiflinkPacket packet) {
        Timber.tag(TAG).v("packet action: " + packet.getAction());
        Timber.tag(TAG).v("action DATA: " + WiflinkPacket.ACTION_DATA);
        if(packet.getAction() == WiflinkPacket.ACTION_DATA && mWifiConnected) {
            Timber.tag(TAG).v("Data packet received");
            try {
                JSONObject json = packet.getData();

                int majorVersion = 0, minorVersion = 0, patchVersion = 0;

                // getJSONArray throws JSONException when the key is missing, so packets without it
                // go to the catch and the transmitter is not updated.
                if(json.getJSONArray("flink_protocol_version") != null) {
                    JSONArray jsonArray = json.getJSONArray("flink_protocol_version");
                    // For [1, 4, 2] this gives major 1, minor 4, revision 2; an array shorter than
                    // three throws at the missing index before the fields change, so the previous
                    // version is kept.
                    majorVersion = jsonArray.getInt(0);
                    minorVersion = jsonArray.getInt(1);
                    patchVersion = jsonArray.getInt(2);

                    mProtocolMajorVersion = majorVersion;
                    mProtocolMinorVersion = minorVersion;
                    mProtocolRevisionVersion = patchVersion;

                    Timber.tag(TAG).v(
                            "Protocol versions are: "
                                    + "major: "
                                    + mProtocolMajorVersion
                                    + " minor: "
                                    + mProtocolMinorVersion
                                    + " revision: "
                                    + mProtocolRevisionVersion);
                }

                // Only JSONException is caught here, so the transmitter has to be set before a
                // version packet is handled.
                mNetworkPipelineFlinkCommandTransmitter.setLocalProtocolVersion(
                        mProtocolMajorVersion,
                        mProtocolMinorVersion,
                        mProtocolRevisionVersion);

                Timber.tag(TAG).v("Versions set");

            } catch (JSONException e) {
                Timber.tag(TAG).e("onControlPacketReceived() "
                        + e.getMessage());
            }
        }
    }

    @Override
    public void onFlinkPacketReceived(byte[] data) {

    }

    /**
     * Sets the transmitter that is given the Flink Protocol version
     * @param networkPipelineFlinkCommandTransmitter the variable to be given the Flink
     *                                               Protocol Version to
     */
    public void setNetworkPipelineFlinkCommandTransmitter(
            FlinkCommandTransmitter networkPipelineFlinkCommandTransmitter) {
        this.mNetworkPipelineFlinkCommandTransmitter = networkPipelineFlinkCommandTransmitter;
    }
}
