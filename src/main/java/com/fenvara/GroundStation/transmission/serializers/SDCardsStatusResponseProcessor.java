/*
 * Splits a one-byte SD card status reply into two four-bit values and passes them to the stored
 * callback, or passes the error code with both values 0 on failure.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class SDCardsStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetSDCardsStatusCommandResultCallback mCallback;

    public SDCardsStatusResponseProcessor(FlinkCommandTransmitter.OnGetSDCardsStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // Both statuses share this byte, so each ranges from 0 to 15; for example, 0x3A reaches
        // the callback as 3 and 10.
        int result = ByteBufferUtils.getUnsignedByte(data);
        // High and low nibbles hold one status each
        mCallback.onGetSDCardsStatusCommandResult(0, (result & 0xF0) >> 4, result & 0x0F);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetSDCardsStatusCommandResult(errorCode, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
