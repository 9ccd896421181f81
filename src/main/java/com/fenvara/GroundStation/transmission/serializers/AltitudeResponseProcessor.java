/*
 * Decodes an altitude response into a callback. On success it reads one signed 16-bit value and
 * reports it with result code 0; on error it reports the error code with altitude 0. The protocol
 * version is ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AltitudeResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback mCallback;

    public AltitudeResponseProcessor(FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // A signed read, so the value lies in -32768..32767 and can be negative.
        int altitude = ByteBufferUtils.getSignedShort(buffer);


        // A result of 0 marks success; the same slot carries errorCode in onErrorResponse.
        mCallback.onGetAltitudeCommandResult(0, altitude);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // An altitude of 0 here is a placeholder, not a reading, so the result code tells it apart
        // from a real zero altitude.
        mCallback.onGetAltitudeCommandResult(errorCode, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
