/*
 * Drives the firmware file sender against the drone over a link that can lose chosen frames.
 * connectOverLossyLink connects, splices a recording transmitter into the local pipeline, reloads
 * the firmware transmitter and registers a listener for stages and errors. The test first sends
 * the bundled file three times and injects a failing transfer status each time. It then lets two
 * frames be lost, checks that they are resent before the reboot stage, and checks the last frame's
 * bytes against the asset.
 */
package com.fenvara.GroundStation.transmission.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkPacket;
import com.fenvara.GroundStation.transmission.FlinkPacketEncodingTransmitter;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AircraftFirmwareFileSenderTest {

    /**
     * FRAME and END_TRANSFER are opcodes matched in sendPacket; DROPPED is a mid-file frame index
     * to lose.
     */
    private static final int FRAME = 1539, END_TRANSFER = 1538, DROPPED = 5;
    /** The bundled file's 1000 bytes go in 64-byte frames, the last (15) holds 40. */
    private static final int LAST = 15;

    private AppRun mApp;
    /** Frame indexes that went out, -1 for each end-transfer command. */
    private final List<Integer> mSent = new CopyOnWriteArrayList<>();
    private final List<Integer> mStages = new CopyOnWriteArrayList<>();
    private final List<Integer> mErrors = new CopyOnWriteArrayList<>();
    /** Frames the link loses, each once. */
    private final Set<Integer> mToDrop = new HashSet<>();
    /** The payload of each frame index as last sent. */
    private final Map<Integer, byte[]> mPayloads = new ConcurrentHashMap<>();

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    /** Connects to the drone stand-in over a link that loses the frames in mToDrop once. */
    private AircraftFirmwareFileSender connectOverLossyLink() throws Exception {
        mApp = new AppRun(true, true);
        mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 40000));
        FlinkPacketEncodingTransmitter lossy = new FlinkPacketEncodingTransmitter() {
            @Override
            public void sendPacket(FlinkPacket packet) {
                // The frame index is the payload's first two bytes, little-endian: bytes 0x05,
                // 0x00 give 5. Other packets get -2, which is never in mToDrop and never recorded.
                int frame = packet.getOpcode() == FRAME ? (packet.getPayload()[0] & 0xFF) | (packet.getPayload()[1] & 0xFF) << 8 : -2;
                // remove is true only on the first match, so each listed frame is lost once and
                // its resend goes through.
                if (mToDrop.remove(frame)) {
                    return;
                }
                // Only frames and end-transfer commands (as -1) are logged; other opcodes pass
                // unrecorded.
                if (frame >= 0 || packet.getOpcode() == END_TRANSFER) {
                    mSent.add(frame >= 0 ? frame : -1);
                }
                if (frame >= 0) {
                    // Kept as a clone so the recorded bytes do not share the packet's array.
                    mPayloads.put(frame, packet.getPayload().clone());
                }
                super.sendPacket(packet);
            }
        };
        lossy.setUpstreamTransmitter(SDKCustomPacketTransmitter.getInstance());
        // Installed after the connection completes, so the handshake runs over the normal link and
        // only later traffic passes through lossy.
        GroundStationManager.getLocalPipelineRequestTransmitterInstance().setPacketTransmitter(lossy);

        GroundStationManager.reloadFirmwareTransmitter();
        AircraftFirmwareFileSender sender = GroundStationManager.getAircraftFirmwareFileSender();
        sender.addStatusListener(new AircraftFirmwareFileSender.FileSendingStatusListener() {
            public void onFileSendingStatusUpdate(int step, int currentFrame, int totalFrames) {
                mStages.add(step);
            }
            public void onTransferStatus(int status, int nextFrame) { }
            public void onFrameSent(int status, int frameNumber, int totalFrames) { }
            public void onFileSendingError(int errorCode) {
                mErrors.add(errorCode);
            }
            public void onFileSendingComplete() { }
        });
        return sender;
    }

    @Test
    public void failureStatusesEndTheTransferAndAMissedFrameIsResent() throws Exception {
        AircraftFirmwareFileSender sender = connectOverLossyLink();
        // Status 3: error during transfer, 5: bad file, 6: space exceeded on the aircraft
        int[][] statusToError = {{3, AircraftFirmwareFileSender.TRANSFER_FAILED_ERROR_DURING_TRANSMISSION},
                {5, AircraftFirmwareFileSender.TRANSFER_FAILED_FILE_VERIFICATION_ERROR},
                {6, AircraftFirmwareFileSender.TRANSFER_FAILED_SPACE_EXCEEDED}};
        for (int[] expected : statusToError) {
            mSent.clear();
            mErrors.clear();
            sender.sendBundledFirmwareFile(RuntimeEnvironment.getApplication());
            // Two logged sends show the transfer is under way before the failure status is
            // injected.
            assertTrue(AppRun.runUntil(() -> mSent.size() >= 2, 5000));
            // As the transmitter hands on the drone's status broadcast
            GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getDataTransferStatusDispatcher()
                    .onGetDataTransferStatusCommandResult(0, expected[0], 0);
            // Exactly one error, the one mapped from this status.
            assertEquals(List.of(expected[1]), mErrors);
            int sent = mSent.size();
            // A condition that never holds just waits 300 ms, giving any further sends time to
            // appear.
            AppRun.runUntil(() -> false, 300);
            // The failure ends the transfer with an end-transfer command, and nothing is sent
            // after it.
            assertEquals(-1, (int) mSent.get(sent - 1));
            assertEquals(sent, mSent.size());
        }

        // The drone asks with status 2 for each lost frame, the last one once the empty end
        // frames have begun
        mToDrop.addAll(List.of(DROPPED, LAST));
        mSent.clear();
        mErrors.clear();
        sender.sendBundledFirmwareFile(RuntimeEnvironment.getApplication());

        // Status 1 (verified) comes only once the drone holds every byte, and leads to the reboot
        assertTrue(AppRun.runUntil(() -> mStages.contains(AircraftFirmwareFileSender.STAGE_REBOOT), 10000));
        assertTrue(mErrors.isEmpty());
        // The last send of frame 5 comes after frame 6 first went out, so it is a resend, and
        // frame 6 follows it: sending resumes after the resent frame.
        int resent = mSent.lastIndexOf(DROPPED);
        assertTrue(mSent.toString(), resent > mSent.indexOf(DROPPED + 1));
        assertEquals(DROPPED + 1, (int) mSent.get(resent + 1));
        // Frame 16 lies past the file's frames 0 to 15, so it is an empty end frame; sending it
        // before frame 15 shows the lost last frame was requested only then.
        assertTrue(mSent.toString(), mSent.indexOf(LAST + 1) < mSent.indexOf(LAST));
        // Reads the asset's 1000 bytes to compare with what was sent.
        byte[] file = new byte[1000];
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Firmware/FIRMWARE-ELIOS.BIN")) {
            assertEquals(file.length, in.readNBytes(file, 0, file.length));
        }
        byte[] last = mPayloads.get(LAST);
        // Payload layout: index in bytes 0 and 1, length in byte 2, data from byte 3. Frame 15
        // starts at 15 × 64 = 960, so it carries bytes 960 to 999.
        assertEquals(40, last[2]);
        assertArrayEquals(Arrays.copyOfRange(file, 960, 1000), Arrays.copyOfRange(last, 3, 43));
    }
}
