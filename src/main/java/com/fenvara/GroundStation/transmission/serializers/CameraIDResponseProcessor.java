/*
 * Decodes the camera identity response as two fixed-length strings, the manufacturer ID then the
 * serial number, and passes both to the callback with result code 0. On error both strings are
 * null. The protocol version is ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraIDResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetCameraIDCommandResultCallback mCallback;

    public CameraIDResponseProcessor(FlinkCommandTransmitter.OnGetCameraIDCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {
        //get manufacturer ID
        String manufacturerID = ByteBufferUtils.getString(buffer, 64);

        //get serial number
        String serialNumber = ByteBufferUtils.getString(buffer, 20);

        mCallback.onGetCameraIDCommandResult(
                0,
                manufacturerID,
                serialNumber
        );

    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Both strings are null on error, so consumers must check the result code or guard against
        // null before using them.
        mCallback.onGetCameraIDCommandResult(errorCode, null, null);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing
    }
}
