package com.fenvara.GroundStation.transmission.filetransfer;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AircraftFirmwareFileSenderTest {

    private static final int FRAME = 1539, END_TRANSFER = 1538, DROPPED = 5;

    private AppRun mApp;
    /** Frame indexes that went out, -1 for each end-transfer command. */
    private final List<Integer> mSent = new CopyOnWriteArrayList<>();
    private final List<Integer> mStages = new CopyOnWriteArrayList<>();
    private final List<Integer> mErrors = new CopyOnWriteArrayList<>();
    private boolean mDropped;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    /** Connects to the drone stand-in over a link that loses frame DROPPED once. */
    private AircraftFirmwareFileSender connectOverLossyLink() throws Exception {
        mApp = new AppRun(true, true);
        mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 40000));
        FlinkPacketEncodingTransmitter lossy = new FlinkPacketEncodingTransmitter() {
            @Override
            public void sendPacket(FlinkPacket packet) {
                int frame = packet.getOpcode() == FRAME ? (packet.getPayload()[0] & 0xFF) | (packet.getPayload()[1] & 0xFF) << 8 : -2;
                if (frame == DROPPED && !mDropped) {
                    mDropped = true;
                    return;
                }
                if (frame >= 0 || packet.getOpcode() == END_TRANSFER) {
                    mSent.add(frame >= 0 ? frame : -1);
                }
                super.sendPacket(packet);
            }
        };
        lossy.setUpstreamTransmitter(SDKCustomPacketTransmitter.getInstance());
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
        mDropped = true;
        // Status 3: error during transfer, 5: bad file, 6: space exceeded on the aircraft
        int[][] statusToError = {{3, AircraftFirmwareFileSender.TRANSFER_FAILED_ERROR_DURING_TRANSMISSION},
                {5, AircraftFirmwareFileSender.TRANSFER_FAILED_FILE_VERIFICATION_ERROR},
                {6, AircraftFirmwareFileSender.TRANSFER_FAILED_SPACE_EXCEEDED}};
        for (int[] expected : statusToError) {
            mSent.clear();
            mErrors.clear();
            sender.sendBundledFirmwareFile(RuntimeEnvironment.getApplication());
            assertTrue(AppRun.runUntil(() -> mSent.size() >= 2, 5000));
            // As the transmitter hands on the drone's status broadcast
            GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getDataTransferStatusDispatcher()
                    .onGetDataTransferStatusCommandResult(0, expected[0], 0);
            assertEquals(List.of(expected[1]), mErrors);
            int sent = mSent.size();
            AppRun.runUntil(() -> false, 300);
            assertEquals(-1, (int) mSent.get(sent - 1));
            assertEquals(sent, mSent.size());
        }

        // The drone asks for the lost frame with status 2
        mDropped = false;
        mSent.clear();
        mErrors.clear();
        sender.sendBundledFirmwareFile(RuntimeEnvironment.getApplication());

        // Status 1 (verified) comes only once the drone holds every byte, and leads to the reboot
        assertTrue(AppRun.runUntil(() -> mStages.contains(AircraftFirmwareFileSender.STAGE_REBOOT), 10000));
        assertTrue(mErrors.isEmpty());
        int resent = mSent.lastIndexOf(DROPPED);
        assertTrue(mSent.toString(), resent > mSent.indexOf(DROPPED + 1));
        assertEquals(DROPPED + 1, (int) mSent.get(resent + 1));
    }
}
