/*
 * Checks how the handshake recovers from one lost request. A packet transmitter that swallows the
 * first robot ID request is spliced into the local pipeline before launch, and a handshake
 * listener records each event with its wall-clock time. Once the connection state reaches 4, the
 * test reads the events after the drop and checks three things: the gap from the drop to the
 * timeout is about 2 s and from the timeout to the next attempt about 1 s; the new attempt starts
 * at step 1; and it finishes without another timeout, reporting the robot ID.
 */
package com.fenvara.GroundStation.transmission.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A handshake step left unanswered times out after 2 s, and a second later the
 * handshake starts again from the protocol version step and completes against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeRetryTest {

    /**
     * Opcode matched in sendPacket below; only the first packet carrying it is lost.
     */
    private static final int GET_ROBOT_ID = 10;

    private AppRun mApp;
    /**
     * Parallel to mTimes: entry i of mTimes is the time event i was logged, which the gap checks
     * rely on.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final List<Long> mTimes = new ArrayList<>();
    /**
     * Set on the first drop, so the retry's robot ID request passes through.
     */
    private boolean mDropped;

    @After
    public void tearDown() {
        mApp.stop();
    }

    /**
     * Synchronized, as is the check block below, so each event and its time are added together and
     * read as an aligned pair.
     */
    private synchronized void log(String event) {
        mEvents.add(event);
        mTimes.add(System.currentTimeMillis());
    }

    @Test
    public void anUnansweredStepTimesOutAndTheHandshakeRestartsFromTheFirstStep() throws Exception {
        mApp = new AppRun(true, true);
        // The link loses the first robot ID request (step 2), so the drone never answers it.
        FlinkPacketEncodingTransmitter lossy = new FlinkPacketEncodingTransmitter() {
            @Override
            public void sendPacket(FlinkPacket packet) {
                if (packet.getOpcode() == GET_ROBOT_ID && !mDropped) {
                    mDropped = true;
                    log("dropped");
                    return;
                }
                super.sendPacket(packet);
            }
        };
        // Packets that survive go upstream to the SDK custom packet transmitter.
        lossy.setUpstreamTransmitter(SDKCustomPacketTransmitter.getInstance());
        GroundStationManager.getLocalPipelineRequestTransmitterInstance().setPacketTransmitter(lossy);
        SDKConnectionStateManager.getInstance().addHandshakeListener(new Handshaker.OnHandshakeStatusChangeListener() {
            public void onHandshakeAttempt(int attemptCount) {
                log("attempt");
            }

            public void onHandshakeStep(int currentStep) {
                log("step " + currentStep);
            }

            public void onHandshakeComplete(Handshaker.HandshakeData data) {
                log("complete " + data.robotID.trim());
            }

            public void onTimeout() {
                log("timeout");
            }
        });
        // Launched only after the lossy transmitter and listener are in place, so the very first
        // handshake runs through them.
        mApp.launch();

        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 60000));
        List<String> after;
        synchronized (this) {
            int dropped = mEvents.indexOf("dropped");
            after = new ArrayList<>(mEvents.subList(dropped + 1, mEvents.size()));
            // Index dropped+1 should be the timeout and dropped+2 the next attempt; a drop at t
            // and a timeout at t+2050 gives timedOut 2050, inside [1900, 3000).
            long timedOut = mTimes.get(dropped + 1) - mTimes.get(dropped), restarted = mTimes.get(dropped + 2) - mTimes.get(dropped + 1);
            assertTrue("timed out after " + timedOut + " ms", timedOut >= 1900 && timedOut < 3000);
            assertTrue("restarted after " + restarted + " ms", restarted >= 900 && restarted < 2000);
        }
        assertEquals(Arrays.asList("timeout", "attempt", "step 1", "step 2"), after.subList(0, 4));
        // Index 0 is the expected timeout itself, so the search starts at 1.
        assertFalse(after.subList(1, after.size()).contains("timeout"));
        assertEquals("complete STANDIN-0001", after.get(after.size() - 1));
    }
}
