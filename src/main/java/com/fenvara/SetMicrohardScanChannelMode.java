/*
 * A SETTER request with id 0xDA whose one payload byte is the scan mode read from the
 * MicrohardScanChannelMode at construction; a null argument throws NullPointerException, and
 * getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetMicrohardScanChannelMode extends Message {
    private byte mId;

    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetMicrohardScanChannelMode(MicrohardScanChannelMode scanChannelMode) {
        this.mId = (byte) 0xDA;
        mBytes = new byte[1];
        mBytes[0] = scanChannelMode.getScanMode();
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
