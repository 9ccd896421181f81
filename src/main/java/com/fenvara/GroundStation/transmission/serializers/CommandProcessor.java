package com.fenvara.GroundStation.transmission.serializers;

import java.nio.ByteBuffer;

/**
 * Writes a command's arguments into the payload of a request.
 */
public interface CommandProcessor {
    void packArguments(ByteBuffer data);

    int getPayloadSize();

    void setProtocolVersion(int majorVersion, int minorVersion, int patchVersion);
}
