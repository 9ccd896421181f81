/*
 * Decodes the full telemetry response into a FlinkTelemetryData and delivers it through the
 * callback. The payload layout depends on the protocol version, so setProtocolVersion must be
 * called with a non-zero version before unpackResponse; until then, responses are dropped and no
 * callback fires. unpackResponse reads fields strictly in wire order. Each version branch decides
 * both whether a field is present and how many bytes it takes, so choosing the wrong branch shifts
 * every later field. The static helpers convert the packed EV and SD card values.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class FullTelemetryResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback mCallback;
    /**
     * This flag is set only when a version other than 0.0.0 is supplied, and it guards
     * unpackResponse.
     */
    private boolean mProtocolVersionReceived = false;
    /**
     * Major, minor and revision hold the values last given to setProtocolVersion; every version
     * check in unpackResponse reads them.
     */
    private int mProtocolMajorVersion;
    private int mProtocolMinorVersion;
    private int mProtocolRevisionVersion;

    public FullTelemetryResponseProcessor(FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback callback) {
        mProtocolVersionReceived = false;
        mCallback = callback;
    }

    /**
     * The order and sizes of the payload fields depend on the protocol version.
     */
    @Override
    public void unpackResponse(ByteBuffer payload, int payloadLength) {
        // Without a version the layout is unknown, so the payload is discarded and the callback is
        // not invoked, not even with an error.
        if (!mProtocolVersionReceived)
        {
            return;
        }

        FlinkTelemetryData data = new FlinkTelemetryData();

        data.batteryPercent = ByteBufferUtils.getUnsignedByte(payload);
        // Voltage and current each arrive as one byte and are scaled by 100; for example, a raw 37
        // becomes 3700.
        data.voltage = ByteBufferUtils.getUnsignedByte(payload) * 100;
        data.current = ByteBufferUtils.getUnsignedByte(payload) * 100;
        data.flightState = ByteBufferUtils.getUnsignedByte(payload);
        data.remainingFlightTime = ByteBufferUtils.getUnsignedShort(payload);
        // This is true for versions below 1.1.1, where altitude is used as sent; from 1.1.1 on,
        // the raw value is multiplied by 10. For example, under 1.1.0 a raw 120 stays 120, while
        // under 1.1.1 it becomes 1200.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion <= 1)
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion != 1 || mProtocolRevisionVersion < 1))
        {
            data.altitudeCm = ByteBufferUtils.getSignedShort(payload);
        }
        else
        {
            data.altitudeCm = ByteBufferUtils.getSignedShort(payload) * 10;
        }
        data.timeSinceBatteryChange = ByteBufferUtils.getUnsignedShort(payload);
        data.timeSinceLastTakeoff = ByteBufferUtils.getUnsignedShort(payload);
        // Before 1.2, ISO arrives as one byte scaled by 10 (a raw 40 gives 400); from 1.2 on, it
        // is a full 16-bit value.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion < 2))
        {
            data.cameraIso = ByteBufferUtils.getUnsignedByte(payload) * 10;
        }
        else // This field is 2 bytes.
        {
            data.cameraIso = ByteBufferUtils.getUnsignedShort(payload);
        }
        data.cameraExposureTime = ByteBufferUtils.getUnsignedShort(payload);

        // The high nibble holds the camera mode and the low nibble the white balance mode; for
        // example, 0x23 gives mode 2 and white balance 3.
        int camMode = ByteBufferUtils.getUnsignedByte(payload);
        data.cameraMode = (camMode & 0xF0) >> 4;
        data.cameraWhiteBalanceMode = (camMode & 0x0F);

        // This is read as a signed Java byte, so pitch ranges from -128 to 127.
        data.cameraPitch = payload.get();

        // Before 1.2, EV is an unsigned byte mapped through correctEVValue. From 1.2 on, it is a
        // signed byte in tenths; for example, -5 gives -0.5.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion < 2))
        {
            data.cameraEV = correctEVValue(ByteBufferUtils.getUnsignedByte(payload));
        }
        else // This field is 1 signed byte.
        {
            data.cameraEV = ByteBufferUtils.getSignedByte(payload) * 0.1f;
        }

        // Camera flags ---------------
        int camFlags = ByteBufferUtils.getUnsignedByte(payload);
        // The upper four bits give the recording status. Bits 3, 2, 1 and 0 are single flags read
        // below.
        data.cameraRecordingStatus = (camFlags & 0xF0) >> 4;

        data.cameraSourceFeedIsThermal = ((camFlags & 0x08) >> 3) == 1;
        int isVideoSourceAnalog = (camFlags & 0x04) >> 2;
        // Bit 2 is assigned to the exposure warning for every version, and from 1.2.3 on it is
        // also assigned to isVideoFeedSourceAnalog below.
        data.cameraHighExpTimeWarning = isVideoSourceAnalog == 1;
        data.isCameraVideoFeedOn = ((camFlags & 0x02) >> 1) == 1;
        data.isCameraHdmiError = (camFlags & 0x01) == 1;
        // This is true for versions below 1.2.3, where the analog source flag is forced to false.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion <= 2)
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion != 2 || mProtocolRevisionVersion < 3))
        {
            data.isVideoFeedSourceAnalog = false;
        }
        else
        {
            data.isVideoFeedSourceAnalog = isVideoSourceAnalog == 1;
        }
        // ------------------------------

        data.cameraRecordingTime = ByteBufferUtils.getUnsignedShort(payload);

        // Flags for SD card states.
        int sdCardFlags = ByteBufferUtils.getUnsignedByte(payload);

        // Before 1.2, the byte holds two 4-bit states and the avionics state is fixed at 1. From
        // 1.2 on, it holds three 2-bit states; for example, 0x36 gives camera 2, log 1 and
        // avionics 3.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion < 2))
        {
            data.cameraSDCardStatus = sdCardFlags & 0x0F;
            data.logSDCardStatus = (sdCardFlags & 0xF0) >> 4;
            data.avionicsSDCardStatus = 1; // Default value.
        }
        else // Three 2-bit SD card states.
        {
            data.cameraSDCardStatus = sdCardFlags & 0x03;
            data.logSDCardStatus = (sdCardFlags >> 2) & 0x03;
            data.avionicsSDCardStatus = (sdCardFlags >> 4) & 0x03;
        }

        // Led flags update.
        int ledFlags = ByteBufferUtils.getUnsignedByte(payload);
        // Bits 0 to 2 give the LED mode (0 to 7) and bits 3, 4 and 5 are single flags; bits 6 and
        // 7 are not read.
        data.ledMode = ledFlags & 0x07;
        data.isLedStrobingOn = ((ledFlags & 0x08) >> 3) == 1;
        data.isAutoCloseUpFeatureOn = ((ledFlags & 0x10) >> 4) == 1;
        data.isCloseUpLedAutoOn = ((ledFlags & 0x20) >> 5) == 1;

        data.ledPower = ByteBufferUtils.getUnsignedByte(payload);

        // HMI.
        data.hmiSelection = ByteBufferUtils.getUnsignedByte(payload);

        data.poiEventsCounter = ByteBufferUtils.getUnsignedByte(payload);

        // Four bytes are read as a signed int, using the buffer's own byte order.
        data.errorFlags = payload.getInt();

        // Heading.
        if (mProtocolMajorVersion > 0 || mProtocolMinorVersion >= 2)
        {
            // Heading is present from 0.2 on. Older payloads contain no heading bytes, and the
            // heading is reported as unavailable.
            data.heading = ByteBufferUtils.getSignedShort(payload);
            data.headingAvailable = true;
        }
        else
        {
            data.heading = 0;
            data.headingAvailable = false;
        }

        // This only sets availability and consumes no bytes; it is true from 0.3 on.
        data.batteryLevelFlagsAvailable = (mProtocolMajorVersion > 0
                || mProtocolMinorVersion >= 3);

        // This is true from 1.1 on and also reads no bytes.
        data.proModeFlagAvailable = (mProtocolMajorVersion > 1
                || (mProtocolMajorVersion == 1 && mProtocolMinorVersion >= 1));

        // Before 1.2, these six bytes (control mode, distance to wall, lock status and lock
        // distance) are absent. In that case distanceToWall is set to -1, and
        // isDistanceLockVirtualWallModeEnabled and distanceLockCm are not assigned.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion < 2))
        {
            data.droneControlMode = 0;
            data.distanceLockAvailable = false;
            data.distanceToWall = -1;
        }
        else
        {
            data.droneControlMode = ByteBufferUtils.getUnsignedByte(payload);
            data.distanceToWall = ByteBufferUtils.getSignedShort(payload);

            int distanceLockStatus = ByteBufferUtils.getUnsignedByte(payload);
            data.distanceLockAvailable = distanceLockStatus != 0;
            // Status 0 means no lock and any non-zero value means a lock is available; a value of
            // 2 also marks virtual wall mode.
            data.isDistanceLockVirtualWallModeEnabled = distanceLockStatus == 2;

            data.distanceLockCm = ByteBufferUtils.getUnsignedShort(payload);
        }

        // This is true for versions below 1.2.3, where the two SD card capacity bytes are absent.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion != 2 || mProtocolRevisionVersion < 3)
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion <= 2))
        {
            data.remainingCamSdCardCapacity = 0;
            data.camSdCardType = 0;
        }
        else
        {
            // Two bytes are combined low byte first into a 16-bit value, whatever the buffer's
            // byte order. The low 13 bits hold the remaining capacity and the top 3 bits hold the
            // card type.
            int sdData = ByteBufferUtils.getUnsignedByte(payload) | (ByteBufferUtils.getUnsignedByte(payload) << 8);
            data.remainingCamSdCardCapacity = extractRemainingSdCardCapacity(sdData);
            data.camSdCardType = extractTotalSdCardCapacity(sdData);
        }

        // The radiation sensor fields exist from 1.3 on: two floats and a state byte, nine bytes
        // in all.
        if (mProtocolMajorVersion <= 1
                && (mProtocolMajorVersion != 1 || mProtocolMinorVersion < 3))
        {
            data.radSensorMeasurement = 0;
            data.radSensorCumulated = 0;
            data.radSensorMeasurementState = 0;
        }
        else
        {
            data.radSensorMeasurement = ByteBufferUtils.getFloat(payload);
            data.radSensorCumulated = ByteBufferUtils.getFloat(payload);
            data.radSensorMeasurementState = ByteBufferUtils.getUnsignedByte(payload);
        }

        // Result 0 marks success; on an error response the data argument is null instead.
        mCallback.onGetFullTelemetryCommandResult(0, data);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetFullTelemetryCommandResult(error, null);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {
        // A version of 0.0.0 counts as not received, so unpackResponse keeps discarding payloads,
        // but the numbers are stored either way.
        if (majorVersion > 0 || minorVersion > 0 || revisionVersion > 0)
        {
            mProtocolVersionReceived = true;
        }
        else
        {
            mProtocolVersionReceived = false;
        }

        mProtocolMajorVersion = majorVersion;
        mProtocolMinorVersion = minorVersion;
        mProtocolRevisionVersion = revisionVersion;
    }


    /**
     * @return Actual EV value from -3 to +3.
     */
    public static float correctEVValue(int inputEV)
    {
        // Maps 0 to 255 linearly onto -3 to +3 in steps of 6/256. For example, 0 gives -3.0, 128
        // gives 0.0 and 255 gives about 2.977, so +3 itself is never reached.
        return inputEV / 256.0f * 6.0f - 3.0f;
    }

    /**
     * @return Remaining camera sd card capacity.
     */
    public static float extractRemainingSdCardCapacity(int sdCardData)
    {
        // The low 13 bits are in tenths; for example, 0x0457 (1111) gives 111.1, and the maximum
        // of 8191 gives 819.1.
        return (sdCardData & 0x1FFF) / 10.0f;
    }

    public static int extractTotalSdCardCapacity(int sdCardData)
    {
        // The top three bits of the 16-bit value select the type, so only 0 to 7 can occur. Values
        // 0 to 5 map to themselves, and 6 or 7 map to 4.
        int capType = sdCardData >> 13;
        switch (capType)
        {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            default: return 4;
        }
    }
}
