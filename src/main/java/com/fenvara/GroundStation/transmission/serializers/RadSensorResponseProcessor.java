/*
 * Decodes a radiation sensor reading, made of a count and then a float, and forwards both to the
 * stored callback with result code 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RadSensorResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetHasRadSensorCommandResultCallback mCallback;

    public RadSensorResponseProcessor(FlinkCommandTransmitter.OnGetHasRadSensorCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The count comes first and the float follows it, so the two reads cannot be swapped.
        long cpm = ByteBufferUtils.getUnsignedInt(data);
        float uSvh = ByteBufferUtils.getFloat(data);
        mCallback.onGetHasRadSensorCommandResult(0, cpm, uSvh);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // On error the count is passed as -1 rather than 0, while the float reading is 0.
        mCallback.onGetHasRadSensorCommandResult(errorCode, -1, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
