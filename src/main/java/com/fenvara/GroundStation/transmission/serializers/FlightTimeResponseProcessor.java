/*
 * Decodes a flight time response made of two unsigned 16-bit values, current flight time and then
 * remaining charge, and passes them to the callback with result 0. On an error response the
 * callback gets the error code and zeros for both values.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightTimeResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetFlightTimeCommandResultCallback mCallback;

    public FlightTimeResponseProcessor(FlinkCommandTransmitter.OnGetFlightTimeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // Unsigned 16-bit reads give 0 to 65535, which fits in an int.
        int currentFlightTime = ByteBufferUtils.getUnsignedShort(buffer);
        int remainingCharge = ByteBufferUtils.getUnsignedShort(buffer);
        mCallback.onGetFlightTimeCommandResult(0, currentFlightTime, remainingCharge);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFlightTimeCommandResult(error, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
