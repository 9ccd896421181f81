/*
 * Decodes a flight statistics response made of four unsigned 32-bit counters: current flight time,
 * total time, current collisions and total collisions, in that order. They are reported through
 * the callback with result 0. An error response passes the error code with all four counters set
 * to 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightStatsResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetFlightStatsCommandResultCallback mCallback;

    public FlightStatsResponseProcessor(FlinkCommandTransmitter.OnGetFlightStatsCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The value is held in a long because an unsigned 32-bit value can exceed
        // Integer.MAX_VALUE; for example, 0xFFFFFFFF is 4294967295.
        long currentFlightTimeCount = ByteBufferUtils.getUnsignedInt(buffer);
        long totalTimeCount = ByteBufferUtils.getUnsignedInt(buffer);
        long currentCollisionsCount = ByteBufferUtils.getUnsignedInt(buffer);
        long totalCollisionsCount = ByteBufferUtils.getUnsignedInt(buffer);
        mCallback.onGetFlightStatsCommandResult(0,
                currentFlightTimeCount, totalTimeCount, currentCollisionsCount, totalCollisionsCount);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFlightStatsCommandResult(error, 0, 0, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
