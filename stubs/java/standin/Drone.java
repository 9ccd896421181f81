/*
 * Stand-in for the aircraft, a device that is not rebuilt here. It speaks Flink over the radio
 * boards' flya link on loopback: it listens on the air board's address 127.0.0.3:3113 and sends to
 * the app's flya port 127.0.0.1:3113. A packet is flags | id | opcode (u16 big-endian) |
 * frame count | payload, the payload laid out as the app's serializers read it (little-endian).
 * It reports Flink protocol 1.3.0 and the robot model it is started with, answers a GET from the
 * state it keeps, stores a SET, broadcasts what is listened to twice a second, does what an EXEC
 * names, refuses every flight-time unlock code and takes firmware transfers. A reboot keeps it and
 * the air board quiet for 9 s (the hook given to the constructor silences the board).
 * Start: standin.Drone [robot model], which brings up standin.RadioBoards too; a test starts both
 * and passes on -> boards.air.on = on as the hook.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Drone {

    /** One bit per Flink action this stand-in takes for an opcode. */
    private static final int E = 1, G = 2, S = 4, L = 8, B = 32;
    private static final int ACK = 6, ERROR = 7, BROADCAST = 5, BROADCAST_ID = 0xFF;
    /** Error payloads: unknown opcode, unsupported action, invalid arguments, cannot execute. */
    private static final int UNKNOWN_OPCODE = 1, UNSUPPORTED = 2, INVALID = 3, CANNOT_EXECUTE = 4;

    /** Opcode, size of its GET payload (the app's ResponseProcessor layout), actions taken. */
    private static final int[][] COMMANDS = {
            {1, 6, E | G}, {2, 91, G | L}, {3, 4, G | S}, {4, 1, G}, {5, 2, G}, {6, 4, G}, {7, 16, G},
            {9, 1, G | L}, {10, 92, G}, {11, 84, G}, {13, 9, G}, {17, 12, G | L}, {18, 50, G | L},
            {19, 1, G}, {20, 0, E}, {21, 2, G}, {22, 0, E}, {23, 1, G}, {25, 60, G}, {32, 8, G},
            {256, 4, G | S}, {257, 4, G}, {258, 1, G | L}, {259, 0, 0}, {260, 0, 0}, {261, 0, 0},
            {262, 2, G | L}, {263, 0, E}, {264, 1, G | S}, {265, 1, G | S}, {272, 2, G | S},
            {273, 0, E}, {275, 1, G | S}, {320, 16, G}, {512, 2, G | S}, {513, 2, G | S},
            {514, 1, G | S}, {515, 2, G | S}, {516, 1, G}, {517, 1, G | S}, {518, 3, G | S},
            {519, 2, G}, {520, 4, G}, {521, 1, G}, {522, 1, G | S}, {523, 1, G | S},
            {524, 1, G | S}, {525, 1, G | S}, {528, 1, G | S}, {529, 23, G | L}, {576, 1, G},
            {577, 2, G}, {578, 0, E | L}, {579, 20, G}, {581, 91, G | S}, {768, 1, G | S},
            {769, 1, G | S}, {770, 2, G | L}, {771, 1, G | S}, {772, 1, G | S},
            {1024, 1, G | S | L}, {1282, 0, E}, {1283, 2, G | S}, {1284, 1, G | S}, {1285, 0, E},
            {1286, 0, E}, {1536, 1, E}, {1537, 0, E}, {1538, 0, E}, {1539, 0, B}, {1540, 3, G | L},
            {1792, 7, G}, {1793, 0, E}, {1794, 1, S}, {1795, 24, G}, {2048, 7, S | B}};

    /**
     * The SDK drops a board 5 to 5.5 s after its last announcement (one a second) and the app
     * merges product changes that come within 500 ms: 9 s keeps the drop well before the return.
     */
    private static final int REBOOT_MS = 9000;
    /** The app reads flya data into a 96-byte buffer, so no packet may be longer. */
    private static final int MAX_PACKET = 96;
    private static final int BATTERY_MAH = 4000;

    private final DatagramSocket mSocket;
    private final InetSocketAddress mApp = new InetSocketAddress("127.0.0.1", 3113);
    private final byte mModel;
    private final Consumer<Boolean> mAirBoardAnnouncing;
    private final Map<Integer, int[]> mCommands = new HashMap<>();
    /** Held payload per opcode: what the last SET stored, or the layout's default. */
    private final Map<Integer, byte[]> mStore = new HashMap<>();
    /** Listened opcodes and the address bits of the LISTEN that asked for them. */
    private final Map<Integer, Integer> mListened = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "drone-timer");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean mRebooting;

    // The aircraft's state, which the telemetry and the GETs report
    private final long mStartedAt = System.currentTimeMillis();
    private int mBatteryPercent = 87, mVoltageDv = 162, mCurrentDa = 4, mFlightState = 1;  // 1: disarmed
    private int mRemainingFlightTime = 1080, mAltitudeDm = 12, mAltitudeReferenceDm = 0;
    private int mHeading = 7854, mPoiCount = 0, mRadSensorId = 1;    // heading in radians x 10000
    private float mRadRate = 0.12f, mRadDose = 3.5f;
    /** The errors and warnings its telemetry reports (op 18's error flags): none until set. */
    private int mErrorFlags;
    /** Seconds left under the flight-time restriction. No unlock code lifts it. */
    private int mRestrictedFlightTime = 1200;
    private long mClock = System.currentTimeMillis() / 1000, mClockSetAt = mStartedAt;
    private String mRobotId = "STANDIN-0001", mFirmware = "V1.1.0";

    // Firmware transfer: announced size, bytes and frames taken, last status broadcast
    private long mTransferSize = -1, mTransferReceived;
    private int mTransferNextFrame, mTransferStatus, mTransferAddress = 0x10, mMissedFrameAsked = -1;
    private boolean mInTransfer;

    public Drone(byte model, Consumer<Boolean> airBoardAnnouncing) throws IOException {
        mModel = model;
        mAirBoardAnnouncing = airBoardAnnouncing != null ? airBoardAnnouncing : announcing -> { };
        for (int[] command : COMMANDS) {
            mCommands.put(command[0], command);
            mStore.put(command[0], new byte[command[1]]);
        }
        le(mStore.get(264)).put((byte) 1);                  // magnetometer on
        le(mStore.get(265)).put((byte) 1);                  // flight control mode 1
        le(mStore.get(512)).putShort((short) 100);          // ISO 100
        le(mStore.get(524)).put((byte) 1);                  // camera stream on
        le(mStore.get(769)).put((byte) 50);                 // LED power 50 %
        le(mStore.get(19)).put((byte) 18);                  // battery internal resistance
        // motors: 15 h of use each, after their four status and four temperature bytes
        le(mStore.get(1795)).putInt(8, 15 * 3600).putInt(12, 15 * 3600).putInt(16, 15 * 3600).putInt(20, 15 * 3600);
        le(mStore.get(320)).putInt(412 * 3600).putInt(380 * 3600).putInt(153).putInt(2);
        le(mStore.get(579)).putShort((short) 7200).putInt(5000).putInt(5000).putShort((short) 7200)
                .putInt(800).putInt(800);                   // recording space left
        mSocket = new DatagramSocket(null);
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress("127.0.0.3", 3113));
    }

    /** Brings up the radio boards' stand-in with the aircraft, which silences its air board. */
    public static void main(String[] args) throws IOException {
        RadioBoards boards = new RadioBoards();
        boards.start();
        new Drone(args.length > 0 ? Byte.parseByte(args[0]) : 0, announcing -> boards.air.on = announcing).start();
        System.out.println("Radio boards and drone up: Flink 1.3.0 on 127.0.0.3:3113");
    }

    public Drone start() {
        Thread receiver = new Thread(this::receive, "drone-receiver");
        receiver.setDaemon(true);
        receiver.start();
        mTimer.scheduleAtFixedRate(this::broadcastListened, 500, 500, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        mTimer.shutdownNow();
        mSocket.close();
    }

    /** A test's hand on the aircraft: flight state (1 disarmed, 4 pre-arming), battery, error flags. */
    public synchronized void report(int flightState, int batteryPercent, int errorFlags) {
        mFlightState = flightState;
        mBatteryPercent = batteryPercent;
        mErrorFlags = errorFlags;
    }

    /** A test's hand on what a GET of the opcode answers, e.g. battery info (25) or motors (1795). */
    public synchronized void hold(int opcode, byte[] payload) {
        mStore.put(opcode, Arrays.copyOf(payload, mCommands.get(opcode)[1]));
    }

    private void receive() {
        byte[] buffer = new byte[256];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!mSocket.isClosed()) {
            try {
                mSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() >= 5 && !mRebooting) {
                handle(Arrays.copyOf(buffer, packet.getLength()));
            }
        }
    }

    private synchronized void handle(byte[] bytes) {
        int flags = bytes[0] & 0xFF, id = bytes[1] & 0xFF, action = flags & 0x0F, address = flags & 0x30;
        int opcode = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        ByteBuffer args = le(Arrays.copyOfRange(bytes, 5, bytes.length));
        int[] command = mCommands.get(opcode);
        if (action >= ACK) {
            return;
        } else if (action == BROADCAST) {
            if (opcode == 1539) {
                takeFrame(args);
            } else if (command != null && (command[2] & B) != 0) {
                mStore.put(opcode, Arrays.copyOf(args.array(), command[1]));
            }
        } else if (command == null) {
            send(address | ERROR, id, opcode, new byte[] {UNKNOWN_OPCODE});
        } else if ((command[2] & (1 << (action == 4 ? 3 : action))) == 0) {   // unlisten goes with listen
            send(address | ERROR, id, opcode, new byte[] {UNSUPPORTED});
        } else if (action == 0) {
            exec(address, id, opcode, args);
        } else if (action == 1) {
            send(address | ACK, id, opcode, answer(opcode));
        } else if (action == 2) {
            if (args.remaining() < command[1]) {
                send(address | ERROR, id, opcode, new byte[] {INVALID});
                return;
            }
            mStore.put(opcode, Arrays.copyOf(args.array(), command[1]));
            if (opcode == 3) {
                mClock = args.getInt() & 0xFFFFFFFFL;
                mClockSetAt = System.currentTimeMillis();
            }
            send(address | ACK, id, opcode, new byte[0]);
        } else {
            if (action == 3) {
                mListened.put(opcode, address);
            } else {
                mListened.remove(opcode);
            }
            send(address | ACK, id, opcode, new byte[0]);
        }
    }

    private void exec(int address, int id, int opcode, ByteBuffer args) {
        byte[] reply = new byte[0];
        switch (opcode) {
            case 1: // the app tells its version; the answer is this one's
                reply = answer(1);
                break;
            case 22: // flight-time unlock: no code is valid, the restriction stays
                send(address | ERROR, id, opcode, new byte[] {INVALID});
                return;
            case 263: // reset heading reference
                mHeading = 0;
                break;
            case 273: // reset altitude reference
                mAltitudeReferenceDm = mAltitudeDm;
                break;
            case 578: // record a point of interest
                mPoiCount = (mPoiCount + 1) & 0xFF;
                if (mListened.containsKey(578)) {
                    send(mListened.get(578) | BROADCAST, BROADCAST_ID, 578, new byte[0]);
                }
                break;
            case 1282: // service done: the last service is now
                le(mStore.get(320)).putInt(4, le(mStore.get(320)).getInt(0));
                break;
            case 1285: // reset motor hours
                Arrays.fill(mStore.get(1795), 8, 24, (byte) 0);
                break;
            case 1286: // reset drone hours
                le(mStore.get(320)).putInt(0, 0).putInt(4, 0);
                break;
            case 1536: // transfer properties: type u8, size u32
                if (args.remaining() < 5) {
                    send(address | ERROR, id, opcode, new byte[] {INVALID});
                    return;
                }
                args.get();
                mTransferSize = args.getInt() & 0xFFFFFFFFL;
                mInTransfer = false;
                reply = new byte[] {0};
                break;
            case 1537: // begin or reset the transfer announced by 1536
                if (mTransferSize < 0) {
                    send(address | ERROR, id, opcode, new byte[] {CANNOT_EXECUTE});
                    return;
                }
                mInTransfer = true;
                mTransferReceived = 0;
                mTransferNextFrame = 0;
                mTransferStatus = 0;
                mMissedFrameAsked = -1;
                mTransferAddress = address;
                break;
            case 1538: // end transfer mode
                mInTransfer = false;
                break;
            default:
                break;
        }
        send(address | ACK, id, opcode, reply);
        if (opcode == 20) {
            reboot();
        }
    }

    /** A 1539 frame: index u16, size u8, data. Frames must come in order and fill the size. */
    private void takeFrame(ByteBuffer frame) {
        if (!mInTransfer || frame.remaining() < 3) {
            return;
        }
        int index = frame.getShort() & 0xFFFF, size = frame.get() & 0xFF;
        if (index > mTransferNextFrame) {
            if (mMissedFrameAsked != mTransferNextFrame) {
                mMissedFrameAsked = mTransferNextFrame;
                transferStatus(2);                          // missed frames: resend from next
            }
        } else if (index == mTransferNextFrame) {
            if (size == 0 && mTransferReceived < mTransferSize) {
                transferStatus(5);                          // the file ended short: bad file
                return;
            }
            mTransferReceived += Math.min(size, Math.min(frame.remaining(), mTransferSize - mTransferReceived));
            mTransferNextFrame++;
            if (mTransferReceived == mTransferSize) {
                transferStatus(4);                          // checking
                transferStatus(1);                          // complete and verified
            }
        }
    }

    private void transferStatus(int status) {
        mTransferStatus = status;
        mInTransfer = status == 0 || status == 2 || status == 4;
        send(mTransferAddress | BROADCAST, BROADCAST_ID, 1540, answer(1540));
    }

    /** The aircraft restarts: no answers, no subscriptions, the air board silent, then back. */
    private void reboot() {
        mRebooting = true;
        mListened.clear();
        mInTransfer = false;
        mTransferSize = -1;
        mAirBoardAnnouncing.accept(false);
        mTimer.schedule(() -> {
            mRebooting = false;
            mAirBoardAnnouncing.accept(true);
        }, REBOOT_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void broadcastListened() {
        if (mRebooting) {
            return;
        }
        for (Map.Entry<Integer, Integer> listened : mListened.entrySet()) {
            if (listened.getKey() != 578 && listened.getKey() != 1540) {
                send(listened.getValue() | BROADCAST, BROADCAST_ID, listened.getKey(), answer(listened.getKey()));
            }
        }
    }

    /** The GET payload of an opcode, from the state held. */
    private byte[] answer(int opcode) {
        ByteBuffer b = le(new byte[mCommands.get(opcode)[1]]);
        switch (opcode) {
            case 1:
                b.putShort((short) 1).putShort((short) 3).putShort((short) 0);
                break;
            case 3:
                b.putInt((int) (mClock + (System.currentTimeMillis() - mClockSetAt) / 1000));
                break;
            case 4:
                b.put((byte) mBatteryPercent);
                break;
            case 5:
                b.putShort((short) mRemainingFlightTime);
                break;
            case 6:
                b.putShort((short) (mVoltageDv * 100)).putShort((short) (BATTERY_MAH * mBatteryPercent / 100));
                break;
            case 9:
                b.put((byte) 0x11);
                break;
            case 10:
                putString(b, mRobotId, 16);
                putString(b, "0000000", 40);
                putString(b, "1", 20);
                putString(b, mFirmware, 16);
                break;
            case 11:
                putString(b, "standin camera", 64);
                putString(b, "CAM-0001", 20);
                break;
            case 17:
                b.putShort((short) (mBatteryPercent * 10)).putShort((short) mRemainingFlightTime)
                        .putShort((short) (mRemainingFlightTime / 60)).putShort((short) 25)
                        .putShort((short) 12).putShort((short) (mCurrentDa * 100));
                break;
            case 18:
                telemetry(b);
                break;
            case 21:
                b.putShort((short) mRestrictedFlightTime);
                break;
            case 23:
                b.put(mModel);
                break;
            case 32:
                b.putInt(mRadSensorId).putFloat(mRadDose);
                break;
            case 257:
                b.putShort((short) 0).putShort((short) mRemainingFlightTime);
                break;
            case 258:
                b.put((byte) mFlightState);
                break;
            case 262:
                b.putShort((short) (mAltitudeDm - mAltitudeReferenceDm));
                break;
            case 770:
                b.put(mStore.get(769)[0]).put(mStore.get(768)[0]);
                break;
            case 1540:
                b.put((byte) mTransferStatus).putShort((short) mTransferNextFrame);
                break;
            default:
                b.put(mStore.get(opcode));
                break;
        }
        return b.array();
    }

    /** FullTelemetryResponseProcessor's layout for protocol 1.3.0, 50 bytes. */
    private void telemetry(ByteBuffer b) {
        b.put((byte) mBatteryPercent).put((byte) mVoltageDv).put((byte) mCurrentDa).put((byte) mFlightState);
        b.putShort((short) mRemainingFlightTime).putShort((short) (mAltitudeDm - mAltitudeReferenceDm));
        b.putShort((short) ((System.currentTimeMillis() - mStartedAt) / 1000)).putShort((short) 0);
        b.putShort(short16(512)).putShort(short16(513));
        b.put((byte) ((byte8(514) << 4) | (byte8(517) & 0x0F))).put((byte) short16(515)).put((byte) byte8(521));
        b.put((byte) ((byte8(576) << 4) | (byte8(528) != 0 ? 0x08 : 0) | (byte8(524) != 0 ? 0x02 : 0)));
        b.putShort(short16(577));
        b.put((byte) 0x15);                                 // camera, log, avionics SD cards: 1 each
        b.put((byte) ((byte8(768) & 0x07) | (byte8(771) == 1 ? 0x08 : 0) | (byte8(772) == 1 ? 0x10 : 0)));
        b.put((byte) byte8(769)).put((byte) byte8(1024)).put((byte) mPoiCount);
        b.order(ByteOrder.BIG_ENDIAN).putInt((mRestrictedFlightTime <= 0 ? 0x400 : 0) | mErrorFlags).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) mHeading);
        b.put((byte) byte8(265)).putShort((short) -1).put((byte) 0).putShort((short) 0);  // no wall distance, no lock
        b.putShort((short) (250 | (2 << 13)));              // 25.0 left on the camera card, type 2
        b.putFloat(mRadRate).putFloat(mRadDose).put((byte) 0);
    }

    private int byte8(int opcode) {
        return mStore.get(opcode)[0] & 0xFF;
    }

    private short short16(int opcode) {
        return le(mStore.get(opcode)).getShort();
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void putString(ByteBuffer b, String s, int size) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.put(Arrays.copyOf(bytes, size));
    }

    private void send(int flags, int id, int opcode, byte[] payload) {
        ByteBuffer packet = ByteBuffer.allocate(Math.min(MAX_PACKET, 5 + payload.length));
        packet.put((byte) flags).put((byte) id).putShort((short) opcode).put((byte) 0);
        packet.put(payload, 0, packet.remaining());
        try {
            mSocket.send(new DatagramPacket(packet.array(), packet.capacity(), mApp));
        } catch (IOException e) {
            System.out.println("Drone stand-in: send failed, " + e.getMessage());
        }
    }
}
