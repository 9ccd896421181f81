/*
 * Takes the robot model and the radiation sensor flag from data packets received after the Wi-Fi
 * connection is reported, and stores both in RobotModelHolder.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketDispatcher;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WiflinkRobotModelTransmitter
        implements
        WiflinkClient.OnWifiConnectedListener,
        WiflinkPacketDispatcher.OnProcessedWiflinkPacketReceivedListener {

    private Boolean mWifiConnected = false;

    @Override
    public void onWifiConnected() {
        mWifiConnected = true;
    }

    @Override
    public void onControlPacketReceived(WiflinkPacket packet) {
        if(packet.getAction() == WiflinkPacket.ACTION_DATA && mWifiConnected) {
            try {
                JSONObject json = packet.getData();
                // The cast keeps only the low 8 bits: 300 becomes 44.
                byte robotModel = (byte) json.getInt("robot_model");
                RobotModelHolder.setRobotModel(robotModel);

                // If "rad_sensor" is missing, the model set above stays and the payloads are left
                // unchanged.
                boolean withRad = json.getBoolean("rad_sensor");
                RobotModelHolder.setPayloads(withRad);

            } catch (JSONException e) {
                Timber.tag("WiflinkRobotModelTransmitter").d(
                        "JSON error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onFlinkPacketReceived(byte[] data) {
    }
}
