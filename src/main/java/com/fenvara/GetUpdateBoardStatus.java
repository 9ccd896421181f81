/*
 * A GETTER request whose id is the byte -3, which is 0xFD when read as unsigned; the payload is
 * empty, and getReceivedPacketLength reports 1.
 */
package com.fenvara;

public class GetUpdateBoardStatus extends Message {

    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetUpdateBoardStatus() {
        this.mId = (byte) -3;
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
