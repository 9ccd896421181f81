/*
 * A GETTER request with id 0xE5 and no payload; every call to serialize returns the zero-length
 * array built in the constructor, and getReceivedPacketLength reports 2.
 */
package com.fenvara;

public class GetMicrohardConnectStatus extends Message {

    private byte mId;

    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetMicrohardConnectStatus() {
        this.mId = (byte) 0xE5;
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
        return 2;
    }
}
