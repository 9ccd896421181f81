/*
 * Merges two upstream transmitters, source 0 and source 1, into a single FlinkDataTransmitter.
 * Each source has its own forwarding listener, which an upstream transmitter registers. Events
 * from that listener reach this switcher's listeners only while that source is the current one.
 * Outgoing packets and availability queries go to the transmitter stored for the current source. A
 * SourceSelector change callback switches the current source and sends a reset to downstream
 * listeners.
 */
package com.fenvara.GroundStation.transmission.flink;

import com.fenvara.GroundStation.transmission.sources.SourceSelector;

public class FlinkSourceSwitcher extends FlinkDataTransmitter implements SourceSelector.OnSourceChangeListener {
    /**
     * Index of the active source, starting at 0. onSourceChange stores the value it receives
     * without a range check, so isAircraftAvailable and sendRawPacket depend on callers passing
     * only 0 or 1.
     */
    private int mCurrentSource = 0;

    private OnRawPacketReceivedListener[] mUpstreamListeners;
    private FlinkDataTransmitter[] mUpstreamTransmitters;


    public FlinkSourceSwitcher() {
        // The two forwarders differ only in the source index they attach to each event. That index
        // is what lets the internal handlers drop events coming from the inactive source.
        mUpstreamListeners = new OnRawPacketReceivedListener[2];
        mUpstreamListeners[0] = new OnRawPacketReceivedListener() {
            @Override
            public void onRawPacketReceived(byte[] packet) {
                rawPacketReceivedInternal(0, packet);
            }

            @Override
            public void onAircraftChanged(boolean isConnected) {
                aircraftChangedInternal(0, isConnected);
            }

            @Override
            public void onReset() {
                resetInternal(0);
            }
        };
        mUpstreamListeners[1] = new OnRawPacketReceivedListener() {
            @Override
            public void onRawPacketReceived(byte[] packet) {
                rawPacketReceivedInternal(1, packet);
            }

            @Override
            public void onAircraftChanged(boolean isConnected) {
                aircraftChangedInternal(1, isConnected);
            }

            @Override
            public void onReset() {
                resetInternal(1);
            }
        };
        // Both slots start empty. Until setTransmitterForSource fills a slot, sending on that
        // source does nothing and availability reads false.
        mUpstreamTransmitters = new FlinkDataTransmitter[2];
        mUpstreamTransmitters[0] = null;
        mUpstreamTransmitters[1] = null;
    }

    /**
     * Returns the corresponding raw packet listener,
     * to which an upstream FlinkDataTransmitter can add listeners
     *
     * @param source Source 0 or 1 (0 = PRIMARY, 1 = SECONDARY)
     * @return the listener forwarding packets of that source
     */
    public OnRawPacketReceivedListener getRawPacketListener(int source) {
        if (source < 0 || source > 1)
            throw new IllegalArgumentException("Source index invalid");

        return mUpstreamListeners[source];
    }

    /**
     * Sets the FlinkDataTransmitter instance associated to a source
     * @param source 0 or 1 (0 = PRIMARY, 1 = SECONDARY)
     * @param transmitter The FlinkDataTransmitter implementation
     */
    public void setTransmitterForSource(int source, FlinkDataTransmitter transmitter) {
        if (source < 0 || source > 1)
            throw new IllegalArgumentException("Source index invalid");

        mUpstreamTransmitters[source] = transmitter;
    }

    private void aircraftChangedInternal(int source, boolean isConnected) {
        if (source == mCurrentSource)
            triggerListenersAircraftChanged(isConnected);
    }

    /**
     * Events from the inactive source are dropped, not buffered. For example, a packet that
     * arrives on source 1 while mCurrentSource is 0 never reaches downstream listeners, even after
     * a later switch to 1.
     */
    private void rawPacketReceivedInternal(int source, byte[] packet) {
        if (source == mCurrentSource)
            triggerListenersPacketReceived(packet);
    }

    private void resetInternal(int source) {
        if (source == mCurrentSource)
            triggerListenersReset();
    }

    @Override
    public boolean isAircraftAvailable() {
        if (mUpstreamTransmitters[mCurrentSource] != null)
            return mUpstreamTransmitters[mCurrentSource].isAircraftAvailable();
        return false;
    }

    @Override
    public void sendRawPacket(byte[] packet) {
        if (mUpstreamTransmitters[mCurrentSource] != null)
            mUpstreamTransmitters[mCurrentSource].sendRawPacket(packet);
    }

    @Override
    public void onSourceChange(int source) {
        processSourceChange(source);
    }

    private void processSourceChange(int source) {
        // Only a real change triggers a reset. Selecting the source that is already active, such
        // as 0 while the current source is 0, does nothing. After a switch, listeners get onReset
        // before any packet from the new source can pass the source check.
        if (mCurrentSource != source) {
            mCurrentSource = source;
            triggerListenersReset();
        }
    }

    public int getCurrentSource() {
        return mCurrentSource;
    }
}
