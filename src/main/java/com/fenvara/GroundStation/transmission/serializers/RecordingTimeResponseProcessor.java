/*
 * Reads the recording time in seconds from a reply and forwards it to the stored callback with
 * result code 0, or passes the error code with 0 seconds on failure.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RecordingTimeResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRecordingTimeCommandResultCallback mCallback;

    public RecordingTimeResponseProcessor(FlinkCommandTransmitter.OnGetRecordingTimeCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // This reply is read with the unsigned short helper, in contrast to the signed read used
        // for the restricted flight time reply.
        int seconds = ByteBufferUtils.getUnsignedShort(data);
        mCallback.onGetRecordingTimeCommandResult(0, seconds);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRecordingTimeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
