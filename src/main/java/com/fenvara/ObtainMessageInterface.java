/*
 * Receives each decoded frame's id and payload, plus an error text or null.
 */
package com.fenvara;

public interface ObtainMessageInterface {

    void messageReceived(int id, byte[] bytes, String message);

}
