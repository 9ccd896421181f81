/*
 * Decodes the reply to a get-system-clock request and hands it to the callback given at
 * construction. A successful reply yields result code 0 plus the seconds read from the buffer,
 * while an error reply yields the error code and 0 seconds, so the result code is what tells the
 * two apart.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SystemClockResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetSystemClockCommandResultCallback mCallback;

    public SystemClockResponseProcessor(FlinkCommandTransmitter.OnGetSystemClockCommandResultCallback transmissionCommandCallback) {
        mCallback = transmissionCommandCallback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // Reads a signed 4-byte value, the same width SystemClockCommandProcessor uses to send the
        // clock.
        long seconds = ByteBufferUtils.getSignedInt(byteBuffer);
        mCallback.onGetSystemClockCommandResult(0, seconds);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetSystemClockCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
