/*
 * Decodes a version reply of three unsigned shorts, major, minor and revision in that order, and
 * reports them through the callback given at construction. Success passes result code 0, and an
 * error passes the error code with all three numbers as 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class VersionResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetVersionCommandResultCallback mCallback;

    public VersionResponseProcessor(FlinkCommandTransmitter.OnGetVersionCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // Each read advances the buffer by one short, so these three calls must stay in this order
        // to match the layout VersionCommandProcessor writes.
        int major = ByteBufferUtils.getUnsignedShort(byteBuffer);
        int minor = ByteBufferUtils.getUnsignedShort(byteBuffer);
        int revision = ByteBufferUtils.getUnsignedShort(byteBuffer);
        mCallback.onGetVersionCommandResult(0, major, minor, revision);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetVersionCommandResult(error, 0, 0, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
