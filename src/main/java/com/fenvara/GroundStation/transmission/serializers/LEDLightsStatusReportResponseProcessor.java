/*
 * Decodes an LED lights status report, reading the power byte first and then the mode byte, and
 * passes both to the callback with result 0. On an error response the callback gets the error code
 * with both values set to 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LEDLightsStatusReportResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback mCallback;

    public LEDLightsStatusReportResponseProcessor(FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // Power is read before mode; swapping the two reads would swap the reported values.
        int lightPower = ByteBufferUtils.getUnsignedByte(buffer);
        int mode = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetLEDLightsStatusReportCommandResult(0, lightPower, mode);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetLEDLightsStatusReportCommandResult(error, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
