/*
 * Decodes a one-byte LED strobing response into a boolean and passes it to the callback with
 * result 0. An error response passes the error code with false.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LEDStrobingResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetLEDLStrobingCommandResultCallback mCallback;

    public LEDStrobingResponseProcessor(FlinkCommandTransmitter.OnGetLEDLStrobingCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        int strobingResponseInt = ByteBufferUtils.getUnsignedByte(buffer);
        boolean isOn = false;
        // Only a raw value of exactly 1 means on; 0 and any other value, such as 2, are reported
        // as off.
        if (strobingResponseInt == 1)
        {
            isOn = true;
        }
        mCallback.onGetLEDStrobingCommandResult(0, isOn);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetLEDStrobingCommandResult(error, false);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
