/*
 * A GETTER request with id 0x1D whose single payload byte is the stream_id given to the
 * constructor, copied as is; getReceivedPacketLength reports 15.
 */
package com.fenvara;

public class GetStreamingInfo extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetStreamingInfo(byte stream_id) {
        this.mId = (byte) 0x1D;
        mBytes = new byte[1];
        mBytes[0] = stream_id;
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
        return 15;
    }
}
