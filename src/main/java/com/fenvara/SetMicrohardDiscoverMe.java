/*
 * A SETTER request with id 0xEC whose single payload byte is the discoverableMode passed in, so
 * createRequestMessage frames it in five bytes; getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetMicrohardDiscoverMe extends Message {

    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetMicrohardDiscoverMe(byte discoverableMode) {
        this.mId = (byte) 0xEC;
        mBytes = new byte[1];
        mBytes[0] = discoverableMode;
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
        return 3;
    }
}
