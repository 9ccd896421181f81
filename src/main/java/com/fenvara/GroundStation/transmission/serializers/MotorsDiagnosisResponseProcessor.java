/*
 * Unpacks a motor diagnosis reply into resistance, current and rpm arrays of four entries each and
 * passes them to the stored callback. The error path sends fresh zero-filled arrays of the same
 * sizes. The callback therefore always receives three non-null arrays and must rely on the result
 * code to tell data from placeholders.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class MotorsDiagnosisResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetMotorsDiagnosisCommandResultCallback mCallback;

    public MotorsDiagnosisResponseProcessor(FlinkCommandTransmitter.OnGetMotorsDiagnosisCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        int[] resistance = new int[4];
        int[] current = new int[4];
        long[] rpm = new long[4];
        // The payload is grouped by kind, not by motor: four resistance bytes, then four current
        // bytes, then four unsigned ints for rpm, and entry i of each group fills index i of its
        // array.
        resistance[0] = ByteBufferUtils.getUnsignedByte(data);
        resistance[1] = ByteBufferUtils.getUnsignedByte(data);
        resistance[2] = ByteBufferUtils.getUnsignedByte(data);
        resistance[3] = ByteBufferUtils.getUnsignedByte(data);
        current[0] = ByteBufferUtils.getUnsignedByte(data);
        current[1] = ByteBufferUtils.getUnsignedByte(data);
        current[2] = ByteBufferUtils.getUnsignedByte(data);
        current[3] = ByteBufferUtils.getUnsignedByte(data);
        rpm[0] = ByteBufferUtils.getUnsignedInt(data);
        rpm[1] = ByteBufferUtils.getUnsignedInt(data);
        rpm[2] = ByteBufferUtils.getUnsignedInt(data);
        rpm[3] = ByteBufferUtils.getUnsignedInt(data);
        mCallback.onGetMotorsDiagnosisCommandResult(0, resistance, current, rpm);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        int[] resistance = new int[4];
        int[] current = new int[4];
        long[] rpm = new long[4];
        mCallback.onGetMotorsDiagnosisCommandResult(errorCode, resistance, current, rpm);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
