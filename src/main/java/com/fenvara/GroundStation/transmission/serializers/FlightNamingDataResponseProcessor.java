/*
 * Decodes a flight naming response and passes it to the callback given at construction. The
 * payload is a flight number byte followed by two 45-byte text fields, the same widths the command
 * side writes. On success the callback gets result code 0; on an error response it gets the error
 * code with 0 and null placeholders.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightNamingDataResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetFlightNamingDataCommandResultCallback mCallback;

    public FlightNamingDataResponseProcessor(FlinkCommandTransmitter.OnGetFlightNamingDataCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The fields must be read in this order, because each read moves the buffer position
        // forward.
        int flightNumber = ByteBufferUtils.getUnsignedByte(buffer);
        String missionName = ByteBufferUtils.getString(buffer, 45);
        String flightName = ByteBufferUtils.getString(buffer, 45);

        mCallback.onGetFlightNamingDataCommandResult(0, flightNumber, missionName, flightName);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFlightNamingDataCommandResult(error, 0, null, null);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
