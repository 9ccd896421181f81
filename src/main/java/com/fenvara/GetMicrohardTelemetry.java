/*
 * A GETTER request with id 0xD9 that sends no payload bytes; serialize returns the empty array
 * made in the constructor, and getReceivedPacketLength reports 19.
 */
package com.fenvara;

public class GetMicrohardTelemetry extends  Message {

    private byte mId;
    private byte[] mBytes;


    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetMicrohardTelemetry() {
        this.mId = (byte) 0xD9;
        mBytes = new byte[0];
    }

    @Override
    protected byte getId() {
        return mId;
    }

    @Override
    protected byte[] serialize() {
        return mBytes;
    }

    @Override
    protected int getReceivedPacketLength() {
        return 19;
    }
}
