/*
 * A GETTER request with id 0x11 and an empty payload, which createRequestMessage wraps into a
 * 4-byte frame; getReceivedPacketLength reports 2.
 */
package com.fenvara;

public class GetCSIConfig extends Message {

    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetCSIConfig() {
        this.mId = (byte) 0x11;
        mBytes = new byte[0];
    }

    @Override
    public byte getId() {
        return mId;
    }

    @Override
    public byte[] serialize() {
        return mBytes;
    }

    @Override
    protected int getReceivedPacketLength() {
        return 2;
    }
}
