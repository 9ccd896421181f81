package com.fenvara.GroundStation.transmission.serializers;

import java.nio.ByteBuffer;

/**
 * Reads a reply's payload, or takes its error code, and hands the result to a callback.
 */
public interface ResponseProcessor {
    void unpackResponse(ByteBuffer data, int payloadSize);

    void onErrorResponse(int errorCode);

    void setProtocolVersion(int majorVersion, int minorVersion, int patchVersion);
}
