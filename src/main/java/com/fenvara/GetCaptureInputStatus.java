/*
 * A GETTER request with id 0x28 carrying one payload byte, the number_of_samples passed to the
 * constructor and sent unchanged, which gives a 5-byte frame; getReceivedPacketLength reports 9.
 */
package com.fenvara;

public class GetCaptureInputStatus extends  Message {

    private byte mId;

    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetCaptureInputStatus(byte number_of_samples) {
        this.mId = (byte) 0x28;
        mBytes = new byte[1];
        mBytes[0] = number_of_samples;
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
        return 9;
    }
}
