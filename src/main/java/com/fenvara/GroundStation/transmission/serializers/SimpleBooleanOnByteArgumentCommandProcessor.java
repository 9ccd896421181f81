/*
 * Packs a single boolean command argument as one byte, 1 for true and 0 for false, and reports a
 * payload size of 1 to match that single write.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SimpleBooleanOnByteArgumentCommandProcessor implements CommandProcessor {
    private boolean mArgument;

    public SimpleBooleanOnByteArgumentCommandProcessor(boolean argument) {
        mArgument = argument;
    }

    @Override
    public void packArguments(ByteBuffer data) {
        ByteBufferUtils.putUnsignedByte(data, mArgument ? 1 : 0);
    }

    @Override
    public int getPayloadSize() {
        return 1;
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
