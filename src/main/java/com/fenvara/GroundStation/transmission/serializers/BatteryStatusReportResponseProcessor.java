/*
 * Decodes a battery status report into a callback. Six unsigned 16-bit fields are read in order,
 * the first turned into a float by the fixed-point helper; success reports result code 0 and an
 * error reports the error code with every value 0. The protocol version is not used.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class BatteryStatusReportResponseProcessor implements ResponseProcessor{

    private FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback mCallback;

    public BatteryStatusReportResponseProcessor(FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {
        // Unlike the five integer fields that follow, the charge goes through the fixed-point
        // helper with argument 1 and becomes a float, so it alone can carry a fractional part.
        float batteryChargePercentage = ByteBufferUtils.getUnsignedShortFixedPointDecimal(buffer, 1);
        int batteryTimeLeftSec = ByteBufferUtils.getUnsignedShort(buffer);
        int batteryTimeLeftMin = ByteBufferUtils.getUnsignedShort(buffer);
        // Temperature is read unsigned here, so it spans 0..65535 and cannot come out negative,
        // unlike the signed byte read in the battery info processor.
        int batteryTemperature = ByteBufferUtils.getUnsignedShort(buffer);
        int batteryCharges = ByteBufferUtils.getUnsignedShort(buffer);
        int batteryCurrentAmp = ByteBufferUtils.getUnsignedShort(buffer);

        mCallback.onGetBatteryStatusReportCommandResult(
                0,
                batteryChargePercentage,
                batteryTimeLeftSec,
                batteryTimeLeftMin,
                batteryTemperature,
                batteryCharges,
                batteryCurrentAmp
        );
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // All six values are zero on error, so only the result code separates an error from a real
        // all-zero report.
        mCallback.onGetBatteryStatusReportCommandResult(
                errorCode,
                0,
                0,
                0,
                0,
                0,
                0
        );
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
