/*
 * Abstract base for packet transports. Subclasses implement sending and aircraft availability, and
 * call the protected trigger methods to pass incoming packets, connection changes and resets on to
 * the registered listeners. Listeners are kept in a copy-on-write list, so registering or removing
 * one during a dispatch does not throw.
 */
package com.fenvara.GroundStation.transmission.flink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FlinkDataTransmitter {
    /**
     * Each add or remove copies the backing array, and the for-each loop in
     * triggerListenersPacketReceived iterates over a snapshot taken when the loop starts.
     */
    private List<OnRawPacketReceivedListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Adds a listener to be triggered when a packet is received
     *
     * @param l the listener
     */
    public void addOnRawPacketReceivedListener(OnRawPacketReceivedListener l) {
        // Null listeners and listeners already in the list are ignored, so adding the same
        // listener twice does not make it fire twice per event.
        if (mListeners.contains(l) || l == null) {
            return;
        }
        mListeners.add(l);
    }

    /**
     * Removes a previously added listener
     *
     * @param l the listener
     */
    public void removeOnRawPacketReceivedListener(OnRawPacketReceivedListener l) {
        mListeners.remove(l);
    }

    protected void triggerListenersPacketReceived(byte[] packet) {
        for (OnRawPacketReceivedListener l : mListeners)
            l.onRawPacketReceived(packet);
    }

    protected void triggerListenersAircraftChanged(boolean isConnected) {
        for (int i = 0 ; i < mListeners.size() ; i++)
            mListeners.get(i).onAircraftChanged(isConnected);
    }

    protected void triggerListenersReset() {
        for (int i = 0 ; i < mListeners.size() ; i++)
            mListeners.get(i).onReset();
    }

    public abstract boolean isAircraftAvailable();
    public abstract void sendRawPacket(byte[] packet);

    public interface OnRawPacketReceivedListener {
        void onRawPacketReceived(byte[] packet);
        void onAircraftChanged(boolean isConnected);
        void onReset();
    }
}
