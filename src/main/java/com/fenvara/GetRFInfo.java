/*
 * A GETTER request with id 0xEB and an empty payload array created once per instance and returned
 * by serialize; getReceivedPacketLength reports 26.
 */
package com.fenvara;

public class GetRFInfo extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetRFInfo() {
        this.mId = (byte) 0xEB;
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
        return 26;
    }


}
