package com.fenvara.GroundStation.transmission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvara.GroundStation.transmission.flink.FlinkDataTransmitter;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the Flink link rests on, through the local pipeline joined as
 * GroundStationManager joins it (command, request, encoding transmitters) over a flya channel
 * that keeps what the app sends and hands in what the aircraft answers.
 */
public class FlinkLinkTest {

    private static final int ALTITUDE = 262, MASTER = 0x10, SLAVE = 0x20, BROADCAST = 5, ACK = 6, ERROR = 7;

    private final List<byte[]> mSent = new ArrayList<>();
    /** What the callbacks got, in order: "A status altitude", "B ...", "bcast ...". */
    private final List<String> mResults = new ArrayList<>();
    private final Channel mChannel = new Channel();
    private final FlinkCommandTransmitter mCommands = new FlinkCommandTransmitter();

    private class Channel extends FlinkDataTransmitter {
        @Override
        public boolean isAircraftAvailable() {
            return true;
        }

        @Override
        public void sendRawPacket(byte[] packet) {
            mSent.add(packet);
        }

        /** The aircraft's packet: flags, id, opcode, no frame count, payload. */
        void receive(int flags, int id, int opcode, byte... payload) {
            FlinkPacket packet = new FlinkPacket();
            packet.setIsAboutMaster((flags & MASTER) != 0);
            packet.setIsAboutSlave((flags & SLAVE) != 0);
            packet.setAction(flags & 0xF);
            packet.setIdentifier(id);
            packet.setOpcode(opcode);
            packet.setPayload(payload);
            triggerListenersPacketReceived(FlinkPacketCodec.encodeBytes(packet));
        }

        void receiveRaw(byte[] bytes) {
            triggerListenersPacketReceived(bytes);
        }

        void reset() {
            triggerListenersReset();
        }
    }

    @Before
    public void joinThePipeline() {
        FlinkPacketEncodingTransmitter encoding = new FlinkPacketEncodingTransmitter();
        encoding.setUpstreamTransmitter(mChannel);
        mChannel.addOnRawPacketReceivedListener(encoding);
        FlinkRequestTransmitter requests = new FlinkRequestTransmitter();
        requests.setPacketTransmitter(encoding);
        encoding.addOnPacketReceivedListener(requests);
        mCommands.setRequestTransmitter(requests);
        requests.setBroadcastPacketListener(mCommands);
        mCommands.setBroadcastAltitudeResponseListener((status, altitude) -> mResults.add("bcast " + status + " " + altitude));
    }

    private void getAltitude(String name) {
        mCommands.sendGetAltitudeCommand((status, altitude) -> mResults.add(name + " " + status + " " + altitude));
    }

    @Test
    public void packetsCodeFlagsIdBigEndianOpcodeFramesAndPayload() {
        FlinkPacket packet = new FlinkPacket();
        packet.setIsAboutSlave(true);
        packet.setAction(FlinkPacket.ACTION_SET);
        packet.setIdentifier(0xFE);
        packet.setOpcode(0xA603);
        packet.setFrameCount(200);
        packet.setPayload(new byte[] {1, -2, 3});
        byte[] bytes = FlinkPacketCodec.encodeBytes(packet);
        assertArrayEquals(new byte[] {0x22, (byte) 0xFE, (byte) 0xA6, 0x03, (byte) 200, 1, -2, 3}, bytes);

        FlinkPacket decoded = FlinkPacketCodec.decodeBytes(bytes);
        assertTrue(decoded.isAboutSlave());
        assertFalse(decoded.isAboutMaster());
        assertEquals(FlinkPacket.ACTION_SET, decoded.getAction());
        assertEquals(0xFE, decoded.getIdentifier());
        assertEquals(0xA603, decoded.getOpcode());
        assertEquals(200, decoded.getFrameCount());
        assertArrayEquals(new byte[] {1, -2, 3}, decoded.getPayload());

        // Both address bits and the action share the flags byte; a bare header has no payload.
        FlinkPacket both = FlinkPacketCodec.decodeBytes(new byte[] {0x37, 0, 0, 1, 0});
        assertTrue(both.isAboutMaster() && both.isAboutSlave());
        assertEquals(FlinkPacket.ACTION_ERROR, both.getAction());
        assertEquals(1, both.getOpcode());
        assertEquals(0, both.getPayload().length);

        // A command leaves the app so: the master's GET of opcode 262, request id 0, no payload.
        getAltitude("A");
        assertArrayEquals(new byte[] {0x11, 0, 0x01, 0x06, 0}, mSent.get(0));
    }

    @Test
    public void errorPacketsReportTheirCodes() {
        // The aircraft's error byte 1..4 gives the app's code 2..5; none or another byte gives 1.
        byte[][] errors = {{1}, {2}, {3}, {4}, {}, {9}};
        for (int id = 0; id < errors.length; id++) {
            getAltitude("A");
            mChannel.receive(MASTER | ERROR, id, ALTITUDE, errors[id]);
        }
        getAltitude("A");
        mChannel.receive(MASTER | ACK, 6, ALTITUDE, (byte) 0x2C, (byte) 0x01);
        assertEquals(Arrays.asList("A 2 0", "A 3 0", "A 4 0", "A 5 0", "A 1 0", "A 1 0", "A 0 300"), mResults);

        String[] names = {"Success", "Unknown error", "Operation code unknown", "Action not supported for this opcode",
                "Invalid arguments", "Cannot execute in context", "Timeout", "Error code not present"};
        for (int code = 0; code < names.length; code++) {
            assertEquals(names[code], FlinkPacketCodec.getHumanReadableErrorName(code));
        }
    }

    @Test
    public void repliesReachTheRequestOfTheirId() {
        getAltitude("A");
        getAltitude("B");
        assertEquals(0, mSent.get(0)[1]);
        assertEquals(1, mSent.get(1)[1]);

        mChannel.receive(MASTER | ACK, 7, ALTITUDE, (byte) 70, (byte) 0);         // no request has id 7
        mChannel.receive(SLAVE | ACK, 0, ALTITUDE, (byte) 99, (byte) 0);          // the other controller's
        mChannel.receive(MASTER | BROADCAST, 0xFF, ALTITUDE, (byte) 33, (byte) 0);
        mChannel.receive(MASTER | ACK, 1, ALTITUDE, (byte) 20, (byte) 0);
        mChannel.receive(MASTER | ACK, 0, ALTITUDE, (byte) 10, (byte) 0);
        mChannel.receive(MASTER | ACK, 0, ALTITUDE, (byte) 11, (byte) 0);         // id 0 is answered already
        mChannel.receiveRaw(new byte[] {0x16, 0, 0x01, 0x06});                    // too short to decode
        assertEquals(Arrays.asList("bcast 0 33", "B 0 20", "A 0 10"), mResults);

        // A reset aborts the requests in flight (error 6): a late reply reaches none.
        getAltitude("C");
        mChannel.reset();
        mChannel.receive(MASTER | ACK, 2, ALTITUDE, (byte) 5, (byte) 0);
        assertEquals(Arrays.asList("bcast 0 33", "B 0 20", "A 0 10", "C 6 0"), mResults);
    }
}
