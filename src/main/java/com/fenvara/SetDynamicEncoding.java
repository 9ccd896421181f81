/*
 * A SETTER request with id 0xD6 whose two payload bytes are the mode and then the quality of the
 * given DynamicEncoding, captured at construction so later changes to that object are not sent;
 * getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetDynamicEncoding extends Message {
    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetDynamicEncoding(DynamicEncoding set_dynamic_encoding) {
        this.mId = (byte) 0xD6;
        mBytes = new byte[2];
        mBytes[0] = set_dynamic_encoding.getMode();
        mBytes[1] = set_dynamic_encoding.getQuality();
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
        return 3;
    }
}
