/*
 * A GETTER request with id 0xD8 and no payload; serialize returns the constructor's empty array,
 * and getReceivedPacketLength reports 49.
 */
package com.fenvara;

public class GetRemoteStatus extends Message {

    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetRemoteStatus() {
        this.mId = (byte) 0xD8;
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
        return 49;
    }
}
