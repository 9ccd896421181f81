/*
 * Connects the ground station to a peer over Wi-Fi P2P. startClient launches a starter thread that
 * binds a UDP socket on VIDEOPORT, retries a TCP connect to the stored peer address on
 * TELEMETRYPORT and reads two handshake messages. Only then does it start one thread that passes
 * UDP video datagrams to the WifiVideoFeeder and one that passes TCP telemetry chunks to the raw
 * packet listeners. Both sockets are static, so all instances share them, and sendPacket writes on
 * the same TCP socket. setWifiP2pAddress and setWifiVideoFeeder are needed before startClient, and
 * stopClient resets the fields so the client can start again.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketCodec;
import com.fenvara.GroundStation.transmission.video.WifiVideoFeeder;
import com.fenvara.GroundStation.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WiflinkClient extends Thread implements ConnectionStateChangeListener {

    private static final String TAG = WiflinkClient.class.getSimpleName();

    public static final int VIDEOPORT = 8888, TELEMETRYPORT = 1212;

    private static final int UDP_MAX_PACKET_SIZE = 25000;

    /**
     * Static, so it outlives any instance; the starter binds it only while it is null, and
     * stopClient closes and clears it.
     */
    private static DatagramSocket mVideoClientSocket;

    /**
     * Also static; it starts as an unconnected socket, is replaced on each connect attempt and
     * again by stopClient, and sendPacket and the telemetry thread act on whichever socket is
     * current when they read the field.
     */
    private static Socket mTelemetrySocket = new Socket();

    private Thread mVideoThread, mTelemetryThread;

    private Thread mClientStarter;

    private WifiVideoFeeder mWifiVideoFeeder;

    private int mLen;

    private String mWifiP2pAddress;

    private byte[] mData, mHandshakeData;

    /**
     * Backing array of mVideoReceivedPacket; each datagram overwrites it, so frame bytes handed to
     * the feeder are only valid until the next receive.
     */
    private byte[] mBuff = new byte[UDP_MAX_PACKET_SIZE];

    /**
     * Reusable 200-byte read buffers: telemetry reads are copied out per chunk, handshake reads
     * are trimmed by getDataWithRealLength, and stopClient reallocates both zeroed.
     */
    private byte[] mHelperTelemetryData = new byte[200];

    private byte[] mHelperHandshakeData = new byte[200];

    private InputStream mInputStream;

    /**
     * Set by startClient and cleared by stopClient; it decides whether stopClient fires the
     * stopped event and is what isClientConnected reports.
     */
    private Boolean mClientStarted = false;

    private DatagramPacket mVideoReceivedPacket = null;

    private boolean mTelemetryStreamEnd = false;

    /**
     * Copy-on-write lists: the reader threads iterate over a snapshot, so a listener added or
     * removed meanwhile does not throw and does not change the dispatch in progress.
     */
    private List<OnRawWiflinkPacketReceivedListener> mRawWiflinkPacketReceivedListeners
        = new CopyOnWriteArrayList<>();

    private List<OnWifiConnectedListener> mWifiConnectedListeners
        = new CopyOnWriteArrayList<>();

    public void setWifiP2pAddress(String wifiP2pAddress) {
        this.mWifiP2pAddress = wifiP2pAddress;
    }

    /**
     * Before a connect has succeeded, or after stopClient, the current socket is unconnected,
     * getting its stream throws, and the caught IOException means the bytes are dropped with no
     * error reaching the caller.
     */
    public void sendPacket(byte[] encodedBytes)
    {
        OutputStream Output;

        Timber.tag(TAG).v("Encoded bytes are: " + encodedBytes);
        Timber.tag(TAG).v("Peer-to-peer address is: " + mWifiP2pAddress);

        try {
            Timber.tag(TAG).v("Inside try ");
            Output =
                    mTelemetrySocket.getOutputStream();

            Timber.tag(TAG).v("Get outputstream of telemetrySocket ");
            Output.write(
                    encodedBytes,
                    0,
                    encodedBytes.length);

            Timber.tag(TAG).v("Write bytes to encodedBytes ");
        } catch (IOException e) {
        }
    }

    public interface OnRawWiflinkPacketReceivedListener {
        void onRawWiflinkPacketReceived(byte[] data);
    }

    public void addOnRawWiflinkPacketReceivedListener(
        OnRawWiflinkPacketReceivedListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per packet.
        if(!this.mRawWiflinkPacketReceivedListeners.contains(listener))
            this.mRawWiflinkPacketReceivedListeners.add(listener);
    }

    public void removeOnRawWiflinkPacketReceivedListener(
        OnRawWiflinkPacketReceivedListener listener) {
        this.mRawWiflinkPacketReceivedListeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread: the starter, the telemetry reader, or whoever calls
     * sendFinalPacket.
     */
    private void triggerRawWiflinkPacketReceivedListeners(byte[] data) {
        for(OnRawWiflinkPacketReceivedListener listener : this.mRawWiflinkPacketReceivedListeners) {
            listener.onRawWiflinkPacketReceived(data);
        }
    }

    public interface OnWifiConnectedListener {
        void onWifiConnected();
    }

    public void addOnWifiConnectedListener(OnWifiConnectedListener listener) {
        if(!this.mWifiConnectedListeners.contains(listener))
            this.mWifiConnectedListeners.add(listener);
    }

    /**
     * Removes the listener from the connected list; removing one that is absent does nothing.
     */
    public void OnWifiConnectedListener(OnWifiConnectedListener listener) {
        this.mWifiConnectedListeners.remove(listener);
    }


    private void triggerWifiConnectedListener() {
        for(OnWifiConnectedListener listener : this.mWifiConnectedListeners) {

                listener.onWifiConnected();

        }
    }


    /**
     * Each call creates and starts a new starter thread; calling it again without stopClient
     * leaves the earlier starter running against the same static sockets.
     */
    public void startClient() {
            mClientStarted = true;
            createClientStarter();
            mClientStarter.start();
    }

    public void stopClient() {
        Timber.tag(TAG).v("Inside stopClient ");

        // Interrupting does not unblock a socket read; the socket closes below are what make the
        // blocked reads throw and end the reader threads.
        if(!(null == mTelemetryThread)){
            mTelemetryThread.interrupt();
            mTelemetryThread = null;
        }

        if(!(null == mVideoThread)){

            mVideoThread.interrupt();
            mVideoThread = null;
        }

        if(!(null == mClientStarter)){
            mClientStarter.interrupt();
            mClientStarter = null;
        }

        if(!(mTelemetrySocket == null)) {
            try {
                mTelemetrySocket.close();
                Timber.tag(TAG).v("Closed telemetry socket in stopClient ");
            } catch (IOException e) {
                Timber.tag(TAG).v("Socket closing problem ");
            }
        }

        // Leaving a fresh unconnected socket means sendPacket and a reader still looping get an
        // IOException they catch, not a NullPointerException on a null field.
        mTelemetrySocket = null;
        mTelemetrySocket = new Socket();
        if(!(mVideoClientSocket == null)) {
            mVideoClientSocket.close();
        }
        mVideoClientSocket = null;
        mVideoReceivedPacket = null;
        mInputStream = null;
        mWifiP2pAddress = null;
        mBuff = new byte[UDP_MAX_PACKET_SIZE];
        mHelperTelemetryData = new byte[200];
        mHelperHandshakeData = new byte[200];
        // The stopped event is only fired for a client that was started, so mWifiVideoFeeder must
        // be set by then.
        if (mClientStarted) {
            mWifiVideoFeeder.fireListenersStopped();
        }
        mClientStarted = false;
        mTelemetryStreamEnd = false;
    }

    /**
     * Reads up to 200 bytes at a time, as the handshake does, since a state message is over 100
     * bytes. The loop ends at the end of the stream, when the peer closes the connection, or when
     * an exception is thrown, for example when stopClient closes the socket.
     */
    public void createTelemetryThread() {
        mTelemetryThread = new Thread() {
            @Override
            public void run() {
                try{
                    while (true) {

                        mInputStream =   mTelemetrySocket.getInputStream();

                        // A TCP read returns whatever has arrived, 1 to 200 bytes here, so one
                        // chunk may hold part of a message or several; the copy keeps listeners
                        // from seeing the buffer change on the next read.
                        int len = mInputStream.read(mHelperTelemetryData, 0, 200);
                        if (len >= 0) {
                            triggerRawWiflinkPacketReceivedListeners(Arrays.copyOf(mHelperTelemetryData, len));
                            mTelemetryStreamEnd = false;
                        } else {
                            // Set when the peer has closed the stream, which ends the loop, and
                            // cleared again by stopClient or when data arrives.
                            mTelemetryStreamEnd = true;
                            break;
                        }
                    }
                }catch(Exception ioe){

                    Timber.tag(TAG).v("createTelemetryThread() - Sorry, did not get the packet "
                        + ioe.getMessage());
                }
            }
        };
    }

    public void createVideoThread() {
        mVideoThread = new Thread() {
            @Override
            public void run() {
                try{
                    while (true) {
                        try {
                            // Loop per datagram; a SocketTimeoutException only restarts it, while
                            // any other exception, such as the one from stopClient closing the
                            // socket, reaches the outer catch and ends the thread.
                            while (true) {
                                mVideoClientSocket.receive(mVideoReceivedPacket);

                                // The length, not the array size, marks the valid bytes, because
                                // getData returns the whole mBuff: a 1200-byte datagram gives mLen
                                // 1200 in a 25000-byte array.
                                mLen = mVideoReceivedPacket.getLength();
                                mData = new byte[mLen];

                                mData = mVideoReceivedPacket.getData();

                                mWifiVideoFeeder.fireListenersFrameReceived(mData, mLen);
                            }
                        } catch (SocketTimeoutException e) {
                            Timber.tag(TAG).v("createVideoThread() - Video stopped " + e.getMessage());
                        }
                    }
                } catch (Exception e){
                    Timber.tag(TAG).v("createVideoThread() - Sorry, did not get the packet "
                        + e.getMessage());

                }

            }
        };
    }

    /**
     * Order: bind UDP, then wrap mBuff, then retry the TCP connect until it succeeds, then read
     * the two handshake messages, and only then start the reader threads; a stop in between ends
     * the starter. Starting the telemetry thread earlier would let it consume the handshake bytes.
     */
    public void createClientStarter() {
        mClientStarter = new Thread() {
            @Override
            public void run() {

                // Create client of video and telemetry
                boolean tcpSocketOpened = false;

                try {
                    // If binding fails the field stays null, and the video thread's first receive
                    // throws and ends that thread.
                    if (null == mVideoClientSocket){
                        mVideoClientSocket = new DatagramSocket(VIDEOPORT);
                        Timber.tag(TAG).v("Video client socket was just created ");
                    }

                } catch (SocketException e) {
                    Timber.tag(TAG).v("createClientStarter() - Error creating client socket "
                        + e.getMessage());
                }

                Timber.tag(TAG).v("Video packet will be created ");

                // Wraps all of mBuff, so a datagram longer than 25000 bytes is cut to that size.
                mVideoReceivedPacket = new DatagramPacket(mBuff, 0, mBuff.length);

                Timber.tag(TAG).v("Video packet was created ");

                // Retries until a connect succeeds, waiting up to 500 ms per attempt, or until
                // stopClient interrupts this thread, which ends the starter. The address that
                // stopClient clears makes an attempt under way fail with IllegalArgumentException.
                while(!tcpSocketOpened && !isInterrupted()) {
                    try {
                        Timber.tag(TAG).v("P2p address: " + mWifiP2pAddress);
                        Timber.tag(TAG).v("Telemetry port: " + TELEMETRYPORT);

                        mTelemetrySocket = new Socket();
                        mTelemetrySocket.connect(new InetSocketAddress(mWifiP2pAddress,
                            TELEMETRYPORT), 500);

                        Timber.tag(TAG).v("Successfuly created Telemetry Client socket ");

                        tcpSocketOpened = true;

                    } catch (IOException | IllegalArgumentException e) {
                        Timber.tag(TAG).v("createClientStarter() - Telemetry socket not created "
                            + e.getMessage());
                    }
                    // The failed attempt's socket is closed before the next pass creates a new
                    // one.
                    if(!mTelemetrySocket.isConnected()) {
                        try {
                            mTelemetrySocket.close();

                        } catch (IOException e) {
                            Timber.tag(TAG).v("createClientStarter() - Socket closing problem "
                                + e.getMessage());
                        }
                    }
                }
                // Reached only when the thread was interrupted before any connect succeeded.
                if (!tcpSocketOpened) {
                    return;
                }

                try {

                    // Zero means no read timeout, so the handshake reads block until the peer
                    // sends or the socket is closed.
                    mTelemetrySocket.setSoTimeout(0);
                    mInputStream =   mTelemetrySocket.getInputStream();

                    // The buffer is all zeros here, fresh from construction or stopClient, so
                    // trimming trailing zeros leaves just the bytes received.
                    mInputStream.read(mHelperHandshakeData, 0, 200);

                    mHandshakeData = getDataWithRealLength(mHelperHandshakeData);
                    Timber.tag(TAG).v("Receiving custom packet 1");
                    Timber.tag(TAG).v("Receiving custom packet " + mHandshakeData.length + "b : "
                        + DisplayUtils.bytesToHex(mHandshakeData));
                    triggerRawWiflinkPacketReceivedListeners(mHandshakeData);
                } catch (IOException e) {
                    Timber.tag(TAG).v("createClientStarter() - Read initial handshake "
                        + e.getMessage());
                }

                try {
                    // Connected listeners fire after the first message has gone to the raw
                    // listeners and before the second is read, so any flag they set is in place
                    // when the state message is dispatched.
                    triggerWifiConnectedListener();

                    mInputStream = mTelemetrySocket.getInputStream();
                    // Cleared first, so a shorter state message keeps none of the first one's bytes.
                    Arrays.fill(mHelperHandshakeData, (byte) 0);
                    mInputStream.read(mHelperHandshakeData, 0, 200);

                    mHandshakeData = getDataWithRealLength(mHelperHandshakeData);
                    Timber.tag(TAG).v("Receiving custom packet 2");
                    Timber.tag(TAG).v("Receiving state packet " + mHandshakeData.length + "b : "
                        + DisplayUtils.bytesToHex(mHandshakeData));
                    triggerRawWiflinkPacketReceivedListeners(mHandshakeData);
                } catch (IOException e) {
                    Timber.tag(TAG).v("createClientStarter() - Read initial state "
                        + e.getMessage());
                }

                // A stop during the handshake ends the starter here, so no start follows it.
                if (isInterrupted()) {
                    return;
                }
                // Needs mWifiVideoFeeder to be set; the video thread then feeds frames to the same
                // feeder.
                mWifiVideoFeeder.fireListenersStarted();

                createVideoThread();
                mVideoThread.start();
                // The telemetry thread starts only after both handshake reads, so it never
                // competes with them for the stream.
                createTelemetryThread();
                mTelemetryThread.start();
            }
        };
    }

    public void setWifiVideoFeeder(WifiVideoFeeder wifiVideoFeeder) {
        this.mWifiVideoFeeder = wifiVideoFeeder;
    }

    // Strips trailing zero bytes; an all-zero buffer is returned at full length
    public static byte[] getDataWithRealLength(byte[] originalData) {
        int length = originalData.length;
        byte[] responseData;
        boolean endFound = false;

        // Scans from the end, and only the first non-zero byte found sets the length: {5, 0, 7, 0,
        // 0} gives length 3 and keeps the inner zero.
        for (int i = originalData.length -1; i >= 0 ; i--) {
            if (originalData[i] != 0 && !endFound) {
                length = i + 1;
                endFound = true;
            }
        }

        responseData = new byte[length];

        for ( int i = 0; i < length; i++) {
            responseData[i] = originalData[i];
        }

        return responseData;
    }

// ----------- ConnectionStateChangeListener METHODS ---------------

    @Override
    public void onConnectionStateChange(int connectionState) {
        // Only logs; the state is not stored or acted on.
        Timber.tag(TAG).v("Inside OnConnectionStateChange ");
        Timber.tag(TAG).v("Connection state:  " + connectionState);
    }

    @Override
    public void onConnectionReset() {
        Timber.tag(TAG).v("Called on destruction");
    }

    /**
     * True from startClient until stopClient, whether or not the TCP connect has succeeded yet.
     */
    public Boolean isClientConnected() {
        return mClientStarted;
    }

    /**
     * Nothing goes out on the socket: the encoded packet, carrying the status name for code 0, is
     * handed to the local raw listeners as if it had been received.
     */
    public void sendFinalPacket() {
        // Disconnected packet
        WiflinkPacket final_packet = new WiflinkPacket();
        final_packet.setAction(WiflinkPacket.ACTION_DATA);
        try {
            JSONObject json = new JSONObject();
            json.put("status", getStringStatefromInt(0));
            final_packet.setData(json);
        } catch (JSONException e) {
            Timber.tag(TAG).e("sendFinalPacket() " + e.getMessage());
        }
        triggerRawWiflinkPacketReceivedListeners(WiflinkPacketCodec.encodeBytes(final_packet));
    }

    // Maps a connection state code (0..4) to its status name
    public String getStringStatefromInt(int state) {
        // A code matching none of the constants returns this initial value unchanged.
        String stateString = "";

        switch(state) {
            case BaseConnectionStateManager.STATE_OFFLINE:
                stateString = "STATE_OFFLINE";
                break;
            case BaseConnectionStateManager.STATE_ALL_DISCONNECTED:
                stateString = "STATE_ALL_DISCONNECTED";
                break;
            case BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY:
                stateString = "STATE_CONTROLLER_PRESENT_ONLY";
                break;
            case BaseConnectionStateManager.STATE_ROBOT_PRESENT:
                stateString = "STATE_ROBOT_PRESENT";
                break;
            case BaseConnectionStateManager.STATE_ROBOT_READY:
                stateString = "STATE_ROBOT_READY";
                break;
        }

        return stateString;
    }
}
