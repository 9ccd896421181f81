/*
 * A SETTER request with id 0x10 whose two-byte payload is cs1 and then cs2, read from the
 * CSIConfig once in the constructor; getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetCSIConfig extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetCSIConfig(CSIConfig set_cs1_cs2) {
        this.mId = (byte) 0x10;
        mBytes = new byte[2];
        // A null CSIConfig throws NullPointerException here.
        mBytes[0] = set_cs1_cs2.getCs1();
        mBytes[1] = set_cs1_cs2.getCs2();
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
