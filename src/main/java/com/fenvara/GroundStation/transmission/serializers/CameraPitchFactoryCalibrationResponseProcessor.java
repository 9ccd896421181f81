/*
 * Decodes the reply carrying the camera pitch factory calibration offset. unpackResponse reads one
 * signed 16-bit value and hands it to the callback with code 0, and onErrorResponse passes the
 * error code with an offset of 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraPitchFactoryCalibrationResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraPitchFactoryCalibrationCommandResultCallback mCallback;

    public CameraPitchFactoryCalibrationResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraPitchFactoryCalibrationCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // Read as signed so that a negative offset keeps its sign instead of turning into a large
        // positive number.
        int pitchOffset = ByteBufferUtils.getSignedShort(byteBuffer);
        mCallback.onGetCameraPitchCommandResult(0, pitchOffset);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetCameraPitchCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
