/*
 * Decodes a trim reply of two signed shorts, pitch then roll, and reports them to the callback
 * given at construction. Success passes result code 0 with both values, while an error passes the
 * error code with both set to 0, so a zero trim by itself does not distinguish the two cases; only
 * the result code does.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class TrimResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetTrimCommandResultCallback mCallback;

    public TrimResponseProcessor(FlinkCommandTransmitter.OnGetTrimCommandResultCallback transmissionCommandCallback) {
        mCallback = transmissionCommandCallback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int pitchDegrees = ByteBufferUtils.getSignedShort(byteBuffer);
        int rollDegrees = ByteBufferUtils.getSignedShort(byteBuffer);
        mCallback.onGetTrimCommandResult(0, pitchDegrees, rollDegrees);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetTrimCommandResult(error, 0, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
