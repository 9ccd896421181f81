/*
 * Decodes a reply holding one thermal camera status word and reports it through the callback
 * supplied at construction. A successful reply passes result code 0 with the unsigned short status
 * read from the buffer, so the status lies in 0 to 65535, while an error passes the error code
 * with a status of 0, leaving the result code as the only way to tell them apart.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class ThermalCameraStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetThermalCameraStatusCommandResultCallback mCallback;

    public ThermalCameraStatusResponseProcessor(FlinkCommandTransmitter.OnGetThermalCameraStatusCommandResultCallback transmissionCommandCallback) {
        mCallback = transmissionCommandCallback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int status = ByteBufferUtils.getUnsignedShort(byteBuffer);
        mCallback.onGetThermalCameraStatusCommandResult(0, status);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetThermalCameraStatusCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
