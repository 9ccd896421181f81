/*
 * A SETTER request with id 0x0C whose four-byte payload holds the MagicID's four bytes in order 1
 * to 4; they are copied in the constructor, so later changes to the MagicID are not seen.
 * getReceivedPacketLength reports 3.
 */
package com.fenvara;

public class SetFactoryDefault extends Message {

    private byte mId;
    private byte[] mBytes;

    @Override
    protected MessageType returnMethodType() {
        return MessageType.SETTER;
    }

    public SetFactoryDefault(MagicID factory_magic_id) {
        this.mId = (byte) 0x0C;
        // With four payload bytes, createRequestMessage produces an eight-byte frame.
        mBytes = new byte[4];
        this.mBytes[0] = factory_magic_id.getMagicId1();
        this.mBytes[1] = factory_magic_id.getMagicId2();
        this.mBytes[2] = factory_magic_id.getMagicId3();
        this.mBytes[3] = factory_magic_id.getMagicId4();
    }

    @Override
    protected byte getId() {
        return this.mId;
    }

    @Override
    protected byte[] serialize() {
        return this.mBytes;
    }

    @Override
    protected int getReceivedPacketLength() {
        return 3;
    }
}
