/*
 * Declares the four values each concrete request supplies: a GETTER or SETTER kind, a one-byte id,
 * the payload bytes and an integer length.
 */
package com.fenvara;

public abstract class Message {
    protected abstract MessageType returnMethodType();
    protected abstract byte getId();
    protected abstract byte[] serialize();
    protected abstract int getReceivedPacketLength();
}
