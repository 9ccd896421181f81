/*
 * Handles replies that carry nothing beyond success or failure through the stored acknowledgement
 * callback. It reports result code 0 on any successful reply and forwards the error code
 * otherwise.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import java.nio.ByteBuffer;

public class SimpleResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mCallback;

    public SimpleResponseProcessor(FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The payload is not read, so the buffer position is left unchanged.
        mCallback.onCommandResult(0);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onCommandResult(errorCode);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
