/*
 * Decodes the reply to a drone battery internal resistance query. unpackResponse reads one
 * unsigned byte, so the reported value lies in 0 to 255, and passes it to the callback with code
 * 0. onErrorResponse passes the error code with 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class DroneBatteryInternalResistanceResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetDroneBatteryInternalResistanceCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public DroneBatteryInternalResistanceResponseProcessor(
            FlinkCommandTransmitter.OnGetDroneBatteryInternalResistanceCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        int internalResistance = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetDroneBatteryInternalResistanceCommandResult(0, internalResistance);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // 0 is a possible real reading too, so the error code alone marks a failed query.
        mCallback.onGetDroneBatteryInternalResistanceCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
