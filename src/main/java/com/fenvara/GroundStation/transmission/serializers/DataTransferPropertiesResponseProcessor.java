/*
 * Decodes the reply to a data transfer properties command, whose payload may be empty.
 * unpackResponse reads an optional one-byte result and reports it with code 0, and onErrorResponse
 * reports the error code with result 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class DataTransferPropertiesResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/

    private FlinkCommandTransmitter.OnExecDataTransferPropertiesCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/

    public DataTransferPropertiesResponseProcessor(FlinkCommandTransmitter.OnExecDataTransferPropertiesCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int res = 0;
        // An empty payload is treated as a success with result 0 instead of reading past the
        // payload.
        if (payloadSize > 0){
            res = ByteBufferUtils.getUnsignedByte(byteBuffer);
        }
        mCallback.onExecDataTransferPropertiesCommandResult(0, res);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onExecDataTransferPropertiesCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }

}
