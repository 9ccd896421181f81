/*
 * Reads a one-byte recording status and forwards it as an int to the stored callback with result
 * code 0; onErrorResponse passes the error code and a status of 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RecordingStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRecordingStatusCommandResultCallback mCallback;

    public RecordingStatusResponseProcessor(FlinkCommandTransmitter.OnGetRecordingStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The byte is passed on as a raw number; this class gives its values no meaning of its
        // own.
        int status = ByteBufferUtils.getUnsignedByte(data);
        mCallback.onGetRecordingStatusCommandResult(0, status);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRecordingStatusCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
