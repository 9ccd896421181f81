/*
 * Reads raw battery voltage and remaining capacity from a reply and reports them to the stored
 * callback. On error both values are passed as 0 with the received error code.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RawBatteryDataResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRawBatteryDataCommandResultCallback mCallback;

    public RawBatteryDataResponseProcessor(FlinkCommandTransmitter.OnGetRawBatteryDataCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // Both fields are unsigned shorts read in this order, voltage first, so the capacity is
        // the second field of the payload.
        int voltageMv = ByteBufferUtils.getUnsignedShort(data);
        int remainingCapacityMah = ByteBufferUtils.getUnsignedShort(data);
        mCallback.onGetRawBatteryDataCommandResult(0, voltageMv, remainingCapacityMah);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRawBatteryDataCommandResult(errorCode, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
