/*
 * A GETTER request with id 0x2C and no payload bytes; serialize returns the empty array built in
 * the constructor, and getReceivedPacketLength reports 1.
 */
package com.fenvara;

public class GetStreamingOperationState extends Message {

    private byte mId;

    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetStreamingOperationState() {
        this.mId = (byte) 0x2C;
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
        return 1;
    }
}
