/*
 * Decodes the reply to a camera source query. The payload's first byte, read unsigned, is the
 * source passed to the callback with code 0. payloadSize is not consulted, so any extra bytes are
 * left unread.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraSourceResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraSourceCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraSourceResponseProcessor(FlinkCommandTransmitter.OnGetCameraSourceCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int source = ByteBufferUtils.getUnsignedByte(byteBuffer);

        mCallback.onGetCameraSourceCommandResult(0, source);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Source 0 is sent on error as well, so only the nonzero error code tells the two cases
        // apart.
        mCallback.onGetCameraSourceCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
