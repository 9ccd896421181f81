/*
 * Decodes the auto-land mode response: one unsigned byte is passed to the callback as the mode
 * with result code 0, and an error is reported as the error code with mode 0. The protocol version
 * is not used.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AutoLandModeResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetAutoLandModeCommandResultCallback mCallback;

    public AutoLandModeResponseProcessor(FlinkCommandTransmitter.OnGetAutoLandModeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // The byte is passed on raw in the range 0..255; no mapping to named modes is done here.
        int landMode = ByteBufferUtils.getUnsignedByte(buffer);


        mCallback.onGetAutoLandModeCommandResult(0, landMode);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Mode 0 is a placeholder on error, and only the result code tells it apart from a real
        // mode 0.
        mCallback.onGetAutoLandModeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
