/*
 * Packs one int command argument as an unsigned byte. getPayloadSize returns 1 so the declared
 * size matches the one byte written by packArguments.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SimpleByteArgumentCommandProcessor implements CommandProcessor {
    private int mArgument;

    public SimpleByteArgumentCommandProcessor(int argument) {
        mArgument = argument;
    }

    @Override
    public void packArguments(ByteBuffer data) {
        ByteBufferUtils.putUnsignedByte(data, mArgument);
    }

    @Override
    public int getPayloadSize() {
        return 1;
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
