/*
 * Turns the reply to a camera pitch-limit query into one callback call. unpackResponse reads a
 * single unsigned byte, and onErrorResponse forwards the device error code. Both report through
 * the callback stored by the constructor.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraPitchAngleLimitedResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraPitchAngleLimitedCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraPitchAngleLimitedResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraPitchAngleLimitedCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int isLimited = ByteBufferUtils.getUnsignedByte(byteBuffer);

        // Only the value 1 counts as limited, so 0, 2 or any other byte is reported as false, with
        // result code 0 for success.
        mCallback.onGetCameraPitchAngleLimitedCommandResult(0, isLimited == 1);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetCameraPitchAngleLimitedCommandResult(errorCode, false);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
