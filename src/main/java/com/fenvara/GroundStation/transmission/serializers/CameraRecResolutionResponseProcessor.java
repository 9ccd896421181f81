/*
 * Decodes the reply to a recording resolution query. unpackResponse reads one unsigned byte and
 * passes it to the stored callback with code 0, and onErrorResponse passes the error code instead.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraRecResolutionResponseProcessor implements ResponseProcessor{

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraRecResolutionCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraRecResolutionResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraRecResolutionCommandResultCallback callback
    ){
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer , int payloadSize){
        int rec_resolution = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetCameraRecResolutionCommandResult(0, rec_resolution);
    }

    @Override
    public void onErrorResponse(int errorCode){
        // An unsigned byte lies in 0 to 255, so the -1 sent on error cannot be mistaken for a
        // resolution reported by unpackResponse.
        mCallback.onGetCameraRecResolutionCommandResult(errorCode, -1);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
