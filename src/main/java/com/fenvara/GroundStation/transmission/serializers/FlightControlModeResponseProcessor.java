/*
 * Decodes the reply to a flight control mode query. unpackResponse reads one unsigned byte as the
 * mode and passes it to the callback with code 0, and onErrorResponse passes the error code with
 * mode 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightControlModeResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetFlightControlModeCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public FlightControlModeResponseProcessor(
            FlinkCommandTransmitter.OnGetFlightControlModeCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int flightControlMode = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetFlightControlModeCommandResult(0, flightControlMode);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Mode 0 is also sent on failure, so the error code decides whether the mode is usable.
        mCallback.onGetFlightControlModeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
