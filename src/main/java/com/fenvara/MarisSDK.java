/*
 * Serves as one shared entry point for requests to the ground and air boards, which go through two
 * sides of a single client object. Building the instance starts board discovery. Its listener
 * builds the client when a board whose type contains "mh_ground" appears, starts the RC loop, and
 * drops the client once the board list is empty, reporting each change through the connection
 * callback. Most public requests read the shared client field when called, then either forward to
 * its ground or air side or report "Not connected" through the caller's callback. Several
 * telemetry requests instead start a repeating java.util.Timer that reads the client again on each
 * tick until the matching stop method runs.
 */
package com.fenvara;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarisSDK {

    private final static Logger sLogger = LoggerFactory.getLogger(MarisSDK.class.getName());
    /**
     * Null until a ground-type board is added and both ports bind, and set back to null when a
     * removal leaves the board list empty. Every request reads it at call time, so a replaced
     * client is used from the next call on.
     */
    private NeptuneClient mNeptuneClient;
    /**
     * Created by startDiscovery. Its board list decides which connection message is sent, and it
     * is handed to the flya and upload calls.
     */
    private NetworkBoardDiscovery mNetworkBoardDiscovery;
    /**
     * Created lazily by getInstance; because the constructor starts discovery, the first
     * getInstance call also sends the first discovery packet.
     */
    private static MarisSDK sInstance;
    /**
     * Each polling request pairs a running flag with a Timer. The flag stops a second call from
     * creating another timer, and only the matching stop method clears both.
     */
    private boolean mIsTimerTemperatureGroundRunning;
    private Timer mTimerTemperatureGround;
    private boolean mIsTimerTemperatureAirRunning;
    private Timer mTimerTemperatureAir;
    /**
     * Receiver for RC loop results. rcLoop forwards to whatever is stored here when each result
     * arrives, so it can be registered before or after a board is found.
     */
    private MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> mRegisterRCCallback;
    /**
     * Set by notifyIfGroundAndAirAreConnectedOrDisconnected; while it is null, checkConnection
     * reports nothing.
     */
    private MarisTwoParamsCallback<String, String> mNotifyConnectionDisconnectionCallback;
    private boolean mIsTimerRFInfoGroundRunning;
    private Timer mTimerRFInfoGround;
    private boolean mIsTimerRFInfoAirRunning;
    private Timer mTimerRFInfoAir;
    private Timer mTimerRemoteStatus;
    private boolean mIsTimerRemoteStatusRunning;
    private Timer mTimerStreamingInfo;
    private boolean mIsTimerStreamingInfoRunning;

    private List<InetAddress> mAddresses = new ArrayList<>();

    /**
     * Lookup table for calcCrc8 with 256 entries, one for each index from 0 to 255, so any byte
     * masked with 0xff is a valid index.
     */
    private int[] mCrc8Table = new int[]{
            0x00, 0xF7, 0xB9, 0x4E, 0x25, 0xD2, 0x9C, 0x6B,
            0x4A, 0xBD, 0xF3, 0x04, 0x6F, 0x98, 0xD6, 0x21,
            0x94, 0x63, 0x2D, 0xDA, 0xB1, 0x46, 0x08, 0xFF,
            0xDE, 0x29, 0x67, 0x90, 0xFB, 0x0C, 0x42, 0xB5,
            0x7F, 0x88, 0xC6, 0x31, 0x5A, 0xAD, 0xE3, 0x14,
            0x35, 0xC2, 0x8C, 0x7B, 0x10, 0xE7, 0xA9, 0x5E,
            0xEB, 0x1C, 0x52, 0xA5, 0xCE, 0x39, 0x77, 0x80,
            0xA1, 0x56, 0x18, 0xEF, 0x84, 0x73, 0x3D, 0xCA,
            0xFE, 0x09, 0x47, 0xB0, 0xDB, 0x2C, 0x62, 0x95,
            0xB4, 0x43, 0x0D, 0xFA, 0x91, 0x66, 0x28, 0xDF,
            0x6A, 0x9D, 0xD3, 0x24, 0x4F, 0xB8, 0xF6, 0x01,
            0x20, 0xD7, 0x99, 0x6E, 0x05, 0xF2, 0xBC, 0x4B,
            0x81, 0x76, 0x38, 0xCF, 0xA4, 0x53, 0x1D, 0xEA,
            0xCB, 0x3C, 0x72, 0x85, 0xEE, 0x19, 0x57, 0xA0,
            0x15, 0xE2, 0xAC, 0x5B, 0x30, 0xC7, 0x89, 0x7E,
            0x5F, 0xA8, 0xE6, 0x11, 0x7A, 0x8D, 0xC3, 0x34,
            0xAB, 0x5C, 0x12, 0xE5, 0x8E, 0x79, 0x37, 0xC0,
            0xE1, 0x16, 0x58, 0xAF, 0xC4, 0x33, 0x7D, 0x8A,
            0x3F, 0xC8, 0x86, 0x71, 0x1A, 0xED, 0xA3, 0x54,
            0x75, 0x82, 0xCC, 0x3B, 0x50, 0xA7, 0xE9, 0x1E,
            0xD4, 0x23, 0x6D, 0x9A, 0xF1, 0x06, 0x48, 0xBF,
            0x9E, 0x69, 0x27, 0xD0, 0xBB, 0x4C, 0x02, 0xF5,
            0x40, 0xB7, 0xF9, 0x0E, 0x65, 0x92, 0xDC, 0x2B,
            0x0A, 0xFD, 0xB3, 0x44, 0x2F, 0xD8, 0x96, 0x61,
            0x55, 0xA2, 0xEC, 0x1B, 0x70, 0x87, 0xC9, 0x3E,
            0x1F, 0xE8, 0xA6, 0x51, 0x3A, 0xCD, 0x83, 0x74,
            0xC1, 0x36, 0x78, 0x8F, 0xE4, 0x13, 0x5D, 0xAA,
            0x8B, 0x7C, 0x32, 0xC5, 0xAE, 0x59, 0x17, 0xE0,
            0x2A, 0xDD, 0x93, 0x64, 0x0F, 0xF8, 0xB6, 0x41,
            0x60, 0x97, 0xD9, 0x2E, 0x45, 0xB2, 0xFC, 0x0B,
            0xBE, 0x49, 0x07, 0xF0, 0x9B, 0x6C, 0x22, 0xD5,
            0xF4, 0x03, 0x4D, 0xBA, 0xD1, 0x26, 0x68, 0x9F
    };

    /**
     * Private, so instances come only from getInstance. Discovery starts here, before any caller
     * can register a connection callback, and checkConnection stays silent until one is
     * registered.
     */
    private MarisSDK() {
        startDiscovery();
    }


    public NetworkBoardDiscovery getNetworkBoardDiscovery() {
        return mNetworkBoardDiscovery;
    }

    /**
     * Creates the instance, and with it the discovery, on the first call only; every later call
     * returns that same object.
     */
    public static MarisSDK getInstance() {
        if (sInstance == null) {
            sInstance = new MarisSDK();
        }
        return sInstance;
    }

    /**
     * Builds a discovery object with an add and remove listener, then sends one discovery packet
     * and calls checkIfToRemoveBoard. Calling this again replaces mNetworkBoardDiscovery, and
     * later board lists come from the new object.
     */
    public void startDiscovery() {
        mNetworkBoardDiscovery = new NetworkBoardDiscovery.Builder().addOrRemoveBoardsListener(new AddOrRemoveBoardsInterface() {
            @Override
            public void boardsAdded(@Nullable InetAddress ip_adr, @Nullable String new_static_type) {
                // A null address is ignored: no client is built and no connection notification is
                // sent.
                if (ip_adr != null) {
                    System.out.println("Board " + ip_adr.getHostAddress() + " added.");
                    sLogger.info("Board " + ip_adr.getHostAddress() + " added.");
                    sLogger.info("Board type " + new_static_type);
                    // Only a board whose type contains "mh_ground" creates the client; other
                    // boards only trigger a connection notification. Each such addition replaces
                    // mNeptuneClient with a new client on ports 3100 and 3110 of that address,
                    // when both ports can be bound.
                    if (new_static_type != null && new_static_type.contains("mh_ground")) {
                        try {
                            mNeptuneClient = new NeptuneClient(new MarisAPI(ip_adr, 3100, new MarisMessageWrapper()), new MarisAPI(ip_adr, 3110, new MarisMessageWrapper()));
                            sLogger.info("Neptune client initialized");
                        } catch (SocketException e) {
                            // A command port in use keeps the client as it was; without one,
                            // requests report "Not connected".
                            sLogger.warn("Neptune client not initialized: " + e.getMessage());
                        }
                        // rcLoop runs even if the client could not be built. If mNeptuneClient is
                        // still null it reports "RC Loop, Not connected" to the registered RC
                        // callback; if an older client remains, the loop starts on that one.
                        rcLoop();
                    }
                    // Runs for every non-null address, ground type or not, so the connection
                    // callback hears about each addition.
                    checkConnection();
                }
            }

            @Override
            public void boardsRemoved() {
                // The client is dropped only when the list exists and is empty. While boards are
                // still listed, the current client and RC loop keep running, and a null list skips
                // the clearing altogether.
                if (mNetworkBoardDiscovery.getBoards() != null && mNetworkBoardDiscovery.getBoards().isEmpty()) {
                    // The loop is stopped before the field is cleared because stopRcLoop reaches
                    // the loop through mNeptuneClient and does nothing once that field is null.
                    stopRcLoop();
                    mNeptuneClient = null;
                }
                checkConnection();
            }
        }).build();
        // Runs on every startDiscovery call, including the one from the constructor, once the
        // listener is attached by build.
        mNetworkBoardDiscovery.sendDiscoveryPacket();
        mNetworkBoardDiscovery.checkIfToRemoveBoard();
    }

    /**
     * Stores a single callback and replaces any earlier one. It is invoked only later, from
     * checkConnection, after a board is added or removed.
     */
    public void notifyIfGroundAndAirAreConnectedOrDisconnected(MarisTwoParamsCallback<String, String> notifyConnectionDisconnectionCallback) {
        mNotifyConnectionDisconnectionCallback = notifyConnectionDisconnectionCallback;
    }

    /**
     * Picks onError when the board list is empty and onSuccess whenever it has at least one entry,
     * whatever the board types. For example, a single non-ground board in the list still produces
     * the success message.
     */
    private void checkConnection() {
        if (mNotifyConnectionDisconnectionCallback != null) {
            if (mNetworkBoardDiscovery.getBoards().isEmpty()) {
                mNotifyConnectionDisconnectionCallback.onError("No boards are connected");
            } else {
                mNotifyConnectionDisconnectionCallback.onSuccess("At least ground is connected");
            }
        }
    }

    /**
     * Checks mNeptuneClient once at call time; the not-connected branch calls the given callback
     * directly, so the callback must not be null.
     */
    public void getVersionGround(MarisTwoParamsCallback<TypeWrapper<String>, String> getVersionCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getVersion(getVersionCallback);
        } else {
            getVersionCallback.onError("Get Version Ground, Not connected");
        }
    }

    /**
     * Same as getVersionGround, but the request goes through the air side of the client.
     */
    public void getVersionAir(MarisTwoParamsCallback<TypeWrapper<String>, String> getVersionCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().getVersion(getVersionCallback);
        } else {
            getVersionCallback.onError("Get Version Air, Not connected");
        }
    }

    /**
     * Hands the current board list, the content and the target id to the ground side. The
     * not-connected reply is made here without reading the board list.
     */
    public void sendDataFlya(byte[] flyaContent, String targetId, MarisTwoParamsCallback<String, String> sendDataFlyaCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().sendFlyaData(mNetworkBoardDiscovery.getBoards(), flyaContent, targetId, sendDataFlyaCallback);
        } else {
            sendDataFlyaCallback.onError("SEND FLYA DATA, Not connected");
        }
    }

    /**
     * Calculates the crc8 checksum of a byte array, with byte 4 set to zero first.
     *
     * @param helloObjectBArray Array of bytes to checksum; its byte 4 is overwritten.
     * @return Integer value of calculated crc8 check sum.
     */
    public Integer calcCrc8(byte[] helloObjectBArray) {
        int crc = 0;
        // Needs at least 5 bytes; a shorter array makes this write throw
        // ArrayIndexOutOfBoundsException before any checksum is computed.
        helloObjectBArray[4] = 0;
        for (int i = 0; i < helloObjectBArray.length; i++) {
            // Each byte is sign-extended when it is XORed with crc, so the mask keeps the index
            // within 0 to 255. For example, byte -1 with crc 0 gives -1, which masks to index 255.
            crc = mCrc8Table[(crc ^ helloObjectBArray[i]) & 0xff];
        }
        // The result is always a table entry, so it lies between 0 and 255; it is boxed into an
        // Integer on return.
        return crc;
    }

    /**
     * Ground side read; the byte payload comes back inside the callback's TypeWrapper.
     */
    public void getDataFlya(MarisTwoParamsCallback<TypeWrapper<byte[]>, String> getDataFlyaCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getFlyaData(getDataFlyaCallback);
        } else {
            getDataFlyaCallback.onError("GET FLYA DATA, Not connected");
        }
    }

    /**
     * Air side read; setDynamicEncoding below writes through the same air side.
     */
    public void getDynamicEncoding(MarisTwoParamsCallback<TypeWrapper<DynamicEncoding>, String> getDynamicEncodingCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().getDynamicEncoding(getDynamicEncodingCallback);
        } else {
            getDynamicEncodingCallback.onError("Get Dynamic Encoding, Not connected");
        }
    }

    public void setDynamicEncoding(DynamicEncoding dynamicEncoding, MarisTwoParamsCallback<TypeWrapper<String>, String> setDynamicEncodingCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().setDynamicEncoding(dynamicEncoding, setDynamicEncodingCallback);
        } else {
            setDynamicEncodingCallback.onError("Set Dynamic Encoding, Not connected");
        }
    }

    /**
     * This polls every 500 ms from the first call, on the Timer's own thread, so the callback runs
     * on that thread. The running flag is set when the timer is created. Once it is set, further
     * calls are ignored and the first callback keeps receiving results. The client is read on every
     * tick, so a client replaced by discovery is picked up. While there is no client, onError
     * repeats each tick instead of the timer stopping.
     */
    public void getRFInfoGround(MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> getRFInfoCallback) {
        if (!mIsTimerRFInfoGroundRunning) {
            mIsTimerRFInfoGroundRunning = true;
            mTimerRFInfoGround = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getGround().getRFInfoGround(getRFInfoCallback);
                    } else {
                        getRFInfoCallback.onError("Get RF Info, Not connected");
                    }
                }
            };
            mTimerRFInfoGround.schedule(task, 0, 500);
        }
    }

    /**
     * Air counterpart of getRFInfoGround, with the same 500 ms period and first-call-wins flag. It
     * owns separate fields, so ground and air polling start and stop independently.
     */
    public void getRFInfoAir(MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> getRFInfoCallback) {
        if (!mIsTimerRFInfoAirRunning) {
            mIsTimerRFInfoAirRunning = true;
            mTimerRFInfoAir = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getAir().getRFInfoAir(getRFInfoCallback);
                    } else {
                        getRFInfoCallback.onError("Get RF Info, Not connected");
                    }
                }
            };
            mTimerRFInfoAir.schedule(task, 0, 500);
        }
    }


    /**
     * Cancels the timer so no new ticks start, purges its queue and clears the flag, so the next
     * getRFInfoGround call starts a fresh timer with its own callback. When no timer exists,
     * nothing happens.
     */
    public void stopRFInfoGroundTimer() {
        if (mTimerRFInfoGround != null) {
            mTimerRFInfoGround.cancel();
            mTimerRFInfoGround.purge();
            mTimerRFInfoGround = null;
            mIsTimerRFInfoGroundRunning = false;
        }
    }

    /**
     * Same as stopRFInfoGroundTimer, but for the air timer only.
     */
    public void stopRFInfoAirTimer() {
        if (mTimerRFInfoAir != null) {
            mTimerRFInfoAir.cancel();
            mTimerRFInfoAir.purge();
            mTimerRFInfoAir = null;
            mIsTimerRFInfoAirRunning = false;
        }
    }

    /**
     * Ground side write; getCSIConfig below reads back through the same side.
     */
    public void setCSIConfig(CSIConfig csiConfig, MarisTwoParamsCallback<TypeWrapper<String>, String> setCSIConfigCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().setCSIConfig(csiConfig, setCSIConfigCallback);
        } else {
            setCSIConfigCallback.onError("Set CSI Config, Not connected");
        }
    }

    public void getCSIConfig(MarisTwoParamsCallback<TypeWrapper<CSIConfig>, String> getCSIConfigCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getCSIConfig(getCSIConfigCallback);
        } else {
            getCSIConfigCallback.onError("Get CSI Config, Not connected");
        }
    }

    public void setFactoryDefaultGround(MarisTwoParamsCallback<TypeWrapper<String>, String> setFactoryDefaultCallback) {
        if (mNeptuneClient != null) {
            // All four factory-default and reboot requests build the same four MagicID bytes, and
            // each builds them only after finding a client.
            MagicID magic = new MagicID((byte) 0x0D, (byte) 0x0E, (byte) 0x0A, (byte) 0x0D);
            mNeptuneClient.getGround().setFactoryDefault(magic, setFactoryDefaultCallback);
        } else {
            setFactoryDefaultCallback.onError("Set Factory Default, Not connected");
        }
    }

    /**
     * Air counterpart of setFactoryDefaultGround, using the same MagicID bytes.
     */
    public void setFactoryDefaultAir(MarisTwoParamsCallback<TypeWrapper<String>, String> setFactoryDefaultCallback) {
        if (mNeptuneClient != null) {
            MagicID magic = new MagicID((byte) 0x0D, (byte) 0x0E, (byte) 0x0A, (byte) 0x0D);
            mNeptuneClient.getAir().setFactoryDefault(magic, setFactoryDefaultCallback);
        } else {
            setFactoryDefaultCallback.onError("Set Factory Default, Not connected");
        }
    }

    /**
     * Sends the ground reboot. The SDK's own state, meaning the client, timers and RC loop, is not
     * changed here.
     */
    public void rebootSystemGround(MarisTwoParamsCallback<TypeWrapper<String>, String> rebootSystemCallback) {
        if (mNeptuneClient != null) {
            MagicID magic = new MagicID((byte) 0x0D, (byte) 0x0E, (byte) 0x0A, (byte) 0x0D);
            mNeptuneClient.getGround().rebootSystem(magic, rebootSystemCallback);
        } else {
            rebootSystemCallback.onError("Reboot System, Not connected");
        }
    }

    public void rebootSystemAir(MarisTwoParamsCallback<TypeWrapper<String>, String> rebootSystemCallback) {
        if (mNeptuneClient != null) {
            MagicID magic = new MagicID((byte) 0x0D, (byte) 0x0E, (byte) 0x0A, (byte) 0x0D);
            mNeptuneClient.getAir().rebootSystem(magic, rebootSystemCallback);
        } else {
            rebootSystemCallback.onError("Reboot System, Not connected");
        }
    }

    /**
     * Ground side only; the matching get below reads through the same side.
     */
    public void setMicrohardScanChannelMode(MicrohardScanChannelMode microhardScanChannelMode, MarisTwoParamsCallback<TypeWrapper<String>, String> setScanChannelModeCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().setMicrohardScanChannelMode(microhardScanChannelMode, setScanChannelModeCallback);
        } else {
            setScanChannelModeCallback.onError("Set Microhard Scan Channel Mode, Not connected");
        }
    }

    public void getMicrohardScanChannelMode(MarisTwoParamsCallback<TypeWrapper<MicrohardScanChannelMode>, String> getScanChannelModeCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getMicrohardScanChannelMode(getScanChannelModeCallback);
        } else {
            getScanChannelModeCallback.onError("Get Microhard Scan Channel Mode, Not connected");
        }
    }

    /**
     * Resets the discovery removal check before starting the scan but, unlike
     * getChannelsScanResults, never calls checkIfToRemoveBoard afterwards;
     * continueToCheckIfToRemoveBoardTimer makes that call for the caller. Without a client,
     * neither call happens.
     */
    public void startScan(MarisTwoParamsCallback<TypeWrapper<String>, String> startScanCallback) {
        if (mNeptuneClient != null) {
            mNetworkBoardDiscovery.resetCheckToRemoveTimer();
            mNeptuneClient.getGround().startScan(startScanCallback);
        } else {
            startScanCallback.onError("Start Scan, Not connected");
        }
    }

    /**
     * One readiness check. getChannelsScanResults calls this method on each tick, so the client is
     * read again every second during a chained scan.
     */
    public void isScanReady(MarisTwoParamsCallback<TypeWrapper<Byte>, String> isScanReadyCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().isScanReady(isScanReadyCallback);
        } else {
            isScanReadyCallback.onError("Is Scan Ready, Not connected");
        }
    }

    /**
     * Fetches the results once and does not start or wait for a scan itself.
     */
    public void getScanResults(MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> getScanResultsCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getScanResults(getScanResultsCallback);
        } else {
            getScanResultsCallback.onError("Get Scan Results, Not connected");
        }
    }

    /**
     * This is a chained scan: reset the board removal check, start the scan, poll isScanReady
     * every 1000 ms, then fetch the results once the scan reports ready. Every outcome that ends
     * the chain calls checkIfToRemoveBoard again. getScanResultsCallback is only ever given
     * onSuccess here; failures and the timeout end in checkIfToRemoveBoard alone.
     */
    public void getChannelsScanResults(MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> getScanResultsCallback) {
        if (mNeptuneClient != null) {
            mNetworkBoardDiscovery.resetCheckToRemoveTimer();
            mNeptuneClient.getGround().startScan(new MarisTwoParamsCallback<TypeWrapper<String>, String>() {
                @Override
                public void onSuccess(TypeWrapper<String> response) {
                    // A new Timer is created for each successful start, and the task holds on to
                    // it so its nested callbacks can cancel it.
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        // Each chained scan gets its own task, so each one starts counting from
                        // zero.
                        int timeoutCounter = 0;

                        @Override
                        public void run() {
                            // The count rises before the check, so ticks 1 to 30 poll, at about 0
                            // s to 29 s. The 31st tick, at about 30 s, cancels the timer without
                            // polling.
                            timeoutCounter++;
                            if (timeoutCounter > 30) {
                                timer.cancel();
                                timer.purge();
                                System.out.println("Reached timeout");
                                mNetworkBoardDiscovery.checkIfToRemoveBoard();
                                return;
                            }
                            // Goes through this class's isScanReady, so if the client has been
                            // dropped in the meantime, each tick ends in onError.
                            isScanReady(new MarisTwoParamsCallback<TypeWrapper<Byte>, String>() {
                                @Override
                                public void onSuccess(TypeWrapper<Byte> vResponse) {
                                    // A null response or value is skipped and the next tick polls
                                    // again; any value other than 1 also waits for the next tick.
                                    if (vResponse != null && vResponse.getReturnType() != null) {
                                        byte isScanReady = vResponse.getReturnType();
                                        System.out.print(isScanReady + " ");
                                        if (isScanReady == 1) { // 1: scan is ready
                                            // The timer is cancelled before the fetch so no
                                            // further ticks poll while the results are being
                                            // requested.
                                            timer.cancel();
                                            timer.purge();
                                            System.out.println("Timer is stopped");
                                            getScanResults(new MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String>() {
                                                @Override
                                                public void onSuccess(TypeWrapper<List<ScanResult>> vResponse) {
                                                    System.out.println(vResponse.getReturnType());
                                                    getScanResultsCallback.onSuccess(vResponse);
                                                    mNetworkBoardDiscovery.checkIfToRemoveBoard();
                                                }

                                                @Override
                                                public void onError(String vError) {
                                                    System.out.println(vError);
                                                    mNetworkBoardDiscovery.checkIfToRemoveBoard();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onError(String vError) {
                                    // An error on one poll does not cancel the timer, so polling
                                    // continues until the scan is ready or the timeout is reached,
                                    // and checkIfToRemoveBoard runs once for each such error.
                                    System.out.println(vError);
                                    mNetworkBoardDiscovery.checkIfToRemoveBoard();
                                }
                            });
                        }
                    };
                    // Polls at once and then every 1000 ms on the timer's own thread, so every
                    // nested callback above runs on that thread.
                    timer.schedule(timerTask, 0, 1000);
                }

                @Override
                public void onError(String vError) {
                    // A failed start only calls checkIfToRemoveBoard; no timer is created.
                    mNetworkBoardDiscovery.checkIfToRemoveBoard();
                }
            });
        } else {
            // This is the only path that reports an error to getScanResultsCallback, and
            // checkIfToRemoveBoard is not called here because the reset above was skipped as well.
            getScanResultsCallback.onError("Start Scan, Not connected");
        }
    }

    /**
     * Calls checkIfToRemoveBoard on the current discovery object, which is the call startScan
     * leaves out after its reset.
     */
    public void continueToCheckIfToRemoveBoardTimer() {
        mNetworkBoardDiscovery.checkIfToRemoveBoard();
    }

    /**
     * Ground side write; getRFConfig below reads back a RFConfigResult through the same side.
     */
    public void setupRFConfig(RFConfig rfConfig, MarisTwoParamsCallback<TypeWrapper<String>, String> setupRFConfigCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().setupRFConfig(rfConfig, setupRFConfigCallback);
        } else {
            setupRFConfigCallback.onError("Setup RF Config, Not connected");
        }
    }

    public void getRFConfig(MarisTwoParamsCallback<TypeWrapper<RFConfigResult>, String> getRFConfigCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getRFConfig(getRFConfigCallback);
        } else {
            getRFConfigCallback.onError("Get RF Config, Not connected");
        }
    }

    /**
     * Ground side only, like the other radio parameter calls in this class.
     */
    public void quickSwitchMicrohardParams(QuickSwitchMicrohardParams quickSwitchMicrohardParams, MarisTwoParamsCallback<TypeWrapper<String>, String> quickSwitchCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().quickSwitchMicrohardParams(quickSwitchMicrohardParams, quickSwitchCallback);
        } else {
            quickSwitchCallback.onError("Quick Switch Microhard Params, Not connected");
        }
    }

    /**
     * Uses the same first-call-wins polling as getRFInfoGround, but every 2000 ms. Its fields
     * carry "Temperature" in their names, and stopTemperatureGroundTimer is what ends this
     * polling.
     */
    public void getMicrohardTelemetryGround(MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> getMicrohardTelemetryCallback) {
        if (!mIsTimerTemperatureGroundRunning) {
            mIsTimerTemperatureGroundRunning = true;
            mTimerTemperatureGround = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getGround().getMicrohardTelemetry(getMicrohardTelemetryCallback);
                    } else {
                        getMicrohardTelemetryCallback.onError("Get Microhard Telemetry, Not connected");
                    }
                }
            };
            mTimerTemperatureGround.schedule(task, 0, 2000);
        }
    }

    /**
     * Ends the ground polling started by getMicrohardTelemetryGround and clears its flag; when no
     * timer exists, nothing happens.
     */
    public void stopTemperatureGroundTimer() {
        if (mTimerTemperatureGround != null) {
            mTimerTemperatureGround.cancel();
            mTimerTemperatureGround.purge();
            mTimerTemperatureGround = null;
            mIsTimerTemperatureGroundRunning = false;
        }
    }

    /**
     * Air counterpart with its own fields and the same 2000 ms period, so it runs independently of
     * the ground polling.
     */
    public void getMicrohardTelemetryAir(MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> getMicrohardTelemetryCallback) {
        if (!mIsTimerTemperatureAirRunning) {
            mIsTimerTemperatureAirRunning = true;
            mTimerTemperatureAir = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getAir().getMicrohardTelemetry(getMicrohardTelemetryCallback);
                    } else {
                        getMicrohardTelemetryCallback.onError("Get Microhard Telemetry, Not connected");
                    }
                }
            };
            mTimerTemperatureAir.schedule(task, 0, 2000);
        }
    }


    /**
     * Ends the air polling started by getMicrohardTelemetryAir and clears its flag.
     */
    public void stopTemperatureAirTimer() {
        if (mTimerTemperatureAir != null) {
            mTimerTemperatureAir.cancel();
            mTimerTemperatureAir.purge();
            mTimerTemperatureAir = null;
            mIsTimerTemperatureAirRunning = false;
        }
    }

    /**
     * Both firmware uploads pass the current board list; they differ only in which side of the
     * client receives the file.
     */
    public void uploadFirmwareFileGround(String firmwareFileName, MarisTwoParamsCallback<TypeWrapper<String>, String> uploadFirmwareFileGroundCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().uploadFwFile(mNetworkBoardDiscovery.getBoards(), firmwareFileName, uploadFirmwareFileGroundCallback);
        } else {
            uploadFirmwareFileGroundCallback.onError("FTP Upload Firmware File Ground, Not connected");
        }
    }

    public void uploadFirmwareFileAir(String firmwareFileName, MarisTwoParamsCallback<TypeWrapper<String>, String> uploadFirmwareFileAirCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().uploadFwFile(mNetworkBoardDiscovery.getBoards(), firmwareFileName, uploadFirmwareFileAirCallback);
        } else {
            uploadFirmwareFileAirCallback.onError("FTP Upload Firmware File Air, Not connected");
        }
    }

    /**
     * Sent through the air side, like the other dynamic encoding calls.
     */
    public void uploadDynamicEncodingFile(String dynamicEncodingFileName, MarisTwoParamsCallback<TypeWrapper<String>, String> uploadDynamicEncodingFileCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().uploadDynamicEncodingFile(mNetworkBoardDiscovery.getBoards(), dynamicEncodingFileName, uploadDynamicEncodingFileCallback);
        } else {
            uploadDynamicEncodingFileCallback.onError("FTP Upload Dynamic Encoding File, Not connected");
        }
    }

    /**
     * Called from boardsAdded after a ground-type board is handled. The wrapper reads
     * mRegisterRCCallback at each response, so results go to whichever callback is registered by
     * then and are dropped while none is.
     */
    private void rcLoop() {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().rcLoop(new MarisTwoParamsCallback<TypeWrapper<RcLoop>, String>() {
                @Override
                public void onSuccess(TypeWrapper<RcLoop> vResponse) {
                    if (mRegisterRCCallback != null) {
                        mRegisterRCCallback.onSuccess(vResponse);
                    }
                }

                @Override
                public void onError(String vError) {
                    if (mRegisterRCCallback != null) {
                        mRegisterRCCallback.onError(vError);
                    }
                }
            });
        } else {
            if (mRegisterRCCallback != null) {
                mRegisterRCCallback.onError("RC Loop, Not connected");
            }
        }
    }

    /**
     * Public, and also called when the last board is removed; without a client it does nothing.
     */
    public void stopRcLoop() {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().stopRcLoop();
        }
    }

    /**
     * Replaces the previous RC callback. The running loop delivers to the new one from its next
     * result on, without a restart.
     */
    public void registerRCCallback(MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> registerRCCallback) {
        this.mRegisterRCCallback = registerRCCallback;
    }

    /**
     * Ground side write of the single discoverMe byte.
     */
    public void setMicrohardDiscoverMe(byte discoverMe, MarisTwoParamsCallback<TypeWrapper<String>, String> setDiscoverMeCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().setMicrohardDiscoverMe(discoverMe, setDiscoverMeCallback);
        } else {
            setDiscoverMeCallback.onError("Set Discover Me, Not connected");
        }
    }

    public void getMicrohardConnectStatus(MarisTwoParamsCallback<TypeWrapper<MicrohardConnectStatus>, String> getConnectStatusCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getMicrohardConnectStatus(getConnectStatusCallback);
        } else {
            getConnectStatusCallback.onError("Get Microhard Connect Status, Not connected");
        }
    }

    /**
     * Polls every 500 ms, like the RF info requests; getRemoteStatusNoTimer below makes a single
     * request without touching this timer or its flag.
     */
    public void getRemoteStatus(MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> getRemoteStatusCallback) {
        if (!mIsTimerRemoteStatusRunning) {
            mIsTimerRemoteStatusRunning = true;
            mTimerRemoteStatus = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getGround().getRemoteStatus(getRemoteStatusCallback);
                    } else {
                        getRemoteStatusCallback.onError("Get Remote Status, Not connected");
                    }
                }
            };
            mTimerRemoteStatus.schedule(task, 0, 500);
        }
    }

    /**
     * Makes one request, independent of the polling timer, so both can run at once with separate
     * callbacks.
     */
    public void getRemoteStatusNoTimer(MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> getRemoteStatusCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getRemoteStatus(getRemoteStatusCallback);
        } else {
            getRemoteStatusCallback.onError("Get Remote Status, Not connected");
        }
    }

    /**
     * Ends the remote status polling and clears its flag so a later getRemoteStatus can start a
     * new timer.
     */
    public void stopRemoteStatusTimer() {
        if (mTimerRemoteStatus != null) {
            mTimerRemoteStatus.cancel();
            mTimerRemoteStatus.purge();
            mTimerRemoteStatus = null;
            mIsTimerRemoteStatusRunning = false;
        }
    }

    /**
     * Air side read for the given capture input; no timer is involved.
     */
    public void getCaptureInputStatus(byte captureInput, MarisTwoParamsCallback<TypeWrapper<CaptureInputStatus>, String> getCaptureInputStatusCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().getCaptureInputStatus(captureInput, getCaptureInputStatusCallback);
        } else {
            getCaptureInputStatusCallback.onError("Get Capture Input Status, Not connected");
        }
    }

    public void getVideoEncodingQuality(byte captureInput, MarisTwoParamsCallback<TypeWrapper<VideoEncodingQuality>, String> getVideoEncodingQualityCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().getVideoEncodingQuality(captureInput, getVideoEncodingQualityCallback);
        } else {
            getVideoEncodingQualityCallback.onError("Get Video Encoding Quality, Not connected");
        }
    }

    /**
     * Polls every 1000 ms. The task captures the multiplexer and callback from the first call, so
     * a later call with a different multiplexer is ignored until stopStreamingInfoTimer runs.
     */
    public void getStreamingInfo(byte multiplexer, MarisTwoParamsCallback<TypeWrapper<StreamingInfo>, String> getStreamingInfoCallback) {
        if (!mIsTimerStreamingInfoRunning) {
            mIsTimerStreamingInfoRunning = true;
            mTimerStreamingInfo = new Timer();
            final TimerTask task = new TimerTask() {
                public void run() {
                    if (mNeptuneClient != null) {
                        mNeptuneClient.getAir().getStreamingInfo(multiplexer, getStreamingInfoCallback);
                    } else {
                        getStreamingInfoCallback.onError("Get Streaming Info, Not connected");
                    }
                }
            };
            mTimerStreamingInfo.schedule(task, 0, 1000);
        }
    }

    /**
     * Ends the streaming info polling and clears its flag; when no timer exists, nothing happens.
     */
    public void stopStreamingInfoTimer() {
        if (mTimerStreamingInfo != null) {
            mTimerStreamingInfo.cancel();
            mTimerStreamingInfo.purge();
            mTimerStreamingInfo = null;
            mIsTimerStreamingInfoRunning = false;
        }
    }

    /**
     * Air side one-shot read.
     */
    public void getStreamingOperationState(MarisTwoParamsCallback<TypeWrapper<StreamingOperationState>, String> getOperationStateCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getAir().getStreamingOperationState(getOperationStateCallback);
        } else {
            getOperationStateCallback.onError("Get Streaming Operation State, Not connected");
        }
    }

    /**
     * Ground side write; the reply carries a Byte, as does the binding status read below.
     */
    public void setMicrohardBinding(byte binding, MarisTwoParamsCallback<TypeWrapper<Byte>, String> setBindingCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().setMicrohardBinding(binding, setBindingCallback);
        } else {
            setBindingCallback.onError("Set Microhard Binding, Not connected");
        }
    }

    public void getMicrohardBindingStatus(MarisTwoParamsCallback<TypeWrapper<Byte>, String> getBindingCallback) {
        if (mNeptuneClient != null) {
            mNeptuneClient.getGround().getMicrohardBindingStatus(getBindingCallback);
        } else {
            getBindingCallback.onError("Get Microhard Binding, Not connected");
        }
    }
}
