/*
 * Decodes a reply with two unsigned short thermal camera readings and passes them to the callback
 * given at construction, with result code 0 on success or the error code and two zeros on failure.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class ThermalCameraTemperaturesResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetThermalCameraTemperaturesCommandResultCallback mCallback;

    public ThermalCameraTemperaturesResponseProcessor(FlinkCommandTransmitter.OnGetThermalCameraTemperaturesCommandResultCallback transmissionCommandCallback) {
        mCallback = transmissionCommandCallback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // The actual reading comes first in the buffer and the virtual one second; both are read
        // as unsigned, so each lies in 0 to 65535.
        int actual = ByteBufferUtils.getUnsignedShort(byteBuffer);
        int virtual = ByteBufferUtils.getUnsignedShort(byteBuffer);
        mCallback.onGetThermalCameraTemperaturesCommandResult(0, actual, virtual);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetThermalCameraTemperaturesCommandResult(error, 0, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
