/*
 * Decodes a battery information response into one callback call. Fields are read in a fixed order
 * and each read advances the buffer position, so the order of the reads must match the layout of
 * the payload. On error the callback gets the error code, zeros for the numbers, a zeroed voltage
 * array and null strings. The protocol version is ignored.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class BatteryInfoResponseProcessor implements ResponseProcessor{

    private FlinkCommandTransmitter.OnGetBatteryInfoCommandResultCallback mCallback;

    public BatteryInfoResponseProcessor(FlinkCommandTransmitter.OnGetBatteryInfoCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {
        // Read as an unsigned byte and widened to float, so it only takes whole values 0..255.
        float batteryRemainingPercentage = ByteBufferUtils.getUnsignedByte(buffer);
        int batteryRemainingTimeSec = ByteBufferUtils.getUnsignedShort(buffer);
        int batteryRemainingTimeMin = ByteBufferUtils.getUnsignedShort(buffer);
        // Temperature, fan status and issue are read as signed bytes (-128..127), while the status
        // byte and serial number are read unsigned (0..255).
        int batteryTemperature = ByteBufferUtils.getSignedByte(buffer);
        int batteryCharges = ByteBufferUtils.getUnsignedShort(buffer);
        int batteryStatusByte = ByteBufferUtils.getUnsignedByte(buffer);
        int batterySerialNumber = ByteBufferUtils.getUnsignedByte(buffer);
        int batteryFanStatusByte = ByteBufferUtils.getSignedByte(buffer);
        int batteryIssue = ByteBufferUtils.getSignedByte(buffer);
        // The five cell voltages are read one after another as unsigned shorts, two bytes each,
        // ten bytes in all.
        int[] batteryVoltages = new int[5];
        for(int i = 0; i < batteryVoltages.length; i++) {
            batteryVoltages[i] = ByteBufferUtils.getUnsignedShort(buffer);
        }
        // The version is read before the model, but the callback takes the model first, so the
        // argument order differs from the order in the buffer.
        String batteryArabesqueVersion = ByteBufferUtils.getString(buffer, 25);
        String model = ByteBufferUtils.getString(buffer, 13);

        mCallback.onGetBatteryInfoCommandResult(
                0,
                batteryRemainingPercentage,
                batteryRemainingTimeSec,
                batteryRemainingTimeMin,
                batteryTemperature,
                batteryCharges,
                batteryStatusByte,
                batterySerialNumber,
                batteryFanStatusByte,
                batteryIssue,
                batteryVoltages,
                model,
                batteryArabesqueVersion
        );
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // A five-element array of zeros is still passed on error, so a consumer that indexes the
        // voltages does not receive null; only the two strings are null.
        int[] batteryVoltages = new int[5];
        mCallback.onGetBatteryInfoCommandResult(
                errorCode,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                batteryVoltages,
                null,
                null
        );
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
