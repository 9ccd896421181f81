/*
 * Turns the magnetometer status reply into a boolean and delivers it to the stored callback, with
 * result code 0 on success, or the received error code and false on failure.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class MagnetometerStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetMagnetometerStatusCommandResultCallback mCallback;

    public MagnetometerStatusResponseProcessor(FlinkCommandTransmitter.OnGetMagnetometerStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // Any nonzero byte counts as true, so 1 and 255 report the same status.
        boolean status = (ByteBufferUtils.getUnsignedByte(data) != 0);
        mCallback.onGetMagnetometerStatusCommandResult(0, status);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetMagnetometerStatusCommandResult(errorCode, false);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
