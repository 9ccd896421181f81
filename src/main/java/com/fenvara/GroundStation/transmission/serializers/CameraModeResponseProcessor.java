/*
 * Decodes the camera mode response: one unsigned byte goes to the callback as the mode with result
 * code 0, and an error goes through as the error code with mode 0. The protocol version is
 * ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraModeResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraModeCommandResultCallback mCallback;

    public CameraModeResponseProcessor(FlinkCommandTransmitter.OnGetCameraModeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // The byte is passed on raw in the range 0..255; no translation into named modes happens
        // here.
        int cameraMode = ByteBufferUtils.getUnsignedByte(buffer);


        mCallback.onGetCameraModeCommandResult(0, cameraMode);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Mode 0 on error is a placeholder that only the non-zero result code tells apart from a
        // real mode 0.
        mCallback.onGetCameraModeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
