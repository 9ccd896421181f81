/*
 * Carries one integer argument and writes it as an unsigned short into a command payload;
 * getPayloadSize reports the 2 bytes that packArguments writes, so the two must change together.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SimpleShortArgumentCommandProcessor implements CommandProcessor {
    private int mArgument;

    public SimpleShortArgumentCommandProcessor(int argument) {
        mArgument = argument;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        ByteBufferUtils.putUnsignedShort(byteBuffer, mArgument);
    }

    @Override
    public int getPayloadSize() {
        return 2;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
