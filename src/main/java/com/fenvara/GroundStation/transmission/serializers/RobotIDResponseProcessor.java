/*
 * Reads four fixed-width text fields from the reply and passes them, in the same order, to the
 * stored callback with result code 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RobotIDResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRobotIDCommandResultCallback mCallback;

    public RobotIDResponseProcessor(FlinkCommandTransmitter.OnGetRobotIDCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The widths are 16, 40, 20 and 16 in that order, and each field follows the one before
        // it, so changing one width moves every later field.
        String droneId = ByteBufferUtils.getString(data, 16);
        String callSign = ByteBufferUtils.getString(data, 40);
        String operatorId = ByteBufferUtils.getString(data, 20);
        String flightId = ByteBufferUtils.getString(data, 16);
        mCallback.onGetRobotIDCommandResult(0, droneId, callSign, operatorId, flightId);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // All four strings are null on error, so callers must check the result code before using
        // them.
        mCallback.onGetRobotIDCommandResult(errorCode, null, null, null, null);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
