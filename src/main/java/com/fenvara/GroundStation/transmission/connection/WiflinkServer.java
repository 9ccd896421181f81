/*
 * Runs a Wi‑Fi server that streams video frames to one peer over UDP on VIDEOPORT and exchanges
 * telemetry with one client over TCP on TELEMETRYPORT. startServer binds both sockets on one
 * thread and starts a consumer that drains a queue of datagram packets into the UDP socket.
 * sendFrames then accepts a single TCP client, sends an action 0 handshake, reads the client's
 * reply and sends an action 2 JSON state packet. After that it registers a video frame listener
 * that fills the queue and a raw packet listener that relays flink data to the client as action 3
 * packets. Later connection‑state changes resend the action 2 state, and stopServer interrupts the
 * threads, closes the sockets and clears the shared fields. The manager, feeder, transmitter,
 * error listener and peer address all come from setters and must be set before sendFrames runs.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.WiflinkPacket;
import com.fenvara.GroundStation.transmission.WiflinkPacketCodec;
import com.fenvara.GroundStation.transmission.flink.FlinkDataTransmitter;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;
import com.fenvara.GroundStation.transmission.video.SDKDeviceVideoFeeder;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements ConnectionStateChangeListener so that each status delivered to it can be pushed to
 * the connected telemetry client as a fresh state packet.
 */
public class WiflinkServer implements ConnectionStateChangeListener {

    private static final String TAG = "WiflinkServer";

    /**
     * The ports are mutable statics and are read only when sockets are bound or packets addressed.
     * VIDEOPORT is used both as the local UDP bind port and as the destination port of every
     * frame.
     */
    public static int TELEMETRYPORT = 1212;
    public static int VIDEOPORT = 8888;

    private Thread mServerStarter;
    private Thread mVideoPacketConsumer;
    private Thread mSendFrames;
    private Thread mStateChangeThread;

    /**
     * These sockets are static, so they are shared by every instance and outlive a single server
     * object. The bind code only creates them when they are null, which means leftover sockets are
     * reused.
     */
    private static DatagramSocket mVideoServerSocket;
    private static ServerSocket mTelemetryServerSocket;
    private static Socket mTelemetryClientSocket;

    /**
     * The peer address string is resolved lazily into iSaddress on the send‑frames thread. While
     * iSaddress is null, incoming frames are dropped.
     */
    private String mWifiP2pAddress;
    /**
     * Shared scratch fields, written by the send‑frames thread and then by the raw packet
     * listener. After the handshake, mWiflinkPacket is the same object that the relay overwrites
     * with action 3 and flink data.
     */
    private byte[] mEncodedBytes;
    private InetAddress iSaddress = null;

    /**
     * Unbounded queue with one producer, the video frame listener, and one consumer,
     * mVideoPacketConsumer. The producer trims it so that roughly six frames wait at most.
     */
    private LinkedBlockingQueue<DatagramPacket> mPacketList = new LinkedBlockingQueue<>();

    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private WiflinkPacket mWiflinkPacket;

    private VideoFramesListener mVideoFramesListener;
    private SDKDeviceVideoFeeder mSDKDeviceVideoFeeder;
    private SDKConnectionStateManager mSDKConnectionStateManager;
    private FlinkDataTransmitter.OnRawPacketReceivedListener mOnRawPacketReceivedListener;
    private SDKCustomPacketTransmitter mSDKCustomPacketTransmitter;

    private WiflinkServerErrorListener mListener;

    /**
     * Becomes true only after the action 2 state packet has been written to the client. The
     * state‑change thread checks it before writing, and stopServer resets it.
     */
    private boolean mWifiConnectionInitialzed = false;
    /**
     * Loop condition of the video consumer thread, so clearing it lets that thread exit.
     */
    private boolean mServerStarted = false;

    public void setWifiP2pAddress(String wifiP2pAddress) {
        mWifiP2pAddress = wifiP2pAddress;
    }

    /**
     * The flag is set before either thread starts. Otherwise the consumer could test
     * mServerStarted while it is still false and return at once.
     */
    public void startServer() {
        createServerStarterThread();
        createVideoPacketConsumerThread();

        mServerStarted = true;

        mServerStarter.start();
        mVideoPacketConsumer.start();
    }

    /**
     * Clears the queue first so no stale frames are sent after the stop. Interrupting the consumer
     * breaks its blocking take(), and the loop then exits because mServerStarted is already false.
     * mSDKCustomPacketTransmitter must be set, because it is used unconditionally, and a null
     * removeListeners throws NullPointerException when it is unboxed.
     */
    public void stopServer(Boolean removeListeners) {
        mServerStarted = false;
        mPacketList.clear();

        if (mVideoPacketConsumer != null) {
            mVideoPacketConsumer.interrupt();
            mVideoPacketConsumer = null;
        }
        if (mServerStarter != null) {
            mServerStarter.interrupt();
            mServerStarter = null;
        }
        if (mSendFrames != null) {
            mSendFrames.interrupt();
            mSendFrames = null;
        }
        if (mStateChangeThread != null) {
            mStateChangeThread.interrupt();
            mStateChangeThread = null;
        }
        if (mVideoServerSocket != null) {
            mVideoServerSocket.close();
            mVideoServerSocket = null;
            Timber.tag(TAG).v("Successfuly created Video Server socket in stopServer");
        }
        try {
            // Closing the listening socket makes a send‑frames thread blocked in accept() fail and
            // return. A new listener is then bound on TELEMETRYPORT right away, so the next
            // startServer finds it non‑null and reuses it.
            if (mTelemetryServerSocket != null) {
                mTelemetryServerSocket.close();
                mTelemetryServerSocket = null;
                mTelemetryServerSocket = new ServerSocket(TELEMETRYPORT);

                Timber.tag(TAG).v("Telemetry server socket created in stopServer ");
            }
        } catch (IOException e) {
            Timber.tag(TAG).e("stopServer() " + e.getMessage());
        }

        // Closing the client socket ends the TCP session, so a blocked handshake read or a later
        // write fails with IOException.
        if (mTelemetryClientSocket != null) {
            try {
                mTelemetryClientSocket.close();
            } catch (IOException e) {
                Timber.tag(TAG).e("stopServer() " + e.getMessage());
            }
            mTelemetryClientSocket = null;

        }

        // Nulling the address and packet state forces the next sendFrames to resolve the peer
        // again, and makes any frames arriving meanwhile return early.
        mWifiP2pAddress = null;
        iSaddress = null;
        mWiflinkPacket = null;
        mOutputStream = null;
        mInputStream = null;
        mEncodedBytes = null;

        mWifiConnectionInitialzed = false;

        // The relay writes with the packet and socket cleared above, so it goes on every stop.
        mSDKCustomPacketTransmitter.removeOnRawPacketReceivedListener(mOnRawPacketReceivedListener);
        // The video frame listener object itself is kept in its field, so a later sendFrames
        // re‑registers the same instance.
        if (removeListeners) {
            mSDKDeviceVideoFeeder.removeVideoFrameListener(mVideoFramesListener);
        }
    }

    /**
     * Only logs the byte count and the hex form of the given bytes, produced by DisplayUtils.
     */
    public void sendPacket(byte[] bytes) {
        Timber.tag("WifilinkServer").v("These are bytes of server: " + bytes.length + "b : " + DisplayUtils.bytesToHex(bytes));
    }


    /**
     * Each socket is created only when its static field is null. A failed bind is just logged and
     * leaves that field null.
     */
    public void createServerStarterThread() {
        mServerStarter = new Thread() {
            public void run() {
                try {
                    if(mVideoServerSocket == null) {
                        mVideoServerSocket = new DatagramSocket(VIDEOPORT);
                        Timber.tag(TAG).v("Successfuly created Video Server socket ");
                    }
                    if(mTelemetryServerSocket == null) {
                        Timber.tag(TAG).v("Inside if so telemetry server socket is null ");
                        mTelemetryServerSocket = new ServerSocket(TELEMETRYPORT);

                        Timber.tag(TAG).v("Telemetry server socket created ");
                    }

                } catch (SocketException e) {
                    Timber.tag(TAG).e("socketexception " + e.getMessage());
                } catch (IOException e) {
                    Timber.tag(TAG).e("ioexception " + e.getMessage());
                }
            }
        };
    }

    /**
     * Each call builds and starts a new thread and overwrites the reference to any earlier one
     * without interrupting it.
     */
    public void sendFrames() {
        createSendFramesThread();
        mSendFrames.start();
    }

    /**
     * Runs the whole client setup in strict order: resolve the peer, accept the TCP client, send
     * action 0, read the reply, send action 2 state, then attach the frame and raw packet
     * listeners. Any failure returns early and leaves the later steps undone.
     */
    public void createSendFramesThread() {
        mSendFrames = new Thread() {
            public void run() {

                // Without handshake data the state JSON below cannot be built, so the thread ends
                // before accepting a client.
                if (mSDKConnectionStateManager.getHandshakeData() == null) {
                    return;
                }
                // If the address cannot be resolved, both server sockets are closed but their
                // fields are left set, and the thread ends.
                if (iSaddress == null) {
                    try {
                        Timber.tag(TAG).v("Wifi p2p address is: " + mWifiP2pAddress);

                        iSaddress = InetAddress.getByName(mWifiP2pAddress);
                    } catch (UnknownHostException e) {
                        mVideoServerSocket.close();
                        try {
                            mTelemetryServerSocket.close();
                        } catch (IOException e1) {
                            Timber.tag(TAG).e("createSendFramesThread() - ioexception1 " + e1.getMessage());
                        }
                        Timber.tag(TAG).e("createSendFramesThread() " + e.getMessage());
                        return;
                    }
                }


                // accept() blocks until a client connects and depends on startServer having bound
                // mTelemetryServerSocket. The one‑second read timeout makes the handshake read
                // below throw SocketTimeoutException, an IOException, if the client stays silent.
                try {
                    mTelemetryClientSocket = mTelemetryServerSocket.accept();
                    mTelemetryClientSocket.setSoTimeout(1000);
                    Timber.tag(TAG).v("Telemetry client socket was just created ");

                } catch (IOException e) {
                    Timber.tag(TAG).e("createSendFramesThread() - ioexception2 " + e.getMessage());
                    return;
                }


//                Send first handshake to confirm connection with client is working -Wifilink type
                mWiflinkPacket = new WiflinkPacket();
                Timber.tag(TAG).v("instantiated wiflink packet ");

                // The opening packet carries action 0 and version "1.1" and has no data.
                mWiflinkPacket.setAction(0);
                mWiflinkPacket.setVersion("1.1");

                mEncodedBytes = WiflinkPacketCodec.encodeBytes(mWiflinkPacket);
                Timber.tag(TAG).v("Bytes encoded ");

                try {
                    Timber.tag(TAG).v("Inside try ");
                    mOutputStream = mTelemetryClientSocket.getOutputStream();
                    Timber.tag(TAG).v("Get outputstream of telemetrySocket ");

                    mOutputStream.write(mEncodedBytes, 0, mEncodedBytes.length);
                    Timber.tag(TAG).v("Write bytes to encodedBytes ");

                } catch (IOException e) {
                    Timber.tag(TAG).e("createSendFramesThread() - first handshake " + e.getMessage());
                    return;
                }


//              Read the handshake from Client
                byte[] handshakeBytes = new byte[200];
                Timber.tag("WifilinkServer").v("Handshake bytes created ");

                try {
                    mInputStream = mTelemetryClientSocket.getInputStream();
                    Timber.tag(TAG).v("Got inputStream ");

                    // A single read of up to 200 bytes takes whatever has arrived so far. A return
                    // of -1 for a closed stream, or 0, ends the thread.
                    if (mInputStream.read(handshakeBytes, 0, 200) <= 0) {
                        Timber.tag(TAG).e("createSendFramesThread() - no handshake received");
                        return;
                    }
                    Timber.tag(TAG).v("Handshake bytes assigned values ");

                } catch (IOException e) {
                    Timber.tag(TAG).v("Inside exception ");
                    return;
                }
                WiflinkPacket handshakePacket = WiflinkPacketCodec.decodeBytes(WiflinkClient.getDataWithRealLength(handshakeBytes));
                Timber.tag(TAG).v("Handshake data decoded, action: " + handshakePacket.getAction() + " and version: " + handshakePacket.getVersion());

                // A client reporting version "1.0", in any letter case, raises error code 1 on
                // mListener, which must be set, but the handshake still continues.
                if (handshakePacket.getVersion().equalsIgnoreCase("1.0")) {
                    mListener.onConnectionError(1);
                }

//              Send connection state and handshake data to client
                mWiflinkPacket = new WiflinkPacket();

                // Builds the state JSON with the status name, flink_protocol_version as [major,
                // minor, revision], robot_model and rad_sensor. If a JSONException is thrown,
                // setAction and setData may be skipped, yet the packet is still encoded and sent
                // below.
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The handshake reports the manager's current state. The state‑change thread
                    // instead reports the status passed to it.
                    int connectionState = mSDKConnectionStateManager.getCurrentConnectionState();
                    jsonObject.put("status", getStringStatefromInt(connectionState));

                    JSONArray protocolVersionArray = new JSONArray();
                    protocolVersionArray.put(0, mSDKConnectionStateManager.getHandshakeData().protocolMajorVersion);
                    protocolVersionArray.put(1, mSDKConnectionStateManager.getHandshakeData().protocolMinorVersion);
                    protocolVersionArray.put(2, mSDKConnectionStateManager.getHandshakeData().protocolRevVersion);
                    Timber.tag(TAG).v("Protocol versions in handshake, major: " + protocolVersionArray.get(0) + " minor: " + protocolVersionArray.get(1) + "revision: " + protocolVersionArray.get(2));

                    jsonObject.put("flink_protocol_version", protocolVersionArray);
                    jsonObject.put("robot_model", mSDKConnectionStateManager.getHandshakeData().robotModel);
                    jsonObject.put("rad_sensor", mSDKConnectionStateManager.getHandshakeData().hasRadSensor);
                    Timber.tag(TAG).v("JSON object created ");

                    mWiflinkPacket.setAction(2);
                    Timber.tag(TAG).v("Wiflink action set ");

                    mWiflinkPacket.setData(jsonObject);
                    Timber.tag(TAG).v("Wiflink data set ");

                } catch (JSONException e) {
                    Timber.tag(TAG).e("createSendFramesThread() - send state " + e.getMessage());

                }

                mEncodedBytes = WiflinkPacketCodec.encodeBytes(mWiflinkPacket);
                Timber.tag(TAG).v("Bytes encoded ");

                try {
                    Timber.tag(TAG).v("Inside try ");
                    mOutputStream = mTelemetryClientSocket.getOutputStream();
                    Timber.tag(TAG).v("Get outputstream of telemetrySocket ");

                    mOutputStream.write(mEncodedBytes, 0, mEncodedBytes.length);
                    Timber.tag(TAG).v("Write bytes to encodedBytes ");

                } catch (IOException e) {
                    Timber.tag(TAG).e("createSendFramesThread() - send state " + e.getMessage());
                    return;
                }

                // Only from this point on may onConnectionStateChange write to the client.
                mWifiConnectionInitialzed = true;

                // The listener is created once and kept, so repeated sendFrames calls register the
                // same object again.
                if (mVideoFramesListener == null) {
                    mVideoFramesListener = new VideoFramesListener() {

                        @Override
                        public void onVideoFrameReceived(byte[] frameData, int videoLength) {
                            try {

                                // Copying iSaddress to a local means that a stopServer which nulls
                                // the field between the check and the packet construction cannot
                                // affect this call.
                                InetAddress address = iSaddress;
                                if (address == null) {
                                    return;
                                }

                                // keep the queue short by dropping the oldest frames
                                while (mPacketList.size() > 5) {
                                    // Example: with 7 frames queued the loop polls twice, down to
                                    // 5, and the put below makes 6. Since the queue is unbounded,
                                    // put does not wait for space.
                                    mPacketList.poll();
                                }

                                // The packet covers bytes 0 to videoLength of frameData and is
                                // addressed to the peer at VIDEOPORT.
                                mPacketList.put(new DatagramPacket(frameData,
                                        0,
                                        videoLength,
                                        address,
                                        VIDEOPORT
                                ));

                            } catch (InterruptedException e) {
                                Timber.tag(TAG).e("createSendFramesThread() - onVideoFrameReceived() " + e.getMessage());

                                // Interrupts the send‑frames thread, which has usually finished by
                                // the time frames arrive.
                                if (mSendFrames != null) {
                                    mSendFrames.interrupt();
                                }
                            }
                        }

                        @Override
                        public void onVideoStreamStarted() {

                        }

                        @Override
                        public void onVideoStreamStopped() {

                        }

                        @Override
                        public void onVideoStreamReset() {

                        }
                    };
                }
                // Frames are only registered for after the handshake succeeds, so nothing is
                // queued for a client that never connected.
                mSDKDeviceVideoFeeder.addVideoFrameListener(mVideoFramesListener);

                // Each raw flink packet is wrapped in the shared mWiflinkPacket as action 3 and
                // written over TCP. On a write failure the listener removes itself from the
                // transmitter, so no further writes are attempted.
                if (mOnRawPacketReceivedListener == null) {
                    mOnRawPacketReceivedListener = new FlinkDataTransmitter.OnRawPacketReceivedListener() {

                        @Override
                        public void onRawPacketReceived(byte[] packet) {
                            mWiflinkPacket.setAction(3);
                            mWiflinkPacket.setFlinkData(packet);


                            mEncodedBytes = WiflinkPacketCodec.encodeBytes(mWiflinkPacket);


                            try {
                                mOutputStream = mTelemetryClientSocket.getOutputStream();
                                mOutputStream.write(mEncodedBytes, 0, mEncodedBytes.length);


                            } catch (IOException e) {
                                Timber.tag(TAG).e("createSendFramesThread() - onRawPacketReceived() " + e.getMessage());
                                mSDKCustomPacketTransmitter.removeOnRawPacketReceivedListener(this);
                            }

                        }

                        @Override
                        public void onAircraftChanged(boolean isConnected) {

                        }

                        @Override
                        public void onReset() {

                        }

                    };
                }

                // The relay is registered last, once mTelemetryClientSocket and mWiflinkPacket are
                // both in place.
                mSDKCustomPacketTransmitter.addOnRawPacketReceivedListener(mOnRawPacketReceivedListener);
            }
        };


    }


    /**
     * take() blocks until a frame is queued. Frames are sent only while the UDP socket exists, and
     * a send IOException is logged and the loop moves to the next frame.
     */
    private void createVideoPacketConsumerThread() {
        mVideoPacketConsumer = new Thread() {
            @Override
            public void run() {

                while (mServerStarted) {
                    DatagramPacket takenPacket;

                    try {
                        takenPacket = mPacketList.take();
                        try {
                            if (mVideoServerSocket != null) {
                                mVideoServerSocket.send(takenPacket);
                            }

                        } catch (IOException e) {
                            Timber.tag(TAG).e("createVideoPacketConsumerThread() " + e.getMessage());
                        }

                    } catch (InterruptedException e) {
                        Timber.tag(TAG).e("createVideoPacketConsumerThread() " + e.getMessage());

                        // The thread sets its interrupt flag again here, and the while check then
                        // ends the loop once stopServer has cleared mServerStarted.
                        if (mVideoPacketConsumer != null) {
                            mVideoPacketConsumer.interrupt();
                        }
                    }

                }
            }
        };
    }


    /**
     * Each change interrupts the previous state thread, drops it, and starts a new one carrying
     * the new status.
     */
    @Override
    public void onConnectionStateChange(int status) {
        if (mStateChangeThread != null) {
            mStateChangeThread.interrupt();
            mStateChangeThread = null;

        }
        createOnConnectionStateChangeThread(status);
        mStateChangeThread.start();

    }

    @Override
    public void onConnectionReset() {

    }

    /**
     * Sends the same JSON as the handshake state packet, but uses the given status and a local
     * packet rather than the shared mWiflinkPacket. It does nothing until
     * mWifiConnectionInitialzed is true, and it ignores write failures.
     */
    public void createOnConnectionStateChangeThread(int status) {
        mStateChangeThread = new Thread() {

            @Override
            public void run() {

                if (mWifiConnectionInitialzed) {
                    WiflinkPacket mWiflinkPacket = new WiflinkPacket();

                    mWiflinkPacket.setAction(2);
                    Timber.tag(TAG).v("onConnectionStateChange - Wiflink action set ");


                    try {
                        JSONObject jsonObjectState = new JSONObject();


                        jsonObjectState.put("status", getStringStatefromInt(status));

                        JSONArray protocolVersionArray = new JSONArray();
                        protocolVersionArray.put(0, mSDKConnectionStateManager.getHandshakeData().protocolMajorVersion);
                        protocolVersionArray.put(1, mSDKConnectionStateManager.getHandshakeData().protocolMinorVersion);
                        protocolVersionArray.put(2, mSDKConnectionStateManager.getHandshakeData().protocolRevVersion);
                        Timber.tag(TAG).v("Protocol versions in handshake, major: " + protocolVersionArray.get(0) + " minor: " + protocolVersionArray.get(1) + "revision: " + protocolVersionArray.get(2));

                        jsonObjectState.put("flink_protocol_version", protocolVersionArray);
                        Timber.tag(TAG).v("onConnectionStateChange - JSON object created with status: " + status);
                        jsonObjectState.put("robot_model", mSDKConnectionStateManager.getHandshakeData().robotModel);
                        jsonObjectState.put("rad_sensor", mSDKConnectionStateManager.getHandshakeData().hasRadSensor);

                        mWiflinkPacket.setData(jsonObjectState);
                        Timber.tag(TAG).v("onConnectionStateChange - Wiflink data set ");

                    } catch (JSONException e) {
                        Timber.tag(TAG).e("createOnConnectionStateChangeThread() " + e.getMessage());

                    }

                    byte[] encodedBytes = WiflinkPacketCodec.encodeBytes(mWiflinkPacket);
                    Timber.tag(TAG).v("onConnectionStateChange - Bytes encoded ");

                    try {
                        Timber.tag(TAG).v("onConnectionStateChange - Inside try ");
                        // This overwrites the shared mOutputStream, which the raw packet relay
                        // also assigns.
                        mOutputStream = mTelemetryClientSocket.getOutputStream();
                        Timber.tag(TAG).v("onConnectionStateChange - Get outputstream of telemetrySocket ");

                        mOutputStream.write(encodedBytes, 0, encodedBytes.length);
                        Timber.tag(TAG).v("onConnectionStateChange - Write bytes to encodedBytes ");

                    } catch (IOException e) {

                    }

                }
            }
        };
    }


    public void setSDKConnectionStateManagerInstance(SDKConnectionStateManager instance) {
        mSDKConnectionStateManager = instance;
    }

    public void setSDKDeviceVideoFeeder(SDKDeviceVideoFeeder mSDKDeviceVideoFeeder) {
        this.mSDKDeviceVideoFeeder = mSDKDeviceVideoFeeder;
    }

    public void setSDKCustomPacketTransmitter(SDKCustomPacketTransmitter mSDKCustomPacketTransmitter) {
        this.mSDKCustomPacketTransmitter = mSDKCustomPacketTransmitter;
    }

    /**
     * True between startServer and stopServer.
     */
    public boolean isServerStarted() {
        return mServerStarted;
    }

    /**
     * Error code 1, sent when the client reports version "1.0", is the only code raised in this
     * class.
     */
    public interface WiflinkServerErrorListener {
        void onConnectionError(int errorCode);
    }

    public void setWiflinkServerErrorListener(WiflinkServerErrorListener listener) {
        mListener = listener;
    }

    /**
     * Maps the BaseConnectionStateManager constants to the status names sent to the client. Any
     * other value yields an empty string, so the JSON status field is empty.
     */
    public String getStringStatefromInt(int stateInt) {
        String state = "";
        switch (stateInt) {
            case BaseConnectionStateManager.STATE_OFFLINE:
                state = "STATE_OFFLINE";
                break;
            case BaseConnectionStateManager.STATE_ALL_DISCONNECTED:
                state = "STATE_ALL_DISCONNECTED";
                break;
            case BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY:
                state = "STATE_CONTROLLER_PRESENT_ONLY";
                break;
            case BaseConnectionStateManager.STATE_ROBOT_PRESENT:
                state = "STATE_ROBOT_PRESENT";
                break;
            case BaseConnectionStateManager.STATE_ROBOT_READY:
                state = "STATE_ROBOT_READY";
                break;
            default:
                state = "";
        }
        return state;
    }

}
