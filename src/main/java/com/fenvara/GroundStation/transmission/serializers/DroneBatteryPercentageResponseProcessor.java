/*
 * Decodes the reply to a drone battery percentage query. unpackResponse reads one unsigned byte as
 * the percentage and reports it with code 0, and onErrorResponse reports the error code with 0
 * percent.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class DroneBatteryPercentageResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetDroneBatteryPercentageCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public DroneBatteryPercentageResponseProcessor(
            FlinkCommandTransmitter.OnGetDroneBatteryPercentageCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // No range check is applied here, so any byte from 0 to 255 is passed on unchanged,
        // including values above 100.
        int percentage = ByteBufferUtils.getUnsignedByte(byteBuffer);
        mCallback.onGetDroneBatteryPercentageCommandResult(0, percentage);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetDroneBatteryPercentageCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
