/*
 * Decodes the reply to a video feed source query into a boolean. unpackResponse reads one unsigned
 * byte and reports true only when it is 0, and onErrorResponse reports the error code with true.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class E2VideoFeedSourceResponseProcessor  implements ResponseProcessor{

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetE2VideoFeedSourceCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public E2VideoFeedSourceResponseProcessor(
            FlinkCommandTransmitter.OnGetE2VideoFeedSourceCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int feedSource = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Any nonzero byte, such as 1 or 2, maps to false, so only two states survive this
        // conversion.
        mCallback.onGetE2VideoFeedSourceCommandResult(0, feedSource == 0);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetE2VideoFeedSourceCommandResult(errorCode, true);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
