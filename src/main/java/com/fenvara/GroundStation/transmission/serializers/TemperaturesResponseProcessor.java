/*
 * Decodes a reply carrying eight temperature readings and delivers them to the callback in a
 * single call. Each reading comes from getUnsignedShortFixedPointDecimal with the same argument of
 * 1, and every read advances the buffer position in turn, so only position decides which wire
 * field becomes which named value. A successful reply passes result code 0 with all eight
 * readings, and an error passes the error code with every reading set to 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class TemperaturesResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetTemperaturesCommandResultCallback mCallback;

    public TemperaturesResponseProcessor(FlinkCommandTransmitter.OnGetTemperaturesCommandResultCallback transmissionCommandCallback) {
        mCallback = transmissionCommandCallback;
    }

    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // Reordering these eight reads would swap which wire field lands in which variable,
        // because nothing but their order identifies them.
        float lbPre = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float lbPost = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float rcPre = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float rcPost = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float virtualIgnitionDetection = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float actualIgnitionDetection = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float zTiltMeasure = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        float processor = ByteBufferUtils.getUnsignedShortFixedPointDecimal(byteBuffer, 1);
        mCallback.onGetTemperaturesCommandResult(0, lbPre, lbPost, rcPre, rcPost, virtualIgnitionDetection, actualIgnitionDetection, zTiltMeasure, processor);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetTemperaturesCommandResult(error, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
