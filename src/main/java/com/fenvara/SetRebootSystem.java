/*
 * Builds a reboot setter with message id 0x0f whose payload is the four magic id bytes in order 1
 * to 4. The expected reply length is 3.
 */
package com.fenvara;

public class SetRebootSystem extends Message {
    private byte mId = (byte)0x0f;
    private byte[] mBytes = new byte[4];

    public SetRebootSystem(MagicID magicId) {
        mBytes[0] = magicId.getMagicId1();
        mBytes[1] = magicId.getMagicId2();
        mBytes[2] = magicId.getMagicId3();
        mBytes[3] = magicId.getMagicId4();
    }
    @Override protected MessageType returnMethodType() {return MessageType.SETTER;}
    @Override protected byte getId() {return mId;}
    @Override protected byte[] serialize() {return mBytes;}
    @Override protected int getReceivedPacketLength() {return 3;}
}
