/*
 * A SETTER request with id 0xEF carrying one payload byte, the bind_mode given to the constructor,
 * sent as is without any range check; getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetMicrohardBinding extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetMicrohardBinding(byte bind_mode) {
        this.mId = (byte) 0xEF;
        mBytes = new byte[1];
        mBytes[0] = bind_mode;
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
