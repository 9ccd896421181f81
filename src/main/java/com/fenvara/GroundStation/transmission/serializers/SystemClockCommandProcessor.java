/*
 * Builds the payload of a command that sets the remote system clock from a seconds-since-epoch
 * value held from construction.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SystemClockCommandProcessor implements CommandProcessor {
    private long mSecondsSinceEpoch;

    /**
     * Create a command to set the system clock
     *
     * @param seconds UTC seconds since epoch
     */
    public SystemClockCommandProcessor(long seconds) {
        mSecondsSinceEpoch = seconds;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        // The long seconds value is written as a signed int, which is why getPayloadSize returns 4
        // rather than 8.
        ByteBufferUtils.putSignedInt(byteBuffer, mSecondsSinceEpoch);
    }

    @Override
    public int getPayloadSize() {
        return 4;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
