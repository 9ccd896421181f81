/*
 * Runs the MarisSDK singleton against a pair of RadioBoards that are started once for the whole
 * class. Each test makes requests through the SDK's callback API and checks the replies and the
 * values the boards keep. Poll turns callbacks into plain results: it completes a future on the
 * first callback and counts every callback, so tests can show that a poller stopped. The boards
 * and the SDK are shared by all tests, so any test that switches a board off restores both boards
 * in a finally block. Board discovery is waited for with waitFor instead of fixed sleeps.
 */
package com.fenvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RadioBoards;

/** The SDK's jobs (S1-S10) and the console program (C1) against the radio-board stand-in. */
public class MarisSDKBoardsTest {

    /**
     * Shared by every test. getInstance returns one SDK, so its timers, callbacks and discovered
     * boards carry over from one test to the next.
     */
    private static RadioBoards sBoards;
    private static MarisSDK sSdk;

    @BeforeClass
    public static void startBoards() throws Exception {
        sBoards = new RadioBoards();
        sBoards.start();
        sSdk = MarisSDK.getInstance();
        // No test may start until both boards are discovered; waitFor fails the class setup after
        // about 15 s.
        waitFor(() -> sSdk.getNetworkBoardDiscovery().getBoards().size() == 2);
    }

    /** The SDK drops the boards 5 s after they go quiet, so later tests find none. */
    @AfterClass
    public static void stopBoards() throws Exception {
        sBoards.stop();
        waitFor(() -> sSdk.getNetworkBoardDiscovery().getBoards().isEmpty());
        Thread.sleep(200);
    }

    /**
     * Checks up to 150 times, 100 ms apart, which is about 15 s, and stops as soon as the
     * condition holds. The last assert checks the condition once more, so a timeout fails the test
     * instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs one request and returns its result; an onError fails with the SDK's message. */
    private static <T> T call(Consumer<MarisTwoParamsCallback<TypeWrapper<T>, String>> request) throws Exception {
        // The SDK answers with a TypeWrapper. get waits at most 5 s and getReturnType unwraps the
        // value.
        Poll<TypeWrapper<T>> result = new Poll<>();
        request.accept(result);
        return result.get().getReturnType();
    }

    /**
     * Returns the text of the AssertionError that Poll builds from onError, which is the SDK's
     * error message. A request that succeeds fails with "no error". A request that never calls
     * back ends in a TimeoutException from get, which is not caught here.
     */
    private static <T> String error(Consumer<MarisTwoParamsCallback<TypeWrapper<T>, String>> request) throws Exception {
        try {
            call(request);
        } catch (AssertionError e) {
            return e.getMessage();
        }
        throw new AssertionError("no error");
    }

    /** Keeps the first result of a request or poller and counts its callbacks. */
    private static class Poll<V> implements MarisTwoParamsCallback<V, String> {
        /**
         * complete and completeExceptionally take effect only the first time, so first keeps the
         * first outcome while count goes up on every callback.
         */
        final CompletableFuture<V> first = new CompletableFuture<>();
        final AtomicInteger count = new AtomicInteger();

        @Override
        public void onSuccess(V value) {
            count.incrementAndGet();
            first.complete(value);
        }

        @Override
        public void onError(String error) {
            count.incrementAndGet();
            // The error is wrapped as an AssertionError so get can rethrow it directly and error()
            // can read its message.
            first.completeExceptionally(new AssertionError(error));
        }

        V get() throws Exception {
            try {
                // A missing callback ends here in a TimeoutException after 5 s.
                return first.get(5, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // The cast holds because onError is the only path that completes the future
                // exceptionally, and it always uses an AssertionError.
                throw (AssertionError) e.getCause();
            }
        }
    }

    @Test
    public void consoleProgramPrintsBothVersionsAndTheBindingStatus() throws Exception {
        // System.out is swapped for a buffer so the test can read what App.main prints. The
        // finally block restores it even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            App.main(new String[0]);
            // Waits for the air version line followed by a line holding the first entry the ground
            // board keeps under 0xF0.
            waitFor(() -> printed.toString().contains("Air version is 304\n" + sBoards.ground.values.get(0xF0)[0] + "\n"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("Hello Maris!\n"));
        assertTrue(printed.toString().contains("Ground version is 305\n"));
    }

    @Test
    public void connectionNoticeFollowsTheBoardsAndOneBoardSendsNoFlyaDataOrFiles() throws Exception {
        // The SDK's callback writes this list while waitFor reads it from the test thread, so a
        // thread-safe list is used.
        List<String> notices = new CopyOnWriteArrayList<>();
        sSdk.notifyIfGroundAndAirAreConnectedOrDisconnected(new MarisTwoParamsCallback<String, String>() {
            @Override
            public void onSuccess(String value) {
                notices.add(value);
            }

            @Override
            public void onError(String error) {
                notices.add(error);
            }
        });
        // The finally block clears the notices, then turns both boards back on and waits until
        // both are discovered. Later tests therefore get two boards, and notices.get(0) is the
        // first notice after the restore.
        try {
            oneBoardThenNone(notices);
        } finally {
            notices.clear();
            sBoards.air.on = true;
            sBoards.ground.on = true;
            waitFor(() -> sSdk.getNetworkBoardDiscovery().getBoards().size() == 2);
        }
        assertEquals("At least ground is connected", notices.get(0));
        assertEquals("305", call(sSdk::getVersionGround));
    }

    private void oneBoardThenNone(List<String> notices) throws Exception {
        // With air off only ground answers: the notice says ground is connected and discovery
        // lists one board.
        sBoards.air.on = false;
        waitFor(() -> notices.contains("At least ground is connected"));
        assertEquals(1, sSdk.getNetworkBoardDiscovery().getBoards().size());

        // Flya data and uploads need both boards: with one, nothing is sent and no callback comes.
        File firmware = File.createTempFile("firmware", ".update");
        Poll<TypeWrapper<String>> upload = new Poll<>();
        Poll<String> sent = new Poll<>();
        try (DatagramSocket drone = new DatagramSocket(null)) {
            drone.setReuseAddress(true);
            drone.bind(new InetSocketAddress("127.0.0.3", 3113));
            // A SocketTimeoutException after 1 s is the expected result: it shows no datagram was
            // sent.
            drone.setSoTimeout(1000);
            sSdk.sendDataFlya(new byte[]{1, 2, 3}, "drone", sent);
            sSdk.uploadFirmwareFileGround(firmware.getPath(), upload);
            try {
                drone.receive(new DatagramPacket(new byte[96], 96));
                throw new AssertionError("flya data sent with one board");
            } catch (SocketTimeoutException expected) {
                // nothing sent
            }
        }
        // Neither callback ran even once, and the ground board did not store the firmware file.
        assertEquals(0, sent.count.get());
        assertEquals(0, upload.count.get());
        assertFalse(sBoards.ground.hasFile("/update_files/neptun_gen.update"));

        // With ground off as well, requests fail with their "Not connected" texts, and factory
        // default uses the same text for both boards.
        sBoards.ground.on = false;
        waitFor(() -> notices.contains("No boards are connected"));
        // C1's errors when no board answers
        assertEquals("Get Version Ground, Not connected", error(sSdk::getVersionGround));
        assertEquals("Get Version Air, Not connected", error(sSdk::getVersionAir));
        assertEquals("Set Factory Default, Not connected", error(sSdk::setFactoryDefaultGround));
        assertEquals("Set Factory Default, Not connected", error(sSdk::setFactoryDefaultAir));
    }

    @Test
    public void versionsOfBothBoards() throws Exception {
        // The ground board reports version 305 and the air board reports 304.
        assertEquals("305", call(sSdk::getVersionGround));
        assertEquals("304", call(sSdk::getVersionAir));
    }

    @Test
    public void pollersReportUntilStopped() throws Exception {
        Poll<TypeWrapper<RFInfo>> rfGround = new Poll<>();
        Poll<TypeWrapper<RFInfo>> rfAir = new Poll<>();
        Poll<TypeWrapper<MicrohardTelemetry>> temperatureGround = new Poll<>();
        Poll<TypeWrapper<MicrohardTelemetry>> temperatureAir = new Poll<>();
        Poll<TypeWrapper<RemoteStatus>> remote = new Poll<>();
        sSdk.getRFInfoGround(rfGround);
        sSdk.getRFInfoAir(rfAir);
        sSdk.getMicrohardTelemetryGround(temperatureGround);
        sSdk.getMicrohardTelemetryAir(temperatureAir);
        sSdk.getRemoteStatus(remote);
        // Ground runs in mode 0 and air in mode 1. The air frequency is 2401 plus the third byte
        // of ground's 0xD2 value read unsigned, so a byte of (byte) 0xC8 adds 200 rather than -56.
        assertEquals(0, rfGround.get().getReturnType().getOperationMode());
        RFInfo air = rfAir.get().getReturnType();
        assertEquals(1, air.getOperationMode());
        assertEquals(2401 + (sBoards.ground.values.get(0xD2)[2] & 0xFF), air.getChannelFrequency());
        assertEquals(48, temperatureGround.get().getReturnType().getMicrohardTemperature());
        assertEquals(61, temperatureAir.get().getReturnType().getNeptuneCPUTemperature());
        RemoteStatus status = remote.get().getReturnType();
        assertEquals(1, status.getConnectionStatus());
        assertEquals("127.0.0.3", status.getBoardIP().trim());
        // A second callback from the ground RF poller and the remote poller shows they keep
        // reporting instead of answering once.
        waitFor(() -> rfGround.count.get() > 1 && remote.count.get() > 1);

        sSdk.stopRFInfoGroundTimer();
        sSdk.stopRFInfoAirTimer();
        sSdk.stopTemperatureGroundTimer();
        sSdk.stopTemperatureAirTimer();
        sSdk.stopRemoteStatusTimer();
        // The 300 ms pause lets any report already on its way arrive. After that, every counter
        // must stay the same for 1.2 s.
        Thread.sleep(300);
        List<Poll<?>> polls = List.of(rfGround, rfAir, temperatureGround, temperatureAir, remote);
        int[] counts = polls.stream().mapToInt(p -> p.count.get()).toArray();
        Thread.sleep(1200);
        assertArrayEquals(counts, polls.stream().mapToInt(p -> p.count.get()).toArray());
    }

    @Test
    public void aCommandWorksAfterAFailedSend() throws Exception {
        try (DatagramSocket board = new DatagramSocket(null)) {
            board.setReuseAddress(true);
            board.bind(new InetSocketAddress("127.0.0.4", 3120));
            board.setSoTimeout(5000);
            MarisAPI api = new MarisAPI(InetAddress.getByName("127.0.0.4"), 3120, new MarisMessageWrapper());
            // more than one datagram holds: the send fails
            api.sendPacket(new byte[70000], null);
            // The pause lets the failed send finish. The version request that follows must still
            // reach the socket, which shows the failure left the API able to send.
            Thread.sleep(300);
            Poll<TypeWrapper<String>> version = new Poll<>();
            api.getVersion(version);
            DatagramPacket request = new DatagramPacket(new byte[300], 300);
            board.receive(request);
            // A5, id 0x0B, checksum, length 2, version 305
            board.send(new DatagramPacket(new byte[]{(byte) 0xA5, 0x0B, (byte) 0xE4, 2, 0x31, 0x01}, 6, request.getSocketAddress()));
            assertEquals("305", version.get().getReturnType());
        }
    }

    @Test
    public void aCommandPortInUseIsReported() throws Exception {
        try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.4", 3121))) {
            // The port is already bound here, so the MarisAPI constructor must throw
            // SocketException to its caller.
            assertThrows(SocketException.class, () -> new MarisAPI(InetAddress.getByName("127.0.0.4"), 3121, new MarisMessageWrapper()));
        }
    }

    @Test
    public void rfConfigQuickSwitchScanModeAndChannelScan() throws Exception {
        // The name is padded with zero bytes to 20. trim strips characters up to U+0020, NUL
        // included, so the read-back name compares as "LINK-7".
        byte[] network = Arrays.copyOf("LINK-7".getBytes(), 20);
        // 100000 m needs the third distance byte
        RFConfig config = new RFConfig((byte) 1, (byte) 3, (byte) 29, (byte) 17, (byte) 0xA0, (byte) 0x86, (byte) 0x01, (byte) 0,
                (byte) 2, (byte) 2, (byte) 0, (byte) 4, network);
        String ack = call(c -> sSdk.setupRFConfig(config, c));
        assertEquals("Setup RF Config successfully", ack);
        RFConfigResult result = call(sSdk::getRFConfig);
        assertEquals(100000, result.getWirelessDistance());
        assertEquals(29, result.getChannelFrequency());
        assertEquals("LINK-7", result.getNetworkIdName().trim());

        // Switching to 2450 sets channel 49, which is 2450 − 2401, the same base the RF poller
        // uses.
        ack = call(c -> sSdk.quickSwitchMicrohardParams(new QuickSwitchMicrohardParams((byte) 1, 2450), c));
        result = call(sSdk::getRFConfig);
        assertEquals(49, result.getChannelFrequency());
        // Mode byte 2 with frequency 0 makes the SDK report its quick switch error text.
        assertEquals("An error occured when calling quick switch microhard params",
                MarisSDKBoardsTest.<String>error(c -> sSdk.quickSwitchMicrohardParams(new QuickSwitchMicrohardParams((byte) 2, 0), c)));

        ack = call(c -> sSdk.setMicrohardScanChannelMode(new MicrohardScanChannelMode((byte) 1), c));
        MicrohardScanChannelMode mode = call(sSdk::getMicrohardScanChannelMode);
        assertEquals(1, mode.getScanMode());

        // The scan takes the board a second; the SDK asks every second whether it is ready.
        List<ScanResult> results = call(sSdk::getChannelsScanResults);
        // The index 2450 − 2410 = 40 assumes one result per MHz starting at 2410, which makes 61
        // results cover 2410 to 2470.
        assertEquals(61, results.size());
        assertEquals(2410, results.get(0).getFrequency());
        assertEquals(100, results.get(2450 - 2410).getActivity());
        assertEquals(0, results.get(0).getActivity());
    }

    @Test
    public void discoverMeAndBinding() throws Exception {
        String discoverable = call(c -> sSdk.setMicrohardDiscoverMe((byte) 1, c));
        assertEquals("Successfully called microhard discover me", discoverable);
        Byte ack = call(c -> sSdk.setMicrohardBinding((byte) 0, c));
        // Both sides are cast to byte, so 0xBB (−69 as a byte) matches the acknowledgement.
        assertEquals((byte) 0xBB, (byte) ack);
        Byte status = call(sSdk::getMicrohardBindingStatus);
        // Binding status reads 7 after binding with 0 and 8 after binding with 1.
        assertEquals(7, (byte) status);
        ack = call(c -> sSdk.setMicrohardBinding((byte) 1, c));
        status = call(sSdk::getMicrohardBindingStatus);
        assertEquals(8, (byte) status);
    }

    @Test
    public void encodingCaptureAndStreaming() throws Exception {
        String ack = call(c -> sSdk.setDynamicEncoding(new DynamicEncoding((byte) 0, (byte) 9), c));
        DynamicEncoding encoding = call(sSdk::getDynamicEncoding);
        assertEquals(0, encoding.getMode());
        assertEquals(9, encoding.getQuality());
        // The quality 9 set through dynamic encoding is also what the video encoding quality
        // reports for mux 1.
        VideoEncodingQuality quality = call(c -> sSdk.getVideoEncodingQuality((byte) 1, c));
        assertEquals(1, quality.getMux());
        assertEquals(9, quality.getQl());
        CaptureInputStatus capture = call(c -> sSdk.getCaptureInputStatus((byte) 1, c));
        assertEquals(1920, capture.getResolutionWidth());
        assertEquals(1080, capture.getResolutionHeight());
        StreamingOperationState state = call(sSdk::getStreamingOperationState);
        assertTrue(state.getBit1());

        // past 65535 frames the counter needs its upper bytes
        sBoards.air.frames = 200000;
        Poll<TypeWrapper<StreamingInfo>> info = new Poll<>();
        sSdk.getStreamingInfo((byte) 0, info);
        StreamingInfo streaming = info.get().getReturnType();
        sSdk.stopStreamingInfoTimer();
        // The range allows the frame counter to move on while the request is in flight. The timer
        // is stopped right after the first report, because getStreamingInfo keeps polling.
        assertTrue(streaming.getFrameCounter() >= 200000 && streaming.getFrameCounter() < 210000);
        assertEquals(1280, streaming.getPicWidth());
        assertEquals(9, streaming.getQuality());
    }

    @Test
    public void csiConfigFactoryDefaultAndReboot() throws Exception {
        // CSIConfig is compared with equals. A factory default on ground resets it to (1, 0), so
        // the set value must be checked before the reset.
        String ack = call(c -> sSdk.setCSIConfig(new CSIConfig((byte) 2, (byte) 1), c));
        CSIConfig csi = call(sSdk::getCSIConfig);
        assertEquals(new CSIConfig((byte) 2, (byte) 1), csi);
        ack = call(sSdk::setFactoryDefaultGround);
        assertEquals("Set factory default correctly", ack);
        csi = call(sSdk::getCSIConfig);
        assertEquals(new CSIConfig((byte) 1, (byte) 0), csi);
        ack = call(sSdk::rebootSystemGround);
        assertEquals("Reboot correctly", ack);
        ack = call(sSdk::rebootSystemAir);
        assertEquals("Reboot correctly", ack);
    }

    @Test
    public void firmwareAndEncodingFilesReachTheBoards() throws Exception {
        // One 3-byte temporary file serves as both firmware and encoding file. Both boards store
        // firmware under the same fixed path whatever the local name, while the encoding file goes
        // only to the air board.
        File firmware = File.createTempFile("firmware", ".update");
        Files.write(firmware.toPath(), new byte[]{7, 7, 7});
        Poll<TypeWrapper<String>> ground = new Poll<>(), air = new Poll<>();
        sSdk.uploadFirmwareFileGround(firmware.getPath(), ground);
        sSdk.uploadFirmwareFileAir(firmware.getPath(), air);
        assertEquals("Update FW finished", ground.get().getReturnType());
        assertEquals("Update FW finished", air.get().getReturnType());
        assertTrue(sBoards.ground.hasFile("/update_files/neptun_gen.update"));
        assertTrue(sBoards.air.hasFile("/update_files/neptun_gen.update"));

        String done = call(c -> sSdk.uploadDynamicEncodingFile(firmware.getPath(), c));
        assertEquals("Update Dynamic Encoding finished", done);
        assertTrue(sBoards.air.hasFile("/encoding_quality_8mh.cfg"));
        assertFalse(sBoards.ground.hasFile("/encoding_quality_8mh.cfg"));
        // A count of 1 means each upload reported "Update FW finished" once and nothing more.
        assertEquals(1, ground.count.get());
        assertEquals(1, air.count.get());
    }

    @Test
    public void firmwareStatusPollingOutlastsAnotherCall() throws Exception {
        File firmware = File.createTempFile("firmware", ".update");
        // The file is deleted first, so waitFor detects this upload and not a file left by an
        // earlier test.
        sBoards.ground.ftp.getFileSystem().delete("/update_files/neptun_gen.update");
        Poll<TypeWrapper<String>> ground = new Poll<>();
        sSdk.uploadFirmwareFileGround(firmware.getPath(), ground);
        // The status polling starts 2 s after the file is stored.
        waitFor(() -> sBoards.ground.hasFile("/update_files/neptun_gen.update"));
        // The pause places the version request inside the 2 s before status polling starts, and
        // the upload must still finish after that request.
        Thread.sleep(500);
        assertEquals("305", call(sSdk::getVersionGround));
        assertEquals("Update FW finished", ground.get().getReturnType());
    }

    @Test
    public void rcLoopReachesTheRegisteredCallback() throws Exception {
        // The channel value is set before registering, so the first loop report already carries
        // it.
        sBoards.ground.rcChannels[15] = 2;
        Poll<TypeWrapper<RcLoop>> rc = new Poll<>();
        sSdk.registerRCCallback(rc);
        RcLoop loop = rc.get().getReturnType();
        // Registering null afterwards leaves later tests without this callback.
        sSdk.registerRCCallback(null);
        assertEquals(0x55, loop.getHeader0());
        assertEquals(2, loop.getChannels()[15]);
    }

    @Test
    public void stoppedRcLoopReportsNoMore() throws Exception {
        Poll<TypeWrapper<RcLoop>> rc = new Poll<>();
        sSdk.registerRCCallback(rc);
        // Waiting for a first report shows the loop is running before it is stopped.
        rc.get();
        sSdk.stopRcLoop();
        try {
            // The 300 ms pause lets reports already on their way arrive. The count must then stay
            // the same for 500 ms.
            Thread.sleep(300);
            int count = rc.count.get();
            Thread.sleep(500);
            assertEquals(count, rc.count.get());
        } finally {
            sSdk.registerRCCallback(null);
            // The loop starts again when the boards connect again.
            sBoards.air.on = false;
            sBoards.ground.on = false;
            // Both boards go off until discovery is empty, then on until both are found again,
            // which restarts the loop for later tests.
            waitFor(() -> sSdk.getNetworkBoardDiscovery().getBoards().isEmpty());
            sBoards.air.on = true;
            sBoards.ground.on = true;
            waitFor(() -> sSdk.getNetworkBoardDiscovery().getBoards().size() == 2);
        }
    }

    @Test
    public void flyaDataBothWays() throws Exception {
        try (DatagramSocket drone = new DatagramSocket(null)) {
            drone.setReuseAddress(true);
            drone.bind(new InetSocketAddress("127.0.0.3", 3113));
            drone.setSoTimeout(5000);
            List<byte[]> received = new CopyOnWriteArrayList<>();
            // This Poll overrides onSuccess to record every datagram, not only the first one, and
            // it does not touch count.
            sSdk.getDataFlya(new Poll<TypeWrapper<byte[]>>() {
                @Override
                public void onSuccess(TypeWrapper<byte[]> value) {
                    received.add(value.getReturnType());
                }
            });
            Poll<String> sent = new Poll<>();
            sSdk.sendDataFlya(new byte[]{0x11, 1, 0, 1}, "drone", sent);
            assertEquals("Successfully sent data", sent.get());
            DatagramPacket packet = new DatagramPacket(new byte[96], 96);
            drone.receive(packet);
            assertArrayEquals(new byte[]{0x11, 1, 0, 1}, Arrays.copyOf(packet.getData(), packet.getLength()));
            // A shorter datagram after a longer one arrives as its own bytes alone
            byte[] longer = new byte[40];
            Arrays.fill(longer, (byte) 7);
            drone.send(new DatagramPacket(longer, 40, new InetSocketAddress("127.0.0.1", 3113)));
            drone.send(new DatagramPacket(new byte[]{0x16, 1, 0, 1, 9}, 5, new InetSocketAddress("127.0.0.1", 3113)));
            waitFor(() -> received.size() == 2);
            assertArrayEquals(longer, received.get(0));
            assertArrayEquals(new byte[]{0x16, 1, 0, 1, 9}, received.get(1));
        }
    }
}
