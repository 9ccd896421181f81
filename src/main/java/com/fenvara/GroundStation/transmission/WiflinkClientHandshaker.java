/*
 * Answers the server's version request in the Wiflink handshake: when the dispatcher delivers a
 * control packet with action VERSION_REQUEST, it replies with OK_VERSION carrying WIFLINK_VERSION
 * through that same dispatcher. Flink data packets are ignored here.
 */
package com.fenvara.GroundStation.transmission;

import timber.log.Timber;

public class WiflinkClientHandshaker implements WiflinkPacketDispatcher.OnProcessedWiflinkPacketReceivedListener {

    public static final String WIFLINK_VERSION = "1.1";

    /**
     * One packet object, reused for every reply.
     */
    private WiflinkPacket mHandshakePacketToSend;

    private WiflinkPacketDispatcher mUpstreamTransmitter;

    public WiflinkClientHandshaker()
    {
        mHandshakePacketToSend = new WiflinkPacket();
    }

    public void setUpstreamTransmitter(WiflinkPacketDispatcher upstreamTransmitter)
    {
        mUpstreamTransmitter = upstreamTransmitter;
    }

    @Override
    public void onFlinkPacketReceived(byte[] flinkPacket)
    {

    }

    @Override
    public void onControlPacketReceived(WiflinkPacket controlPacket)
    {
        //Check if Handshake packet is correct
        if (controlPacket.getAction() == WiflinkPacket.ACTION_VERSION_REQUEST) {
            // Only the action is tested; the received version is logged but does not change the
            // reply.
            Timber.tag("WiflinkClientHandshaker").v("Handshaker received version: "+controlPacket.getVersion());
            Timber.tag("WiflinkClientHandshaker").v("Handshake is correct!!!!! ");

            // The upstream dispatcher must be set before a version request arrives, since it is
            // used below without a null check.
            mHandshakePacketToSend.setAction(WiflinkPacket.ACTION_OK_VERSION);
            mHandshakePacketToSend.setVersion(WIFLINK_VERSION);
            //Send Handshake Response
            mUpstreamTransmitter.sendPacket(mHandshakePacketToSend);
        }
    }

}
