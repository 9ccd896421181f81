package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

/**
 * Unpacks the fixed-layout camera status report. It reads 23 bytes strictly in field order, and
 * payloadSize is not checked, so at least that many bytes must remain. Adding, removing or
 * resizing any field shifts every field after it.
 */
public class CameraStatusReportResponseProcessor implements ResponseProcessor {

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public CameraStatusReportResponseProcessor(
            FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize) {
        // Frame width in pixels
        int frameW = ByteBufferUtils.getUnsignedShort(byteBuffer);
        // Frame height in pixels
        int frameH = ByteBufferUtils.getUnsignedShort(byteBuffer);

        // Frame rate in fps
        int frameRate = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Horizontal earthframe angle in degrees
        int videoEarthFrameHorAngle = ByteBufferUtils.getSignedShort(byteBuffer);
        // Isothermic lines enabled
        boolean isothermicLinesEnabled = ByteBufferUtils.getUnsignedByte(byteBuffer) != 0;
        // Digital zoom level
        int zoomLevel = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Detected face count
        int detectedFaces = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Camera tilt angle
        int cameraTiltAngle = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Digital Encoder Z Position
        int encoderZPosition = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Digital Encoder X Position
        int encoderXPosition = ByteBufferUtils.getUnsignedByte(byteBuffer);

        // Digital (YBus) encoder presence
        int encodersStatus = ByteBufferUtils.getUnsignedByte(byteBuffer);

        // Camera movement in progress
        int cameraMovementProgress = ByteBufferUtils.getUnsignedByte(byteBuffer);
        // Digital Encoder X Position (Degrees)
        int encoderXPositionDegrees = ByteBufferUtils.getUnsignedShort(byteBuffer);
        // MB1 X Position
        int mb1XPosition = ByteBufferUtils.getUnsignedShort(byteBuffer);

	    // 8 bits packed status
        int cameraStatus = ByteBufferUtils.getUnsignedByte(byteBuffer);

        // 16 bits packed status
        int lightProperties = ByteBufferUtils.getUnsignedShort(byteBuffer);

        // Two 4-bit values packed in one byte
        int packedNibbles = ByteBufferUtils.getUnsignedByte(byteBuffer);

        // The last byte holds two 4-bit values. The high nibble is passed first and the low nibble
        // second, so 0xA3 gives 10 and then 3.
        mCallback.onGetCameraStatusReportCommandResult(
                0, frameW, frameH, frameRate, videoEarthFrameHorAngle,
                isothermicLinesEnabled, zoomLevel, detectedFaces, cameraTiltAngle, encoderZPosition,
                encoderXPosition, encodersStatus,cameraMovementProgress, encoderXPositionDegrees, mb1XPosition,
                cameraStatus, lightProperties, (packedNibbles & 0xF0) >> 4, (packedNibbles & 0xF));
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // The error path fills every field with 0 or false. The argument count and order must
        // follow the success call above.
        mCallback.onGetCameraStatusReportCommandResult(errorCode, 0, 0, 0, 0,
                false, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0,0,0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
