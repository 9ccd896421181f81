/*
 * Decodes the reply to an exposure value correction query. unpackResponse reads one unsigned byte
 * and reports it with code 0 through the callback set in the constructor, and onErrorResponse
 * reports the error code with 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class ExposureValueCorrectionResponseProcessor implements ResponseProcessor{
    /******
     * Fields
     *
     ******/

    private FlinkCommandTransmitter.OnGetExposureValueCorrectionCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public ExposureValueCorrectionResponseProcessor(
            FlinkCommandTransmitter.OnGetExposureValueCorrectionCommandResultCallback callback
    ){
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize){
        // Read as an unsigned byte, so a byte of 0xFF arrives as 255 rather than -1, and any sign
        // the correction may carry is left to the callback to interpret.
        int ev = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetExposureValueCorrectionCommandResult(0 , ev);
    }

    @Override
    public void onErrorResponse(int errorCode){
        mCallback.onGetExposureValueCorrectionCommandResult(errorCode , 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
