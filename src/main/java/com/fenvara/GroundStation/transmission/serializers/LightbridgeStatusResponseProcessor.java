/*
 * Decodes the reply to a Lightbridge status request into nine integer readings and hands them to
 * the callback given at construction. unpackResponse reads the fields in a fixed order and reports
 * result code 0. onErrorResponse forwards the error code with every reading set to 0, so the
 * callback runs once per reply either way.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class LightbridgeStatusResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetLightbridgeStatusCommandResultCallback mCallback;

    public LightbridgeStatusResponseProcessor(FlinkCommandTransmitter.OnGetLightbridgeStatusCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // Each field is one unsigned byte taken in turn from the buffer, so reordering these reads
        // shifts every later field.
        int cameraLightLevel = ByteBufferUtils.getUnsignedByte(data);
        int batteryLevelPercentage = ByteBufferUtils.getUnsignedByte(data);
        int snr = ByteBufferUtils.getUnsignedByte(data);
        int rssiLeft = ByteBufferUtils.getUnsignedByte(data);
        int rssiRight = ByteBufferUtils.getUnsignedByte(data);
        int noiseLeft = ByteBufferUtils.getUnsignedByte(data);
        int noiseRight = ByteBufferUtils.getUnsignedByte(data);
        int mcs = ByteBufferUtils.getUnsignedByte(data);
        int frequency = ByteBufferUtils.getUnsignedByte(data);
        mCallback.onGetLightbridgeStatusCommandResult(0, cameraLightLevel, batteryLevelPercentage, snr, rssiLeft, rssiRight, noiseLeft, noiseRight, mcs, frequency);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetLightbridgeStatusCommandResult(errorCode, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
