/*
 * Packs an unlock code as one unsigned byte holding the given size, followed by the code bytes
 * exactly as passed in.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class UnlockFlightTimeWithCodeCommandProcessor implements CommandProcessor {
    private byte[] mCode;
    private int mSize;

    public UnlockFlightTimeWithCodeCommandProcessor(int size, byte[] code) {
        mCode = code;
        mSize = size;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        // The size is kept apart from mCode, so it is written as passed rather than taken from the
        // array length.
        ByteBufferUtils.putUnsignedByte(byteBuffer, mSize);
        byteBuffer.put(mCode);
    }

    @Override
    public int getPayloadSize() {
        return 95;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
