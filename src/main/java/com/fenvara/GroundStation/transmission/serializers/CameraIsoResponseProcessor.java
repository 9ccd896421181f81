/*
 * Decodes the camera ISO response: one unsigned 16-bit value goes to the callback with result code
 * 0, and an error goes through as the error code with ISO 0. The protocol version is ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraIsoResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraIsoCommandResultCallback mCallback;

    public CameraIsoResponseProcessor(FlinkCommandTransmitter.OnGetCameraIsoCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // An unsigned read, so the value ranges over 0..65535 and is passed on unchanged.
        int iso = ByteBufferUtils.getUnsignedShort(buffer);


        mCallback.onGetCameraIsoCommandResult(0, iso);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // ISO 0 is a placeholder on error; the result code marks the value as invalid.
        mCallback.onGetCameraIsoCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
