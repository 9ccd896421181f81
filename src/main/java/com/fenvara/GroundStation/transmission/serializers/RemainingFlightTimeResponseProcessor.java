/*
 * Decodes the remaining flight time, in seconds, from a reply and delivers it to the stored
 * callback. A failed request reports the error code with 0 seconds instead.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RemainingFlightTimeResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRemainingFlightTimeCommandResultCallback mCallback;

    public RemainingFlightTimeResponseProcessor(FlinkCommandTransmitter.OnGetRemainingFlightTimeCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The payload is read as one unsigned short and nothing more is taken from the buffer, so
        // any further bytes are left unread.
        int seconds = ByteBufferUtils.getUnsignedShort(data);
        mCallback.onGetRemainingFlightTimeCommandResult(0, seconds);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRemainingFlightTimeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
