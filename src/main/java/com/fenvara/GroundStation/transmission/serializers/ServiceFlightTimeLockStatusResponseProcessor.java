/*
 * Reports whether the service flight time lock is set by turning a one-byte reply into a boolean
 * for the stored callback, with result code 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class ServiceFlightTimeLockStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetServiceFlightTimeLockStatusCommandResultCallback mCallback;

    public ServiceFlightTimeLockStatusResponseProcessor(FlinkCommandTransmitter.OnGetServiceFlightTimeLockStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        boolean locked = (ByteBufferUtils.getUnsignedByte(data) != 0);
        mCallback.onGetServiceFlightTimeLockStatusCommandResult(0, locked);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // A failed request reports false (unlocked) alongside the error code, so the flag alone
        // does not show whether the query succeeded.
        mCallback.onGetServiceFlightTimeLockStatusCommandResult(errorCode, false);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
