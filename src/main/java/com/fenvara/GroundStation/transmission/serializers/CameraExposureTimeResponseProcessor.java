/*
 * Decodes the camera exposure time response: one unsigned 16-bit value goes to the callback with
 * result code 0, and an error goes through as the error code with exposure 0. The protocol version
 * is ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraExposureTimeResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraExposureTimeCommandResultCallback mCallback;

    public CameraExposureTimeResponseProcessor(FlinkCommandTransmitter.OnGetCameraExposureTimeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // The unsigned read gives 0..65535, and the value is passed on with no unit conversion.
        int exposureTime = ByteBufferUtils.getUnsignedShort(buffer);


        mCallback.onGetCameraExposureTimeCommandResult(0, exposureTime);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Exposure 0 is a placeholder on error; only a non-zero result code marks it as invalid.
        mCallback.onGetCameraExposureTimeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
