/*
 * Reads the restricted flight time status as a number of seconds and forwards it to the stored
 * callback, or forwards the error code with 0 seconds when the request fails.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RestrictedFlightTimeStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRestrictedFlightTimeStatusCommandResultCallback mCallback;

    public RestrictedFlightTimeStatusResponseProcessor(FlinkCommandTransmitter.OnGetRestrictedFlightTimeStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // Unlike the other time replies, this one is read as a signed short, so the value passed
        // on can be negative.
        int seconds = ByteBufferUtils.getSignedShort(data);
        mCallback.onGetRestrictedFlightTimeStatusCommandResult(0, seconds);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRestrictedFlightTimeStatusCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
