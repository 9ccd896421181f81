/*
 * Decodes the reply to a camera pitch query into degrees. unpackResponse reads one signed 16-bit
 * value and reports it with code 0, while onErrorResponse reports the error code with 0 degrees.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraPitchResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraPitchCommandResultCallback mCallback;

    public CameraPitchResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraPitchCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int pitchDegrees = ByteBufferUtils.getSignedShort(byteBuffer);
        mCallback.onGetCameraPitchCommandResult(0, pitchDegrees);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // A pitch of 0 is also a valid reading, so callers must check the error code rather than
        // the angle.
        mCallback.onGetCameraPitchCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
