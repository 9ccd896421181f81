/*
 * Serializes a flight naming request into a fixed 91-byte argument block: an unsigned flight
 * number byte, then two 45-byte text fields for the mission name and the flight name.
 * getPayloadSize must match what packArguments writes.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FlightNamingDataCommandProcessor implements CommandProcessor {
    private int mFlightNumber;
    private String mMissionName;
    private String mFlightName;

    public FlightNamingDataCommandProcessor(int flightNumber, String missionName, String flightName) {
        mFlightNumber = flightNumber;
        mMissionName = missionName;
        mFlightName = flightName;
    }

    @Override
    public void packArguments(ByteBuffer buffer) {
        ByteBufferUtils.putUnsignedByte(buffer, mFlightNumber);
        ByteBufferUtils.putStringWithZeroPadding(buffer, mMissionName, 45);
        ByteBufferUtils.putStringWithZeroPadding(buffer, mFlightName, 45);
    }

    @Override
    public int getPayloadSize() {
        // 1 + 45 + 45 = 91 bytes. This must equal the bytes written in packArguments, or the
        // declared size will not match the written data.
        return 1 + 45 + 45;
    }

    /**
     * The layout is the same for every protocol version, so the version is ignored.
     */
    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
