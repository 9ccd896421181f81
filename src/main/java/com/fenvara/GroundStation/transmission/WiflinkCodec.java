/*
 * Turns Wiflink packets into bytes and back using WiflinkPacketCodec. Raw bytes from WiflinkClient
 * are decoded and passed to every registered listener, such as a WiflinkPacketDispatcher. Outgoing
 * packets are encoded and written to the client given to setServerUpstreamTransmitter, which must
 * be set before sendPacket is called.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.transmission.connection.WiflinkClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class WiflinkCodec implements WiflinkClient.OnRawWiflinkPacketReceivedListener {

    public interface OnWiflinkPacketReceivedListener {
        void onWiflinkPacketReceived(WiflinkPacket wiflinkPacket);
    }

    /**
     * Copy-on-write so listeners can change during dispatch; add rejects a listener already
     * present.
     */
    private List<WiflinkCodec.OnWiflinkPacketReceivedListener> mWiflinkPacketReceivedListeners;
    private WiflinkClient mServerUpstreamTransmitter;

    public WiflinkCodec(){
        mWiflinkPacketReceivedListeners = new CopyOnWriteArrayList<>();
    }

    public void setServerUpstreamTransmitter(WiflinkClient serverUpstreamTransmitter)
    {
        mServerUpstreamTransmitter = serverUpstreamTransmitter;
    }

    public void sendPacket(WiflinkPacket wiflinkPacket)
    {
            // The encoded form is the action name, a carriage return, then the body for that
            // action; a packet whose action was never set encodes to null.
            byte[] rawPacket = WiflinkPacketCodec.encodeBytes(wiflinkPacket);
            Timber.tag("WifilinkCodec").v("Client is sending handshake response: " + wiflinkPacket.getAction()+ " with version: "+ wiflinkPacket.getVersion());
            mServerUpstreamTransmitter.sendPacket(rawPacket);
    }

    public void addOnWiflinkPacketReceivedListener(WiflinkCodec.OnWiflinkPacketReceivedListener listener)
    {
        if (!mWiflinkPacketReceivedListeners.contains(listener))
            mWiflinkPacketReceivedListeners.add(listener);
    }

    public void removeOnRawWiflinkPacketReceivedListener(WiflinkCodec.OnWiflinkPacketReceivedListener listener)
    {
        mWiflinkPacketReceivedListeners.remove(listener);
    }

    private void triggerWiflinkPacketReceivedListeners(WiflinkPacket wiflinkPacket)
    {
        for (WiflinkCodec.OnWiflinkPacketReceivedListener listener : mWiflinkPacketReceivedListeners)
            listener.onWiflinkPacketReceived(wiflinkPacket);
    }

    @Override
    public void onRawWiflinkPacketReceived(byte[] packet) {

        // decodeBytes returns null for null input and a packet with action -1 when no carriage
        // return is found; both are passed on as they are, and WiflinkPacketDispatcher drops them.
        WiflinkPacket wiflinkPacket = WiflinkPacketCodec.decodeBytes(packet);
        triggerWiflinkPacketReceivedListeners(wiflinkPacket);

    }
}
