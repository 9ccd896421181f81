/*
 * Decodes a one-byte flight state response and passes it to the callback with result 0. On an
 * error response the callback gets the error code and a state of 0, so callers must check the
 * result before trusting the state.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightStateResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback mCallback;

    public FlightStateResponseProcessor(FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The unsigned read gives a value from 0 to 255.
        int state = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetFlightStateCommandResult(0, state);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFlightStateCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
