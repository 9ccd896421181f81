/*
 * Decodes the camera high-exposure warning status from one unsigned byte into a boolean and passes
 * it to the callback with result code 0. An error gives the error code with false. Neither the
 * protocol version set here nor the one passed to unpackResponse is used.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraHighExposureWarningStatusResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraHighExposureWarningStatusCommandResultCallback mCallback;

    public CameraHighExposureWarningStatusResponseProcessor(FlinkCommandTransmitter.OnGetCameraHighExposureWarningStatusCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {
        // Any non-zero byte counts as enabled, so 1, 2 and 255 all give true and only 0 gives
        // false.
        boolean enabled = ByteBufferUtils.getUnsignedByte(buffer) != 0;


        mCallback.onGetCameraHighExposureWarningStatusCommandResult(0, enabled);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // False is a placeholder on error, not a reported status, so callers rely on the result
        // code.
        mCallback.onGetCameraHighExposureWarningStatusCommandResult(errorCode, false);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing
    }
}
