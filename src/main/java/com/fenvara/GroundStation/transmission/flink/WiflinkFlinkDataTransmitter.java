/*
 * Receive-only adapter. Flink packets delivered by the Wiflink packet dispatcher are forwarded to
 * this transmitter's listeners. Sending does nothing, availability always reads false, and control
 * packets are ignored.
 */
package com.fenvara.GroundStation.transmission.flink;

import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketDispatcher;

public class WiflinkFlinkDataTransmitter extends FlinkDataTransmitter implements WiflinkPacketDispatcher.OnProcessedWiflinkPacketReceivedListener {
    @Override
    public void sendRawPacket(byte[] packet) { }

    @Override
    public boolean isAircraftAvailable() {
        return false;
    }

    @Override
    public void onFlinkPacketReceived(byte[] packet) {
        triggerListenersPacketReceived(packet);
    }

    @Override
    public void onControlPacketReceived(WiflinkPacket packet) {}
}
