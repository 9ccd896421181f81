/*
 * Decodes a one-byte LED lights power response and reports it through the callback with result 0.
 * An error response reports the error code with a power of 0. setProtocolVersion does nothing, so
 * every version is read alike.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LEDLightsPowerResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetLEDLightsPowerCommandResultCallback mCallback;

    public LEDLightsPowerResponseProcessor(FlinkCommandTransmitter.OnGetLEDLightsPowerCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The unsigned read gives a power value from 0 to 255.
        int lightPower = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetLEDLightsPowerCommandResult(0, lightPower);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetLEDLightsPowerCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
