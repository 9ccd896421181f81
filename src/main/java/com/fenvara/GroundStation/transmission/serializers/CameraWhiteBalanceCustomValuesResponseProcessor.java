/*
 * Decodes the reply to a custom white balance query. unpackResponse reads three unsigned bytes and
 * hands them to the callback with code 0, while onErrorResponse passes the error code with all
 * gains 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraWhiteBalanceCustomValuesResponseProcessor implements ResponseProcessor{

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraWhiteBalanceCustomValuesCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraWhiteBalanceCustomValuesResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraWhiteBalanceCustomValuesCommandResultCallback callback
    ){
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize){
        // The read order sets the layout: the second byte is taken as blue and the third as green,
        // and they are forwarded to the callback in that same red, blue, green order.
        int red = ByteBufferUtils.getUnsignedByte(byteBuffer);
        int blue = ByteBufferUtils.getUnsignedByte(byteBuffer);
        int green = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetCameraWhiteBalanceCustomValuesCommandResult(0 ,red , blue , green);
    }

    @Override
    public void onErrorResponse(int errorCode){
        mCallback.onGetCameraWhiteBalanceCustomValuesCommandResult(errorCode, 0 , 0 , 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
