/*
 * Splits decoded Wiflink packets into two streams for listeners. FLINK packets pass on only their
 * raw Flink bytes, while the four other actions go out whole as control packets, which
 * WiflinkClientHandshaker consumes. It also lets those listeners send a packet back through the
 * WiflinkCodec above it.
 */
package com.fenvara.GroundStation.transmission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiflinkPacketDispatcher implements WiflinkCodec.OnWiflinkPacketReceivedListener
{

    /**
     * Every listener gets both kinds of callback and leaves empty the one it does not need.
     */
    public interface OnProcessedWiflinkPacketReceivedListener {
        void onControlPacketReceived(WiflinkPacket controlPacket);
        void onFlinkPacketReceived(byte[] flinkPacket);
    }

    /**
     * Copy-on-write list; add ignores a listener already present.
     */
    private List<OnProcessedWiflinkPacketReceivedListener>  mProcessedWiflinkPacketReceivedListeners;
    private WiflinkCodec                                    mUpstreamTransmitter;

    public WiflinkPacketDispatcher(){
        mProcessedWiflinkPacketReceivedListeners = new CopyOnWriteArrayList<>();
    }

    public void setUpstreamTransmitter (WiflinkCodec upstreamTransmitter)
    {
        mUpstreamTransmitter = upstreamTransmitter;
    }

    public void sendPacket(WiflinkPacket wiflinkPacket)
    {
        // With no codec set, the packet is dropped silently.
        if (mUpstreamTransmitter != null) {
                mUpstreamTransmitter.sendPacket(wiflinkPacket);
        }
    }


    public void addOnProcessedWiflinkPacketReceivedListener(OnProcessedWiflinkPacketReceivedListener listener)
    {
        if (!mProcessedWiflinkPacketReceivedListeners.contains(listener))
            mProcessedWiflinkPacketReceivedListeners.add(listener);
    }

    public void removeOnRawWiflinkPacketReceivedListener(OnProcessedWiflinkPacketReceivedListener listener)
    {
        mProcessedWiflinkPacketReceivedListeners.remove(listener);
    }

    private void triggerFlinkPacketReceivedListeners(byte[] flinkPacket)
    {
        for (OnProcessedWiflinkPacketReceivedListener listener : mProcessedWiflinkPacketReceivedListeners)
            listener.onFlinkPacketReceived(flinkPacket);
    }

    private void triggerControlPacketReceivedListeners(WiflinkPacket wiflinkPacket)
    {
        for (OnProcessedWiflinkPacketReceivedListener listener : mProcessedWiflinkPacketReceivedListeners)
            listener.onControlPacketReceived(wiflinkPacket);
    }

    @Override
    public void onWiflinkPacketReceived(WiflinkPacket wiflinkPacket)
    {
        // WiflinkCodec passes null here when it was given null bytes.
        if (wiflinkPacket != null) {
            // Action -1, from an unknown action name or a missing carriage return, matches no case
            // and is dropped.
            switch(wiflinkPacket.getAction())
            {
                // For example, "FLINK", a carriage return and five header bytes arrive as action
                // 3, and only those five bytes go on.
                case WiflinkPacket.ACTION_FLINK:
                    triggerFlinkPacketReceivedListeners(wiflinkPacket.getFlinkData());
                    break;
                case WiflinkPacket.ACTION_ERR_OUTDATED:
                case WiflinkPacket.ACTION_OK_VERSION:
                case WiflinkPacket.ACTION_VERSION_REQUEST:
                case WiflinkPacket.ACTION_DATA:
                    triggerControlPacketReceivedListeners(wiflinkPacket);
                    break;
            }
        }
    }

}
