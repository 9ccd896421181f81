/*
 * Carries one integer argument and writes it as a signed short, so negative values can be sent;
 * the 2 returned by getPayloadSize matches the single short that packArguments writes.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SimpleSignedShortArgumentCommandProcessor implements CommandProcessor {
    private int mArgument;

    public SimpleSignedShortArgumentCommandProcessor(int argument) {
        mArgument = argument;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        ByteBufferUtils.putSignedShort(byteBuffer, mArgument);
    }

    @Override
    public int getPayloadSize() {
        return 2;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
