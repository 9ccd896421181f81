/*
 * Stand-in for the other tablet, a host that is not here: a ground station that flies the drone
 * and relays its link over Wi-Fi Direct, in the role of the app's own WiflinkServer. A Wiflink
 * message is the action name, a carriage return and the body, one write for one read. On TCP
 * <address>:1212 it sends "VERSION?\r1.1", reads the client's "OK VERSION\r<version>" (1.0 is
 * outdated: it says so and goes on, as the app's server does), sends "DATA\r{json}" with its state,
 * the drone's Flink protocol version, robot model and RAD sensor, then relays each Flink packet
 * that the drone sends as "FLINK\r<packet>". It gets them by speaking Flink to the drone stand-in
 * on the boards' flya link, as the tablet that the drone answers to (127.0.0.1:3113 ->
 * 127.0.0.3:3113): GET op 1, 23 and 32, LISTEN op 18, again whenever the telemetry stops. The
 * drone's packets then come to it, not to the app's own flya socket. It has no camera feed (no
 * stand-in makes video), so it sends nothing to the client's UDP 8888.
 * Start: standin.WiflinkPeer [address, default 127.0.0.4] [robot model], which brings up
 * standin.Drone too; a test starts new Drone(model, null) and new WiflinkPeer(address), and gives
 * the app that address as the Wi-Fi Direct group owner's.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WiflinkPeer {

    public static final int TELEMETRY_PORT = 1212;
    private static final String WIFLINK_VERSION = "1.1";
    private static final int GET = 1, LISTEN = 3, BROADCAST = 5, ACK = 6, ERROR = 7;
    private static final int PROTOCOL_VERSION = 1, ROBOT_MODEL = 23, RAD_SENSOR = 32, FULL_TELEMETRY = 18;
    /** The client takes one read for one message, so writes are kept this far apart. */
    private static final int MESSAGE_GAP_MS = 100;

    private final ServerSocket mServer;
    private final DatagramSocket mFlya;
    private final InetSocketAddress mDrone = new InetSocketAddress("127.0.0.3", 3113);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wiflink-peer-timer");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket mClient;
    /** What the drone answered, null until it did. */
    private volatile int[] mProtocolVersion;
    private volatile Integer mRobotModel, mRadSensorId;
    private volatile long mLastTelemetry;

    public WiflinkPeer(String address) throws IOException {
        mFlya = new DatagramSocket(null);
        mFlya.setReuseAddress(true);
        mFlya.bind(new InetSocketAddress("127.0.0.1", 3113));
        mServer = new ServerSocket(TELEMETRY_PORT, 1, InetAddress.getByName(address));
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.4";
        new Drone(args.length > 1 ? Byte.parseByte(args[1]) : 0, null).start();
        new WiflinkPeer(address).start();
        System.out.println("Other tablet up: Wiflink on " + address + ":1212, its drone on 127.0.0.3:3113");
    }

    public WiflinkPeer start() {
        Thread receiver = new Thread(this::receive, "wiflink-peer-flya");
        receiver.setDaemon(true);
        receiver.start();
        mTimer.scheduleAtFixedRate(this::askDrone, 0, 1, TimeUnit.SECONDS);
        new Thread(this::serve, "wiflink-peer").start();
        return this;
    }

    public void stop() {
        mTimer.shutdownNow();
        mFlya.close();
        close(mServer);
        close(mClient);
    }

    private boolean ready() {
        return mProtocolVersion != null && mRobotModel != null && mRadSensorId != null;
    }

    /** Asks the drone for what the DATA message tells, and for its telemetry, until it flows. */
    private void askDrone() {
        if (ready() && System.currentTimeMillis() - mLastTelemetry < 2000) {
            return;
        }
        int id = 0;
        for (int opcode : new int[] {PROTOCOL_VERSION, ROBOT_MODEL, RAD_SENSOR}) {
            toDrone(GET, ++id, opcode);
        }
        toDrone(LISTEN, ++id, FULL_TELEMETRY);
    }

    private void toDrone(int action, int id, int opcode) {
        byte[] packet = {(byte) (0x10 | action), (byte) id, (byte) (opcode >> 8), (byte) opcode, 0};
        try {
            mFlya.send(new DatagramPacket(packet, packet.length, mDrone));
        } catch (IOException e) {
            System.out.println("Wiflink peer: drone not reached, " + e.getMessage());
        }
    }

    /** Takes the drone's answers and passes every packet on to the client. */
    private void receive() {
        byte[] buffer = new byte[256];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        while (!mFlya.isClosed()) {
            try {
                mFlya.receive(datagram);
            } catch (IOException e) {
                return;
            }
            if (datagram.getLength() < 5) {
                continue;
            }
            byte[] packet = Arrays.copyOf(buffer, datagram.getLength());
            int action = packet[0] & 0x0F, opcode = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
            ByteBuffer answer = ByteBuffer.wrap(packet, 5, packet.length - 5).order(ByteOrder.LITTLE_ENDIAN);
            if (action == BROADCAST && opcode == FULL_TELEMETRY) {
                mLastTelemetry = System.currentTimeMillis();
            } else if (action == ACK || action == ERROR) {
                take(opcode, action == ACK ? answer : ByteBuffer.allocate(0));
            }
            Socket client = mClient;
            if (client != null) {
                try {
                    send(client, "FLINK", packet);
                } catch (IOException e) {
                    mClient = null;
                    close(client);
                }
            }
        }
    }

    /** A refused robot model or RAD sensor reads as 0 (Elios, none), as the app's handshake has it. */
    private void take(int opcode, ByteBuffer answer) {
        if (opcode == PROTOCOL_VERSION && answer.remaining() >= 6) {
            mProtocolVersion = new int[] {answer.getShort() & 0xFFFF, answer.getShort() & 0xFFFF, answer.getShort() & 0xFFFF};
        } else if (opcode == ROBOT_MODEL) {
            mRobotModel = answer.hasRemaining() ? (int) answer.get() : 0;
        } else if (opcode == RAD_SENSOR) {
            mRadSensorId = answer.remaining() >= 4 ? answer.getInt() : 0;
        }
    }

    /** One client at a time, taken once the drone has answered; a new one replaces the last. */
    private void serve() {
        while (!mServer.isClosed()) {
            try {
                while (!ready() && !mServer.isClosed()) {
                    Thread.sleep(100);
                }
                Socket client = mServer.accept();
                client.setTcpNoDelay(true);
                handshake(client);
                close(mClient);
                mClient = client;
            } catch (IOException e) {
                if (!mServer.isClosed()) {
                    System.out.println("Wiflink peer: " + e.getMessage());
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handshake(Socket client) throws IOException {
        send(client, "VERSION?", WIFLINK_VERSION.getBytes(StandardCharsets.US_ASCII));
        client.setSoTimeout(1000);
        byte[] reply = new byte[200];
        int length = 0;
        try {
            length = Math.max(0, client.getInputStream().read(reply));
        } catch (SocketTimeoutException e) {
            System.out.println("Wiflink peer: no version from the client");
        }
        String message = new String(reply, 0, length, StandardCharsets.ISO_8859_1);
        if (message.startsWith("OK VERSION\r") && message.substring(11).equalsIgnoreCase("1.0")) {
            System.out.println("Wiflink peer: the client's Wiflink 1.0 is outdated, it needs an update");
        }
        int[] version = mProtocolVersion;
        String data = String.format("{\"status\":\"STATE_ROBOT_READY\",\"flink_protocol_version\":[%d,%d,%d],"
                        + "\"robot_model\":%d,\"rad_sensor\":%b}",
                version[0], version[1], version[2], mRobotModel, mRadSensorId >= 1);
        send(client, "DATA", data.getBytes(StandardCharsets.US_ASCII));
    }

    /** One message in one write, then a pause, so that the client reads each on its own. */
    private synchronized void send(Socket client, String action, byte[] body) throws IOException {
        byte[] head = (action + "\r").getBytes(StandardCharsets.US_ASCII);
        byte[] message = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, message, head.length, body.length);
        client.getOutputStream().write(message);
        try {
            Thread.sleep(MESSAGE_GAP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
