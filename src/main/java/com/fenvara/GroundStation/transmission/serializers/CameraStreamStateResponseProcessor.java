/*
 * Decodes the reply to a camera stream state query. unpackResponse reads one unsigned byte as the
 * stream id and reports it with code 0 through the callback given to the constructor.
 * onErrorResponse reports the error code with stream id 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraStreamStateResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraStreamStateCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraStreamStateResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraStreamStateCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int streamId = ByteBufferUtils.getUnsignedByte(byteBuffer);

        mCallback.onGetCameraStreamStateCommandResult(0, streamId);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Stream id 0 is also sent on error, so check the code before using the id.
        mCallback.onGetCameraStreamStateCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
