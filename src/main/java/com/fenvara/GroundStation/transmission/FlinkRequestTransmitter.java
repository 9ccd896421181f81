/*
 * Matches Flink responses to the requests that caused them. sendRequest stamps each packet with a
 * rolling identifier and keeps a FlinkRequest under that id; incoming packets from
 * FlinkPacketEncodingTransmitter are filtered by master or slave side, then handed to the waiting
 * request's listener or, if they are broadcasts of action 5, to a single generic listener.
 * Disconnects and resets abort pending requests through onAbort. setPacketTransmitter must be
 * called before requests can go out.
 */
package com.fenvara.GroundStation.transmission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlinkRequestTransmitter implements FlinkPacketEncodingTransmitter.OnPacketReceivedListener
{

    public static final int FILTER_MASTER               = 0;
    public static final int FILTER_SLAVE                = 1;

    private static final int MAX_ROLLING_ID             = 0xFE;
    private static final int BROADCAST_IDENTIFIER       = 0xFF;

    public interface OnPacketReceivedListener
    {
        void onResponseReceived(FlinkPacket flinkPacket);
        void onAbort();
    }

    private boolean                                     mIsMasterAddress;
    /**
     * Requests still awaiting a reply, keyed by the identifier they were sent with.
     */
    private Map<Integer, FlinkRequest>                  mPendingRequests;
    private int                                         mCurrentRequestId;
    private FlinkPacketEncodingTransmitter              mPacketTransmitter;
    private OnPacketReceivedListener                    mGenericListener;

    public FlinkRequestTransmitter() {
        mPendingRequests = new ConcurrentHashMap<>();
        mIsMasterAddress = true;
    }

    /**
     * Returns the current id, then advances it modulo 255, so ids run 0 to 254 and never reach the
     * broadcast value 255; after 254 comes 0. If an id comes round again while its older request
     * is still pending, the new entry replaces the old one in the map.
     */
    private int getNextRequestId() {
        int nextId = mCurrentRequestId;
        mCurrentRequestId = (mCurrentRequestId + 1) % (BROADCAST_IDENTIFIER);
        return nextId;
    }

    public void sendRequest(FlinkPacket request, OnPacketReceivedListener listener)
    {
        // Without a packet transmitter the call does nothing and the listener is never called.
        if (mPacketTransmitter != null) {
            FlinkRequest toSend = new FlinkRequest();
            int requestId = getNextRequestId();
            toSend.setResponseListener(listener);
            toSend.setRequestId(requestId);
            // Writes the id into the caller's own packet so that the reply carries it back.
            request.setIdentifier(requestId);
            toSend.setRequestPacket(request);
            // Action 5 packets expect no response
            if (request.getAction() != 5)
                mPendingRequests.put(requestId, toSend);
            // The packet can still be dropped below if no aircraft is available; its entry then
            // stays pending until a reply, a disconnect or a reset.
            mPacketTransmitter.sendPacket(request);
        }
    }

    public void processIncomingPacket(FlinkPacket flinkPacket)
    {
        FlinkRequest current = mPendingRequests.get(flinkPacket.getIdentifier());

        // Packets not flagged for the selected side are ignored outright, even when they match a
        // pending id; in master mode a packet with flags 0x25 is dropped here.
        if ((mIsMasterAddress && !flinkPacket.isAboutMaster()) ||
                (!mIsMasterAddress && !flinkPacket.isAboutSlave()))
            return;

        // Broadcast ids, action 5 packets and ids with no pending request cannot be replies to a
        // request.
        if (flinkPacket.getIdentifier() == BROADCAST_IDENTIFIER ||
                flinkPacket.getAction() == 5 ||
                current == null) {
            checkGenericPacket(flinkPacket);
        } else {
            // Otherwise this is the reply: it is stored, passed to the listener and the entry
            // removed, so a second packet with the same id takes the generic path.
            current.setResponsePacket(flinkPacket);
            if (current.getResponseListener() != null)
                current.getResponseListener().onResponseReceived(flinkPacket);
            mPendingRequests.remove(flinkPacket.getIdentifier());
        }
    }

    private void checkGenericPacket(FlinkPacket flinkPacket) {
        // Only a broadcast that is also action 5 reaches the generic listener; any other unmatched
        // packet is discarded.
        if (flinkPacket.getIdentifier() == BROADCAST_IDENTIFIER &&
                flinkPacket.getAction() == 5) {
            if (mGenericListener != null) {
                mGenericListener.onResponseReceived(flinkPacket);
            }
        }
    }

    private void abortRequests() {
        // Each pending request's listener gets onAbort, then the map is emptied.
        for (Map.Entry<Integer, FlinkRequest> current : mPendingRequests.entrySet()) {
            FlinkRequest req = current.getValue();
            if (req != null && req.getResponseListener() != null)
                req.getResponseListener().onAbort();
        }
        mPendingRequests.clear();
    }

    public void setIncomingAddressFilter(int filter)
    {
        // Any value other than FILTER_MASTER selects the slave side.
        mIsMasterAddress = filter == FILTER_MASTER;
    }

    public OnPacketReceivedListener getBroadcastPacketListener()
    {
        return mGenericListener;
    }

    public void setBroadcastPacketListener(OnPacketReceivedListener listener)
    {
        mGenericListener = listener;
    }

    public void setPacketTransmitter(FlinkPacketEncodingTransmitter packetTransmitter)
    {
        mPacketTransmitter = packetTransmitter;
    }

    @Override
    public void onPacketReceived(FlinkPacket flinkPacket)
    {
        processIncomingPacket(flinkPacket);
    }

    @Override
    public void onUnidentifiablePacketReceived(byte[] packet)
    {

    }

    @Override
    public void onAircraftChanged(boolean isConnected)
    {
        // Requests queued before the link came up were never sent; a new handshake's first one is
        // among them, so only a disconnect aborts.
        if (isConnected)
            mPendingRequests.clear();
        else
            abortRequests();
    }

    @Override
    public void onReset() {
        // A reset aborts everything pending, the same as a disconnect.
        abortRequests();
    }
}
