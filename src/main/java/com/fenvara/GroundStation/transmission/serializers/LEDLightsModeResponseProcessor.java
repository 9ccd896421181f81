/*
 * Decodes a one-byte LED lights mode response and passes it to the callback with result 0. On an
 * error response the callback gets the error code and a mode of 0, so the result code must be
 * checked before using the mode.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LEDLightsModeResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetLEDLightsModeCommandResultCallback mCallback;

    public LEDLightsModeResponseProcessor(FlinkCommandTransmitter.OnGetLEDLightsModeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The unsigned read gives a mode from 0 to 255.
        int mode = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetLEDLightsModeCommandResult(0, mode);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetLEDLightsModeCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
