/*
 * Setter with message id 0xfb that carries no payload bytes and expects a 3-byte reply.
 */
package com.fenvara;

public class SetUpdateBoard extends Message {
    private byte mId = (byte)0xfb;
    private byte[] mBytes = new byte[0];

    @Override protected MessageType returnMethodType() {return MessageType.SETTER;}
    @Override protected byte getId() {return mId;}
    @Override protected byte[] serialize() {return mBytes;}
    @Override protected int getReceivedPacketLength() {return 3;}
}
