/*
 * Converts between the raw byte form of a Flink packet and FlinkPacket objects, and turns error
 * replies into codes with readable text. The wire layout is a 5-byte header (flags, identifier,
 * big-endian 16-bit opcode, frame count) followed by the payload, and decodeBytes and encodeBytes
 * read and write that same layout. decodeError yields an index into the static description table
 * that getHumanReadableErrorName reads, so the two are used together. Every member is static and
 * the constructor is private.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FlinkPacketCodec {

    /**
     * Indexed by the codes decodeError returns; a slot with no text stays null.
     */
    private static List<String> mErrorDescriptions;

    static {
        mErrorDescriptions = new ArrayList();
        // Filled with nulls first so that set can address indexes 0 to 6 in any order; calling set
        // on an empty list would throw.
        for (int i = 0; i < 7; ++i)
            mErrorDescriptions.add(null);
        mErrorDescriptions.set( 0, "Success");
        mErrorDescriptions.set( 1, "Unknown error");
        mErrorDescriptions.set( 5, "Cannot execute in context");
        mErrorDescriptions.set( 4, "Invalid arguments");
        mErrorDescriptions.set( 6, "Timeout");
        mErrorDescriptions.set( 2, "Operation code unknown");
        mErrorDescriptions.set( 3, "Action not supported for this opcode");
    }

    private FlinkPacketCodec() {}

    public static FlinkPacket decodeBytes(byte[] bytes) {
        // Anything shorter than the 5-byte header is rejected; FlinkPacketEncodingTransmitter
        // catches this exception and reports the bytes as unidentifiable.
        if (bytes == null || bytes.length < 5)
            throw new IllegalArgumentException("Packet is too short");

        FlinkPacket response = new FlinkPacket();
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        int flags = ByteBufferUtils.getUnsignedByte(byteBuffer);
        int identifier = ByteBufferUtils.getUnsignedByte(byteBuffer);
        int opcode = ByteBufferUtils.getUnsignedShortBE(byteBuffer);
        int nbFrames = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // In the flags byte, bit 4 marks the master side, bit 5 the slave side and the low four
        // bits hold the action; for example 0x25 gives slave only and action 5.
        response.setIsAboutMaster((flags & 0x10) != 0);
        response.setIsAboutSlave((flags & 0x20) != 0);
        response.setOpcode(opcode);
        response.setAction((flags & 0xF));
        response.setIdentifier(identifier);
        response.setFrameCount(nbFrames);
        // Everything after the header is the payload, so a packet of exactly 5 bytes gets an empty
        // array.
        byte[] payload = new byte[byteBuffer.remaining()];
        byteBuffer.get(payload);
        response.setPayload(payload);
        return response;
    }

    public static byte[] encodeBytes(FlinkPacket request) {
        // The buffer is sized exactly to header plus payload, so array() below returns just the
        // packet bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5 + request.getPayload().length);
        int flags = 0;
        flags |= (request.isAboutMaster()) ? 16 : 0;
        flags |= (request.isAboutSlave()) ? 32 : 0;
        // The action goes into the low four bits, matching the 0xF mask that decodeBytes applies.
        flags |= request.getAction();
        ByteBufferUtils.putUnsignedByte(byteBuffer, flags);
        ByteBufferUtils.putUnsignedByte(byteBuffer, request.getIdentifier());
        ByteBufferUtils.putUnsignedShortBE(byteBuffer, request.getOpcode());
        ByteBufferUtils.putUnsignedByte(byteBuffer, request.getFrameCount());
        byteBuffer.put(request.getPayload());
        return byteBuffer.array();
    }

    /**
     * Returns 0 for any packet whose action is not 7. For action 7 the first payload byte picks
     * the code: 1 to 4 map to 2 to 5, and any other value, or an empty payload, gives 1. For
     * example a payload starting with 3 yields 4, "Invalid arguments".
     */
    public static int decodeError(FlinkPacket flinkPacket) {
        int actualError = 0;
        if (flinkPacket.getAction() == 7) {
            actualError = 1;
            byte[] payload = flinkPacket.getPayload();
            if (payload.length >= 1) {
                switch (payload[0]) {
                    case 1:
                        actualError = 2;
                        break;
                    case 2:
                        actualError = 3;
                        break;
                    case 3:
                        actualError = 4;
                        break;
                    case 4:
                        actualError = 5;
                        break;
                }
            }
        }
        return actualError;
    }

    public static String getHumanReadableErrorName(int error) {
        // Codes at or past the table size, and slots with no text, get the fallback string.
        if (error >= mErrorDescriptions.size() || mErrorDescriptions.get(error) == null)
            return "Error code not present";
        return mErrorDescriptions.get(error);
    }
}
