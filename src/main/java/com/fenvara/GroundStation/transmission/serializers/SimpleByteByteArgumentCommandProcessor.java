/*
 * Packs two int command arguments as consecutive unsigned bytes, argument1 first, and declares a
 * payload of 2 to match the two writes.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SimpleByteByteArgumentCommandProcessor implements CommandProcessor {
    private int mArgument1;
    private int mArgument2;

    public SimpleByteByteArgumentCommandProcessor(int argument1, int argument2) {
        mArgument1 = argument1;
        mArgument2 = argument2;
    }

    @Override
    public void packArguments(ByteBuffer data) {
        ByteBufferUtils.putUnsignedByte(data, mArgument1);
        ByteBufferUtils.putUnsignedByte(data, mArgument2);
    }

    @Override
    public int getPayloadSize() {
        // This must equal the number of bytes packArguments writes, so adding an argument means
        // raising this value too.
        return 2;
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
