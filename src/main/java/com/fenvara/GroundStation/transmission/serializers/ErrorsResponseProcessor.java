/*
 * Decodes the reply to an errors query into an array. unpackResponse reads payloadSize minus one
 * unsigned bytes, one per array entry, and reports them with code 0. onErrorResponse reports the
 * error code with a null array.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class ErrorsResponseProcessor implements ResponseProcessor {
    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetErrorsCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public ErrorsResponseProcessor(FlinkCommandTransmitter.OnGetErrorsCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer messageBuffer, final int payloadSize) {
        // With payloadSize 5 the array has 4 entries. payloadSize 1 gives an empty array, and 0
        // makes the size negative, which throws NegativeArraySizeException.
        int[] errors = new int[payloadSize -1];
        for (int i = 0; i < errors.length; i++) {
            errors[i] = ByteBufferUtils.getUnsignedByte(messageBuffer);
        }
        mCallback.onGetErrorsCommandResult(0, errors);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetErrorsCommandResult(errorCode, null);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
