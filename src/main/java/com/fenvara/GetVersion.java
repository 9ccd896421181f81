/*
 * A GETTER request with id 0x0B and an empty payload, so its frame is A5 0B B0 00, where the
 * checksum is (byte)(11 - 91) = -80, or 0xB0; getReceivedPacketLength reports 2.
 */
package com.fenvara;

public class GetVersion extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.GETTER;
    }

    public GetVersion() {
        this.mId = (byte) 0x0B;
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
