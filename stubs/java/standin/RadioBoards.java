/*
 * Stand-in for the drone link's two radio boards, ground and air: a device that is not rebuilt
 * here. It lets com.fenvara.MarisSDK and the console program run on one machine (see the
 * README, "Stand-ins"):
 * - ground on 127.0.0.2, air on 127.0.0.3; each announces itself to 127.0.0.1:30003 every second;
 * - the ground board takes the requests of both API ports, 3100 for itself and 3110 for the air
 *   board, and answers each from the values that board holds; setters change them and are ACKed;
 * - the ground board relays the remote controller's RC loop to 127.0.0.1:3112;
 * - each board takes file uploads on its own address, FTP port 21, without a login (MockFtpServer);
 * - flya data passes the boards untouched: the drone (its stand-in or a test) listens on the air
 *   board's 127.0.0.3:3113 itself and answers to 127.0.0.1:3113.
 * Start: standin.RadioBoards [a main class to run against the boards, e.g. com.fenvara.App]
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.session.SessionKeys;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class RadioBoards {

    public final Board ground = new Board("127.0.0.2", "MH_GROUND", 305, 0);
    public final Board air = new Board("127.0.0.3", "MH_AIR", 304, 1);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final List<DatagramSocket> mSockets = new ArrayList<>();
    private int mTicks;

    public static void main(String[] args) throws Exception {
        new RadioBoards().start();
        System.out.println("Radio boards up: ground 127.0.0.2, air 127.0.0.3");
        if (args.length > 0) {
            Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            // The program's last answer arrives after its main returns.
            Thread.sleep(2000);
            System.exit(0);
        }
    }

    /** One board: its address, FTP server and the values that its getters answer with. */
    public static class Board {
        public final InetAddress address;
        public final FakeFtpServer ftp;
        /** Announcing and relaying; false makes the board go quiet as if switched off. */
        public volatile boolean on = true;
        /**
         * The remote controller's 32 channel bytes (ground), relayed in the RC loop: 1 its firmware
         * version, 2 its battery level, the sticks (low and high byte at 3/4, 7/8, 9/10) centred at
         * 12000, 15 the deploy/record switch.
         */
        public final byte[] rcChannels = Arrays.copyOf(new byte[]{0, 12, 87, (byte) 224, 46, 0, 0, (byte) 224, 46, (byte) 224, 46}, 32);
        /** Frames streamed so far (air), counted at 30 fps. */
        public volatile int frames;
        /** Held values, by the id of the request that reads them. */
        public final Map<Integer, byte[]> values = new ConcurrentHashMap<>();
        private final String mHostName;
        private final int mVersion, mIndex;
        private long mScanStart = -1;
        private int mRequests;
        private DatagramSocket mOut;

        Board(String address, String hostName, int version, int index) {
            try {
                this.address = InetAddress.getByName(address);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            mHostName = hostName;
            mVersion = version;
            mIndex = index;
            reset();
            ftp = new FakeFtpServer() {{
                serverSocketFactory = port -> {
                    ServerSocket socket = new ServerSocket();
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(Board.this.address, port));
                    return socket;
                };
            }};
            ftp.setServerControlPort(21);
            UnixFakeFileSystem files = new UnixFakeFileSystem();
            files.add(new DirectoryEntry("/"));
            ftp.setFileSystem(files);
            // The SDK sends no USER/PASS: every connection starts logged in.
            UserAccount user = new UserAccount("board", "", "/");
            ftp.addUserAccount(user);
            CommandHandler connect = ftp.getCommandHandler(CommandNames.CONNECT);
            ftp.setCommandHandler(CommandNames.CONNECT, (command, session) -> {
                session.setAttribute(SessionKeys.USER_ACCOUNT, user);
                session.setAttribute(SessionKeys.CURRENT_DIRECTORY, "/");
                connect.handleCommand(command, session);
            });
        }

        /** The factory settings. */
        private void reset() {
            values.put(0x0B, new byte[]{(byte) mVersion, (byte) (mVersion >> 8)});
            values.put(0x11, new byte[]{1, 0});
            // RF config as SetRFConfig lays it out: radio, bandwidth, channel (MHz above 2401), tx
            // power, distance (int32 LE), tx/rx antenna chains, operation mode, tx rate, network id.
            ByteBuffer rf = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            rf.put((byte) 1).put((byte) 2).put((byte) 39).put((byte) 20).putInt(1000);
            rf.put((byte) 1).put((byte) 3).put((byte) mIndex).put((byte) 0).put("FENVARA".getBytes(StandardCharsets.US_ASCII));
            values.put(0xD2, rf.array());
            values.put(0xD7, new byte[]{1, 5});
            byte[] telemetry = new byte[19];
            telemetry[0] = 48;
            telemetry[1] = 52;
            telemetry[2] = 61;
            values.put(0xD9, telemetry);
            values.put(0xDB, new byte[]{0});
            values.put(0xF0, new byte[]{1});
            values.put(0x2C, new byte[]{0x3F});
            values.put(0xEC, new byte[]{0});
        }

        public boolean hasFile(String path) {
            return ftp.getFileSystem().exists(path);
        }
    }

    public void start() throws IOException {
        for (Board board : new Board[]{ground, air}) {
            board.mOut = bind(board.address, 0);
            board.ftp.start();
        }
        listen(bind(ground.address, 3100), ground, air);
        listen(bind(ground.address, 3110), air, ground);
        mTimer.scheduleAtFixedRate(this::tick, 0, 100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && !(ground.ftp.isStarted() && air.ftp.isStarted()); i++) {
            sleep(10);
        }
    }

    /**
     * Switches the boards off. Their API ports stay bound and answer nothing, as a board on
     * another host would: unbound, 127.0.0.2 hands the app's requests back to the app's own socket
     * on that port, which reads them as replies (a 0x1D request as a one-byte streaming info,
     * ending its receive thread). Boards started later are bound later and take the requests.
     */
    public void stop() {
        mTimer.shutdownNow();
        ground.on = air.on = false;
        for (DatagramSocket socket : mSockets) {
            if (socket.getLocalPort() != 3100 && socket.getLocalPort() != 3110) {
                socket.close();
            }
        }
        ground.ftp.stop();
        air.ftp.stop();
    }

    private DatagramSocket bind(InetAddress address, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        mSockets.add(socket);
        return socket;
    }

    /** Every 100 ms: the RC loop and the frame counter; every second: the announcements. */
    private void tick() {
        try {
            InetAddress app = InetAddress.getByName("127.0.0.1");
            if (ground.on) {
                ByteBuffer rc = ByteBuffer.allocate(40);
                rc.put(new byte[]{0x55, 0x66, 0x00, 0x20, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}).put(ground.rcChannels);
                ground.mOut.send(new DatagramPacket(rc.array(), 40, app, 3112));
            }
            if (air.on) {
                air.frames += 3;
            }
            if (mTicks++ % 10 == 0) {
                for (Board board : new Board[]{ground, air}) {
                    if (board.on) {
                        byte[] hello = new byte[128];
                        byte[] name = board.mHostName.getBytes(StandardCharsets.US_ASCII);
                        System.arraycopy(name, 0, hello, 64, name.length);
                        board.mOut.send(new DatagramPacket(hello, hello.length, app, 30003));
                    }
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void listen(DatagramSocket socket, Board board, Board remote) {
        new Thread(() -> {
            byte[] buffer = new byte[300];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    byte[] reply = ground.on && board.on ? handle(board, remote, Arrays.copyOf(buffer, packet.getLength())) : null;
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "radio board " + socket.getLocalPort()).start();
    }

    /** A frame: A5, id, checksum (8-bit sum of all other bytes), length, data; zero-padded to 300. */
    static byte[] frame(int id, byte[] data) {
        byte[] frame = new byte[300];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) id;
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        byte sum = 0;
        for (int i = 0; i < data.length + 4; i++) {
            sum += frame[i];
        }
        frame[2] = sum;
        return frame;
    }

    private static byte[] ack(int id, boolean accepted) {
        return frame(0xFF, new byte[]{accepted ? (byte) 0xBB : (byte) 0xCC, (byte) id});
    }

    /** Answers one request frame from the board's values; null for a frame that is not one. */
    synchronized byte[] handle(Board board, Board remote, byte[] request) {
        if (request.length < 4 || request[0] != (byte) 0xA5 || request.length < 4 + (request[3] & 0xFF)) {
            return null;
        }
        int id = request[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(request, 4, 4 + (request[3] & 0xFF));
        if (frame(id, data)[2] != request[2]) {
            return null;
        }
        byte[] rf = ground.values.get(0xD2);
        byte[] encoding = board.values.get(0xD7);
        ByteBuffer out = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        board.mRequests++;
        switch (id) {
            case 0x0B: case 0x11: case 0xD2: case 0xD7: case 0xD9: case 0xDB: case 0xF0: case 0x2C:
                return frame(id, board.values.get(id));
            case 0x10: case 0xD1: case 0xD6: case 0xDA: case 0xEC:
                board.values.put(id == 0xEC ? id : id + 1, data);
                return ack(id, true);
            case 0xEF:
                // Binding runs at once while the other board is on: 8 ended well, 6 failed, 7 stopped.
                board.values.put(0xF0, new byte[]{(byte) (data[0] == 0 ? 7 : remote.on ? 8 : 6)});
                return ack(id, true);
            case 0xE6:
                // Quick switch: op 0 sets the channel, op 1 the frequency less 2401; both move the link.
                if (data[0] != 0 && data[0] != 1) {
                    return ack(id, false);
                }
                rf[2] = data[1];
                return ack(id, true);
            case 0x0C: case 0x0F:
                boolean magic = Arrays.equals(data, new byte[]{0x0D, 0x0E, 0x0A, 0x0D});
                if (magic && id == 0x0C) {
                    board.reset();
                }
                return ack(id, magic);
            case 0xE2:
                board.mScanStart = System.currentTimeMillis();
                return ack(id, true);
            case 0xFB:
                return ack(id, true);
            case 0xE3:
                return frame(id, new byte[]{(byte) (board.mScanStart >= 0 && System.currentTimeMillis() - board.mScanStart >= 1000 ? 1 : 0)});
            case 0xE4:
                // 61 channels from 2410 MHz: the link's own channel is busy, the others hold noise.
                out.put((byte) 61).putShort((short) 2410);
                for (int f = 2410; f <= 2470; f++) {
                    boolean link = f == 2401 + (rf[2] & 0xFF);
                    out.put((byte) (link ? -40 : -95)).put((byte) (link ? -35 : -90)).put((byte) (link ? 100 : 0));
                }
                break;
            case 0xE5:
                out.put((byte) (remote.on ? 1 : 0)).put((byte) 30);
                break;
            case 0xEB:
                // RF info: operation mode (0 ground master, 1 air slave), bandwidth, frequency,
                // tx power, tx/rx rate, snr, two antenna levels, then byte/packet counters.
                out.put((byte) board.mIndex).put(rf[1]).putShort((short) (2401 + (rf[2] & 0xFF))).put(rf[3]);
                out.put(rf[11]).put(rf[11]).put((byte) 30).put((byte) -45).put((byte) -47);
                out.put((byte) board.mRequests).put((byte) board.mRequests).put((byte) remote.mRequests).put((byte) remote.mRequests);
                break;
            case 0xD8:
                // The other board's status as RemoteStatus holds it.
                out.put((byte) (remote.on ? 1 : 0));
                out.put(Arrays.copyOf(remote.address.getHostAddress().getBytes(StandardCharsets.US_ASCII), 20));
                out.put(Arrays.copyOf(remote.address.getHostAddress().getBytes(StandardCharsets.US_ASCII), 20));
                out.put((byte) 30).put(rf[3]).put(rf[1]).put(rf[11]).put(rf[11]).put((byte) remote.mRequests);
                out.put((byte) (remote.on ? 1 : 0)).put(remote.values.get(0xD7)[1]);
                break;
            case 0x1D:
                // Streaming info: mux, state, protocol, bitrate (x100 kbps), frame counter, reserved,
                // picture width and height, fps, quality.
                out.put(data[0]).put((byte) 1).put((byte) 0).put((byte) 40).putInt(board.frames).put((byte) 0);
                out.putShort((short) 1280).putShort((short) 720).put((byte) 30).put(encoding[1]);
                break;
            case 0x28:
                out.put(data[0]).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 30).putShort((short) 1920).putShort((short) 1080);
                break;
            case 0x30:
                out.put(data[0]).put(encoding[0]).put((byte) 40).put((byte) 30).put((byte) 25).put(encoding[1]);
                break;
            case 0xFD:
                // 0: the uploaded update is in place.
                out.put((byte) (board.hasFile("/update_files/neptun_gen.update") ? 0 : 1));
                break;
            default:
                return null;
        }
        return frame(id, Arrays.copyOf(out.array(), out.position()));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
