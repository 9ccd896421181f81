/*
 * Bookkeeping record for one outgoing Flink request. FlinkRequestTransmitter fills in the packet,
 * its rolling id and the listener when sending, keeps the record keyed by that id, and stores the
 * response here when a packet with the same identifier arrives.
 */
package com.fenvara.GroundStation.transmission;

public class FlinkRequest {

    private FlinkRequestTransmitter.OnPacketReceivedListener mResponseListener;
    private FlinkPacket mRequestPacket;
    /**
     * Stays null until a matching reply arrives.
     */
    private FlinkPacket mResponsePacket;
    /**
     * Same value that is written into the request packet's identifier field, which is how the
     * reply gets matched.
     */
    private int mRequestId;

    public FlinkPacket getRequestPacket() {
        return mRequestPacket;
    }

    public void setRequestPacket(FlinkPacket requestPacket) {
        mRequestPacket = requestPacket;
    }

    public FlinkPacket getResponsePacket() {
        return mResponsePacket;
    }

    public void setResponsePacket(FlinkPacket responsePacket) {
        mResponsePacket = responsePacket;
    }

    public FlinkRequestTransmitter.OnPacketReceivedListener getResponseListener() {
        return mResponseListener;
    }

    public void setResponseListener(FlinkRequestTransmitter.OnPacketReceivedListener responseListener) {
        mResponseListener = responseListener;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }
}
