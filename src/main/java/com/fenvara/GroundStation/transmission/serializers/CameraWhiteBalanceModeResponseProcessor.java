/*
 * Decodes the reply to a white balance mode query. unpackResponse reads one unsigned byte as the
 * mode and reports it with code 0 through the callback fixed in the constructor, and
 * onErrorResponse reports the error code with mode 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraWhiteBalanceModeResponseProcessor implements ResponseProcessor{

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraWhiteBalanceModeCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraWhiteBalanceModeResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraWhiteBalanceModeCommandResultCallback callback
    ){
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize){
        int wb_mode = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetCameraWhiteBalanceModeCommandResult(0, wb_mode);
    }

    @Override
    public void onErrorResponse(int errorCode){
        // Mode 0 is also sent on error, so the mode only has meaning when the error code is 0.
        mCallback.onGetCameraWhiteBalanceModeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
