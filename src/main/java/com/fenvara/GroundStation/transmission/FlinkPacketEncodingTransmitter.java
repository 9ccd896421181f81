/*
 * Sits between a FlinkDataTransmitter that moves raw bytes and higher layers that work with
 * FlinkPacket objects. Outgoing packets are encoded with FlinkPacketCodec and handed upstream,
 * while incoming raw packets are decoded and fanned out to registered listeners, with undecodable
 * ones reported separately. Connection changes and resets from upstream are passed unchanged to
 * the same listeners, so a FlinkRequestTransmitter registered here sees all of them.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.transmission.flink.FlinkDataTransmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class FlinkPacketEncodingTransmitter implements FlinkDataTransmitter.OnRawPacketReceivedListener
{

    /**
     * Callbacks for the layers above; onAircraftChanged and onReset mirror the upstream callbacks
     * of the same names.
     */
    public interface OnPacketReceivedListener
    {
        void onPacketReceived(FlinkPacket flinkPacket);
        void onUnidentifiablePacketReceived(byte[] packet);
        void onAircraftChanged(boolean isConnected);
        void onReset();
    }

    /**
     * Copy-on-write, so a listener can add or remove listeners during a callback loop without
     * disturbing the iteration in progress.
     */
    private List<OnPacketReceivedListener>  mPacketReceivedListeners;
    private FlinkDataTransmitter            mUpstreamTransmitter;

    public FlinkPacketEncodingTransmitter() {
        mPacketReceivedListeners = new CopyOnWriteArrayList<>();
    }

    public void setUpstreamTransmitter (FlinkDataTransmitter upstreamTransmitter)
    {
        mUpstreamTransmitter = upstreamTransmitter;
    }

    public void sendPacket(FlinkPacket flinkPacket)
    {
        // With no upstream set, or no aircraft available, the packet is dropped and the caller is
        // not told.
        if (mUpstreamTransmitter != null) {
            byte[] rawPacket = FlinkPacketCodec.encodeBytes(flinkPacket);
            if (mUpstreamTransmitter.isAircraftAvailable())
                mUpstreamTransmitter.sendRawPacket(rawPacket);
        }
    }

    public void addOnPacketReceivedListener(OnPacketReceivedListener listener)
    {
        // Adding the same listener twice is ignored, so each listener is called once per event.
        if (!mPacketReceivedListeners.contains(listener))
            mPacketReceivedListeners.add(listener);
    }

    public void removeOnPacketReceivedListener(OnPacketReceivedListener listener)
    {
        mPacketReceivedListeners.remove(listener);
    }

    private void triggerPacketReceivedListeners(FlinkPacket flinkPacket)
    {
        for (OnPacketReceivedListener listener : mPacketReceivedListeners)
            listener.onPacketReceived(flinkPacket);
    }

    private void triggerUniditentifiablePacketReceivedListeners(byte[] rawPacket)
    {
        for (OnPacketReceivedListener listener : mPacketReceivedListeners)
            listener.onUnidentifiablePacketReceived(rawPacket);
    }

    @Override
    public void onRawPacketReceived(byte[] packet)
    {
        // decodeBytes throws IllegalArgumentException for null or too-short input; those bytes go
        // to onUnidentifiablePacketReceived instead.
        try {
            FlinkPacket flinkPacket = FlinkPacketCodec.decodeBytes(packet);
            triggerPacketReceivedListeners(flinkPacket);
        } catch (IllegalArgumentException e) {
            Timber.tag("FlinkPacketEncodingTransmitter").v("Unidentified packet");
            triggerUniditentifiablePacketReceivedListeners(packet);
        }
    }

    @Override
    public void onAircraftChanged(boolean isConnected)
    {
        for (OnPacketReceivedListener listener : mPacketReceivedListeners)
            listener.onAircraftChanged(isConnected);
    }

    @Override
    public void onReset() {
        for (OnPacketReceivedListener listener : mPacketReceivedListeners)
            listener.onReset();
    }
}
