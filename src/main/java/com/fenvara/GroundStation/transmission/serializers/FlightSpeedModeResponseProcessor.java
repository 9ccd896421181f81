/*
 * Turns a flight speed control mode response into a callback call. The payload is two unsigned
 * bytes, the control mode and then the fixed speed, read in that order. On success the callback
 * gets result 0; on an error response it gets the error code with both values set to 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightSpeedModeResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetFlightSpeedControlModeCommandResultCallback mCallback;

    public FlightSpeedModeResponseProcessor(FlinkCommandTransmitter.OnGetFlightSpeedControlModeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        int controlMode = ByteBufferUtils.getUnsignedByte(buffer);
        // This is read as an unsigned byte, so the fixed speed can only range from 0 to 255.
        int fixedSpeedCmPerSecond = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetFlightSpeedModeCommandResult(0,
                controlMode, fixedSpeedCmPerSecond);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFlightSpeedModeCommandResult(error, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
