/*
 * Builds request packets for a device protocol, sends them through a FlinkRequestTransmitter and
 * turns the replies into typed callback calls. Each public send method fixes an opcode and calls
 * one of the private senders. The senders differ in the action code they stamp (0 exec, 1 get, 2
 * set, 3 listen, 4 unlisten, 5 broadcast) and in how they read the reply: either as a bare error
 * code or through a ResponseProcessor that unpacks the payload. Unsolicited packets come in
 * through onResponseReceived and are routed by opcode to listeners stored by the setBroadcast
 * methods. Address flags and processor protocol version come from state set by setIsMaster and
 * setLocalProtocolVersion.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;
import com.fenvara.GroundStation.transmission.serializers.AltitudeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.AutoCloseUpActivationResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.AutoLandModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.BatteryInfoResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.BatteryStatusReportResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraExposureTimeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraHighExposureWarningStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraIDResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraIsoResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraPitchAngleLimitedResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraPitchFactoryCalibrationResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraPitchResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraRecResolutionResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraSourceResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraStatusReportResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraStreamStateResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraWhiteBalanceCustomValuesCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraWhiteBalanceCustomValuesResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CameraWhiteBalanceModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.CommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.DataTransferPropertiesCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.DataTransferPropertiesResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.DataTransferStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.DroneBatteryInternalResistanceResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.DroneBatteryPercentageResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.E2VideoFeedSourceResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ErrorsResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ExposureValueCorrectionResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightControlModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightNamingDataCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightNamingDataResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightSpeedModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightStateResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightStatsResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FlightTimeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.FullTelemetryResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.HMIValueSelectionResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.LEDLightsModeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.LEDLightsPowerResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.LEDLightsStatusReportResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.LEDStrobingResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.LightbridgeStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.MagnetometerStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.MotorsDiagnosisResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RadSensorResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RawBatteryDataResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RecordingSpaceLeftResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RecordingStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RecordingTimeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RemainingFlightTimeResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RestrictedFlightTimeStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RobotIDResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.RobotModelResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.SDCardsStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.SensorsDiagnosisResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ServiceFlightTimeLockStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleBooleanOnByteArgumentCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleByteArgumentCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleByteByteArgumentCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleShortArgumentCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SimpleSignedShortArgumentCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SystemClockCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.SystemClockResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.TemperaturesResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ThermalCameraStatusResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.ThermalCameraTemperaturesResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.TransmissionQualityCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.TransmitDataFrameCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.TrimCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.TrimResponseProcessor;
import com.fenvara.GroundStation.transmission.serializers.UnlockFlightTimeWithCodeCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.VersionCommandProcessor;
import com.fenvara.GroundStation.transmission.serializers.VersionResponseProcessor;

import java.nio.ByteBuffer;

/**
 * Implementing OnPacketReceivedListener lets an instance receive packets through the same
 * interface that each request's anonymous listener uses. At this level only the broadcast opcodes
 * in getBroadcastResponseProcessor are acted on. All fields are plain mutable state that is read
 * each time a packet is built or received, so a change made by a setter applies from the next send
 * or packet onward.
 */
public class FlinkCommandTransmitter implements FlinkRequestTransmitter.OnPacketReceivedListener {
    /**
     * Every sender dereferences this without a null check, so setRequestTransmitter must be called
     * before any send method.
     */
    private FlinkRequestTransmitter mRequestTransmitter;

    /**
     * Protocol version given to every command and response processor just before use. It stays
     * 0.0.0 until setLocalProtocolVersion is called, and no version reply handled here writes to
     * these fields.
     */
    private int mProtocolMajorVersion = 0;
    private int mProtocolMinorVersion = 0;
    private int mProtocolRevisionVersion = 0;

    private int mSessionStatus;

    /**
     * Decides which address flag setAddressBits sets on each outgoing packet. It defaults to true,
     * so packets are marked as about the master until setIsMaster(false) is called.
     */
    private boolean mIsMasterController = true;

    /**
     * Listeners for unsolicited packets, one for each opcode accepted by
     * getBroadcastResponseProcessor. Any of them may be null. Each is read when its packet arrives
     * and is baked into a new processor, so replacing a listener affects only packets received
     * afterwards.
     */
    private OnGetErrorsCommandResultCallback mBroadcastErrorsResponseCallback;
    private OnGetFlightStateCommandResultCallback mBroadcastFlightStateResponseCallback;
    private OnGetAltitudeCommandResultCallback mBroadcastAltitudeResponseCallback;
    private OnGetBatteryStatusReportCommandResultCallback mBroadcastBatteryStatusReportResponseCallback;
    private OnGetFullTelemetryCommandResultCallback mBroadcastFullTelemetryResponseCallback;
    private OnGetCameraStatusReportCommandResultCallback mBroadcastCameraStatusReportResponseCallback;
    private OnGetLEDLightsStatusReportCommandResultCallback mBroadcastLEDLightsStatusReportResponseCallback;
    /**
     * Typed as the plain acknowledgement callback rather than a data callback, because opcode 578
     * broadcasts are handed to a SimpleResponseProcessor built with it.
     */
    private DefaultCommandAcknowledgementCallback mBroadcastRecordPOIResponseCallback;
    private OnGetHMIValueSelectionCommandResultCallback mBroadcastHMIValueSelectionResponseCallback;
    private OnGetDataTransferStatusCommandResultCallback mBroadcastDataTransferStatusResponseCallback;

    /**
     * Replaces the transmitter used by all later sends. Requests that were already sent keep the
     * listener that was passed along with them.
     */
    public void setRequestTransmitter(FlinkRequestTransmitter TRANSMITTER) {
        mRequestTransmitter = TRANSMITTER;
    }

    /* Incoming packets dispatch */
    @Override
    public void onResponseReceived(final FlinkPacket response) {
        // A new processor is built for each packet, so it captures whichever broadcast listener is
        // stored right now. Opcodes without a case give null, and the packet is then dropped
        // without any callback.
        ResponseProcessor processor = getBroadcastResponseProcessor(response.getOpcode());
        if (processor != null) {
            // Broadcast processors get the same local protocol version as request processors.
            // Changing it with setLocalProtocolVersion therefore changes how later broadcasts are
            // unpacked too.
            processor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);
            parseGenericBroadcastCommand(response, processor);
        }
    }

    /**
     * Aborts of individual requests go to the anonymous per-request listeners, which report error
     * 6. This instance-level hook does nothing.
     */
    @Override
    public void onAbort() {
    }

    /**
     * Maps a broadcast opcode to a processor bound to the matching stored listener. Only the ten
     * opcodes listed are accepted, and each of them also has listen and unlisten senders below.
     * Packets with any other opcode, such as 771 for LED strobing, are ignored even if they
     * arrive. Example: a packet with opcode 262 yields an AltitudeResponseProcessor holding
     * mBroadcastAltitudeResponseCallback, and its payload is unpacked as altitude data.
     */
    private ResponseProcessor getBroadcastResponseProcessor(int commandOpcode) {
        switch (commandOpcode) {
            // Putting default first does not change which case matches. Java still checks every
            // case label and falls back to default only when none of them fits.
            default:
                return null;
            case 2: {
                return new ErrorsResponseProcessor(mBroadcastErrorsResponseCallback);
            }
            case 258: {
                return new FlightStateResponseProcessor(mBroadcastFlightStateResponseCallback);
            }
            case 262: {
                return new AltitudeResponseProcessor(mBroadcastAltitudeResponseCallback);
            }
            case 17: {
                return new BatteryStatusReportResponseProcessor(mBroadcastBatteryStatusReportResponseCallback);
            }
            case 18: {
                return new FullTelemetryResponseProcessor(mBroadcastFullTelemetryResponseCallback);
            }
            case 529: {
                return new CameraStatusReportResponseProcessor(mBroadcastCameraStatusReportResponseCallback);
            }
            case 770: {
                return new LEDLightsStatusReportResponseProcessor(mBroadcastLEDLightsStatusReportResponseCallback);
            }
            case 578: {
                // Record POI is the only exec opcode that is also dispatched as a broadcast. Its
                // payload goes through SimpleResponseProcessor rather than a dedicated parser.
                return new SimpleResponseProcessor(mBroadcastRecordPOIResponseCallback);
            }
            case 1024: {
                return new HMIValueSelectionResponseProcessor(mBroadcastHMIValueSelectionResponseCallback);
            }
            case 1540: {
                return new DataTransferStatusResponseProcessor(mBroadcastDataTransferStatusResponseCallback);
            }
        }
    }

    /**
     * Applies to packets built after this call. Requests already sent keep the flag they were
     * built with.
     */
    public void setIsMaster(boolean IS_MASTER) {
        mIsMasterController = IS_MASTER;
    }

    /**
     * Stores the version that every processor is told about before it packs arguments or unpacks a
     * reply. Neither the exec nor the get version command calls this method, so the stored version
     * changes only when a caller sets it here.
     */
    public void setLocalProtocolVersion(int PROTOCOL_MAJOR_VERSION, int PROTOCOL_MINOR_VERSION, int PROTOCOL_REVISION_VERSION) {
        mProtocolMajorVersion = PROTOCOL_MAJOR_VERSION;
        mProtocolMinorVersion = PROTOCOL_MINOR_VERSION;
        mProtocolRevisionVersion = PROTOCOL_REVISION_VERSION;
    }

    /**
     * Sets exactly one address flag to true for each packet, chosen by mIsMasterController. The
     * other flag is not touched and keeps whatever value FlinkPacket starts with.
     */
    private void setAddressBits(FlinkPacket packet) {
        if (mIsMasterController) {
            packet.setIsAboutMaster(true);
        } else {
            packet.setIsAboutSlave(true);
        }
    }

    /* Generic exec command with no arguments or return data */
    private void sendGenericExecCommand(int commandOpcode, final DefaultCommandAcknowledgementCallback callback) {
        // Exec with no arguments. setPayload is never called, so the packet keeps whatever payload
        // FlinkPacket starts with. The reply is reduced to an error code by
        // parseGenericAcknowledgement, and an abort reports 6 to the same callback.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(0);
        setAddressBits(packet);

        // The anonymous listener captures the callback of this call. The result therefore goes to
        // the caller that made this request, not to any stored broadcast listener.
        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                parseGenericAcknowledgement(response, callback);
            }

            @Override
            public void onAbort() {
                // An abort is reported rather than dropped, so a caller waiting for an
                // acknowledgement still gets a non-zero code when the request is aborted.
                parseGenericAcknowledgementOnAbort(callback);
            }
        });
    }

    /* Generic exec command with arguments and return data */
    private void sendGenericExecCommandWithArgumentsAndResponseData(int commandOpcode, CommandProcessor processor, final ResponseProcessor responseProcessor) {
        // Exec whose reply carries data. Arguments are packed the same way as for a set command,
        // but the reply goes to responseProcessor instead of an acknowledgement callback. The
        // version exchange and the data transfer properties exchange use it.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(0);
        setAddressBits(packet);
        // responseProcessor is dereferenced without a check, so callers must always supply one.
        // Both sendExecVersionCommand and sendExecDataTransferPropertiesCommand pass a new
        // instance.
        responseProcessor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);

        // A null processor, or a payload size of 0, leaves the packet without a payload set here.
        // The version is set before getPayloadSize and packArguments run, so a processor whose
        // size or layout depends on the version sees the current one.
        if (processor != null) {
            processor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);
            if (processor.getPayloadSize() > 0) {
                // ByteBuffer.allocate gives a zero-filled, big-endian buffer of exactly the
                // reported size, and array() returns the whole backing array whatever the
                // position. Example: if a processor reports 6 bytes but writes 4, the last 2 bytes
                // are still sent as zeros; if it writes 7, put throws BufferOverflowException
                // before anything is sent.
                ByteBuffer buffer = ByteBuffer.allocate(processor.getPayloadSize());
                processor.packArguments(buffer);
                packet.setPayload(buffer.array());
            }
        }

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                // Only error 0 leads to unpacking. Any other code goes to onErrorResponse, and the
                // payload is not read at all.
                int error = FlinkPacketCodec.decodeError(response);
                if (error == 0) {
                    byte[] payload = response.getPayload();
                    // wrap covers the whole array from position 0 in big-endian order, so the
                    // payload.length passed alongside matches the buffer's limit.
                    ByteBuffer buffer = ByteBuffer.wrap(response.getPayload());
                    responseProcessor.unpackResponse(buffer, payload.length);
                } else {
                    responseProcessor.onErrorResponse(error);
                }
            }

            @Override
            public void onAbort() {
                // An abort takes the same onErrorResponse path as an error code sent by the
                // device, with the fixed value 6.
                responseProcessor.onErrorResponse(6);
            }
        });
    }

    /* Generic exec command with arguments and acknowledgement */
    private void sendGenericExecCommandWithArguments(int commandOpcode, CommandProcessor processor, final DefaultCommandAcknowledgementCallback callback) {
        // Exec with packed arguments and a plain acknowledgement. Among the public methods here,
        // only the flight-time unlock command uses it.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(0);
        setAddressBits(packet);

        // The payload follows the same rules as the data-returning exec: the version is set first,
        // and nothing is attached when the processor is null or reports size 0.
        if (processor != null) {
            processor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);
            if (processor.getPayloadSize() > 0) {
                ByteBuffer buffer = ByteBuffer.allocate(processor.getPayloadSize());
                processor.packArguments(buffer);
                packet.setPayload(buffer.array());
            }
        }

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                // The reply is read only for its error code. Any payload the device sends back
                // with it is ignored.
                parseGenericAcknowledgement(response, callback);
            }

            @Override
            public void onAbort() {
                parseGenericAcknowledgementOnAbort(callback);
            }
        });
    }

    /* Generic get command with response data */
    private void sendGenericGetCommandWithResponseData(int commandOpcode, final ResponseProcessor responseProcessor) {
        // Get request with action 1 and no payload at all, so what is read is selected by the
        // opcode alone. On error 0 the reply is unpacked by responseProcessor. Any other code, or
        // 6 on abort, goes to onErrorResponse.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(1);
        setAddressBits(packet);

        // The version is set once, before sending, rather than in the reply handler. A change made
        // with setLocalProtocolVersion while this request is pending does not affect how its reply
        // is unpacked.
        responseProcessor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                int error = FlinkPacketCodec.decodeError(response);
                if (error == 0) {
                    // No length check happens here. The processor receives the buffer and the size
                    // exactly as they came, including a size of 0 for an empty payload.
                    byte[] payload = response.getPayload();
                    ByteBuffer buffer = ByteBuffer.wrap(response.getPayload());
                    responseProcessor.unpackResponse(buffer, payload.length);
                } else {
                    responseProcessor.onErrorResponse(error);
                }
            }

            @Override
            public void onAbort() {
                responseProcessor.onErrorResponse(6);
            }
        });
    }

    /* Generic set command with arguments and acknowledgement */
    private void sendGenericSetCommandWithArguments(int commandOpcode, CommandProcessor processor, final DefaultCommandAcknowledgementCallback callback) {
        // Set request with action 2: arguments come from the processor, and the reply is reduced
        // to an error code. The callback may be null, in which case parseGenericAcknowledgement
        // skips the reply without decoding it.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(2);
        setAddressBits(packet);

        if (processor != null) {
            processor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);
            if (processor.getPayloadSize() > 0) {
                ByteBuffer buffer = ByteBuffer.allocate(processor.getPayloadSize());
                processor.packArguments(buffer);
                packet.setPayload(buffer.array());
            }
        }

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                parseGenericAcknowledgement(response, callback);
            }

            @Override
            public void onAbort() {
                parseGenericAcknowledgementOnAbort(callback);
            }
        });
    }

    /* Generic listen command with no arguments or return data */
    private void sendGenericListenCommand(int commandOpcode, final DefaultCommandAcknowledgementCallback callback) {
        // Listen request with action 3. Every opcode passed here also has a case in
        // getBroadcastResponseProcessor, so later packets with that opcode reach the matching
        // stored listener. The acknowledgement itself goes only to callback.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(3);
        setAddressBits(packet);

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                parseGenericAcknowledgement(response, callback);
            }

            @Override
            public void onAbort() {
                parseGenericAcknowledgementOnAbort(callback);
            }
        });
    }

    /* Generic unlisten command with no arguments or return data */
    private void sendGenericUnlistenCommand(int commandOpcode, final DefaultCommandAcknowledgementCallback callback) {
        // Unlisten request with action 4. It does not clear the stored broadcast listener, so any
        // packet that still arrives with that opcode is dispatched as before.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(4);
        setAddressBits(packet);

        mRequestTransmitter.sendRequest(packet, new FlinkRequestTransmitter.OnPacketReceivedListener() {
            @Override
            public void onResponseReceived(FlinkPacket response) {
                parseGenericAcknowledgement(response, callback);
            }

            @Override
            public void onAbort() {
                parseGenericAcknowledgementOnAbort(callback);
            }
        });
    }

    /* Parse a generic acknowledgement */
    private void parseGenericAcknowledgement(FlinkPacket packet, DefaultCommandAcknowledgementCallback callback) {
        // A null callback skips decoding entirely. The code is passed on exactly as
        // FlinkPacketCodec returns it; the data-returning senders treat 0 as success, and
        // acknowledgement callers can read it the same way.
        if (callback != null) {
            int error = FlinkPacketCodec.decodeError(packet);
            callback.onCommandResult(error);
        }
    }

    /**
     * Uses the same value 6 that the data-returning senders pass to onErrorResponse, so
     * acknowledgement callers and data callers see an aborted request the same way.
     */
    private void parseGenericAcknowledgementOnAbort(DefaultCommandAcknowledgementCallback callback) {
        if (callback != null) {
            callback.onCommandResult(6);
        }
    }

    /* Generic broadcast command with arguments and no response */
    private void sendGenericBroadcastCommandWithArguments(int commandOpcode, CommandProcessor processor) {
        // Fire-and-forget send with action 5. It is used for data transfer frames and transmission
        // quality reports, and packs its payload by the same rules as the other senders.
        FlinkPacket packet = new FlinkPacket();
        packet.setOpcode(commandOpcode);
        packet.setAction(5);
        setAddressBits(packet);

        if (processor != null) {
            processor.setProtocolVersion(mProtocolMajorVersion, mProtocolMinorVersion, mProtocolRevisionVersion);
            if (processor.getPayloadSize() > 0) {
                ByteBuffer buffer = ByteBuffer.allocate(processor.getPayloadSize());
                processor.packArguments(buffer);
                packet.setPayload(buffer.array());
            }
        }

        // The null listener means no acknowledgement, error code or abort notice ever reaches code
        // in this class for this packet.
        mRequestTransmitter.sendRequest(packet, null);
    }

    /* Parse a generic broadcast */
    private void parseGenericBroadcastCommand(FlinkPacket packet, ResponseProcessor processor) {
        // Unlike request replies, no error code is decoded first. Every broadcast payload is
        // unpacked as data by the processor chosen for its opcode.
        byte[] payload = packet.getPayload();
        ByteBuffer buffer = ByteBuffer.wrap(packet.getPayload());

        processor.unpackResponse(buffer, payload.length);
    }

    /* Exec Version */
    public void sendExecVersionCommand(int PROTOCOL_MAJOR_VERSION, int PROTOCOL_MINOR_VERSION, int PROTOCOL_REVISION_VERSION, OnGetVersionCommandResultCallback callback) {
        // Sends the caller's three version numbers as arguments, and the device's version comes
        // back through the callback. The locally stored version is attached to both processors but
        // is not changed by this call or its reply.
        sendGenericExecCommandWithArgumentsAndResponseData(1, new VersionCommandProcessor(PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION, PROTOCOL_REVISION_VERSION), new VersionResponseProcessor(callback));
    }

    /* Get Version */
    public void sendGetVersionCommand(OnGetVersionCommandResultCallback callback) {
        // Uses the same opcode 1 as the exec form but carries no arguments, so only the device's
        // version is asked for.
        sendGenericGetCommandWithResponseData(1, new VersionResponseProcessor(callback));
    }

    /* Get Errors */
    public void sendGetErrorsCommand(OnGetErrorsCommandResultCallback callback) {
        // Opcode 2 is shared by get, listen, unlisten and broadcast dispatch. The get reply and
        // broadcasts are both read by ErrorsResponseProcessor, so a single callback type serves
        // both.
        sendGenericGetCommandWithResponseData(2, new ErrorsResponseProcessor(callback));
    }

    /* Listen Errors */
    public void sendListenErrorsCommand(DefaultCommandAcknowledgementCallback callback) {
        // Only the acknowledgement goes to this callback. The error reports that follow arrive
        // through the listener set by setBroadcastErrorsResponseListener.
        sendGenericListenCommand(2, callback);
    }

    /* Unlisten Errors */
    public void sendUnlistenErrorsCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(2, callback);
    }

    /**
     * Set this before sending the listen request. A packet that arrives while the field is still
     * null is handed to a processor built with null.
     */
    public void setBroadcastErrorsResponseListener(OnGetErrorsCommandResultCallback callback) {
        mBroadcastErrorsResponseCallback = callback;
    }

    /* Get System Clock */
    public void sendGetSystemClockCommand(OnGetSystemClockCommandResultCallback callback) {
        // Get and set system clock share opcode 3 and differ only in action code and payload.
        sendGenericGetCommandWithResponseData(3, new SystemClockResponseProcessor(callback));
    }

    /* Set System Clock */
    public void sendSetSystemClockCommand(long TIME, DefaultCommandAcknowledgementCallback callback) {
        // TIME is passed to SystemClockCommandProcessor as a long, and that processor decides its
        // byte layout and size.
        sendGenericSetCommandWithArguments(3, new SystemClockCommandProcessor(TIME), callback);
    }

    /* Get Drone Battery Percentage */
    public void sendGetDroneBatteryPercentageCommand(OnGetDroneBatteryPercentageCommandResultCallback callback) {
        // A plain get that returns one percentage. The battery status report on opcode 17 returns
        // a percentage together with other battery fields and can also be listened for.
        sendGenericGetCommandWithResponseData(4, new DroneBatteryPercentageResponseProcessor(callback));
    }

    /* Get Remaining Flight Time */
    public void sendGetRemainingFlightTimeCommand(OnGetRemainingFlightTimeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(5, new RemainingFlightTimeResponseProcessor(callback));
    }

    /* Get Raw Battery Data */
    public void sendGetRawBatteryDataCommand(OnGetRawBatteryDataCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(6, new RawBatteryDataResponseProcessor(callback));
    }

    /* Get Temperatures */
    public void sendGetTemperaturesCommand(OnGetTemperaturesCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(7, new TemperaturesResponseProcessor(callback));
    }

    /* Get SD Cards Status */
    public void sendGetSDCardsStatusCommand(OnGetSDCardsStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(9, new SDCardsStatusResponseProcessor(callback));
    }

    /* Get Robot ID */
    public void sendGetRobotIDCommand(OnGetRobotIDCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(10, new RobotIDResponseProcessor(callback));
    }

    /* Get Camera ID */
    public void sendGetCameraIDCommand(OnGetCameraIDCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(11, new CameraIDResponseProcessor(callback));
    }

    /* Get Lightbridge Status */
    public void sendGetLightbridgeStatusCommand(OnGetLightbridgeStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(13, new LightbridgeStatusResponseProcessor(callback));
    }

    /* Get Restricted Flight Time Status */
    public void sendGetRestrictedFlightTimeStatusCommand(OnGetRestrictedFlightTimeStatusCommandResultCallback callback) {
        // Returns the lock status as a single int. The unlock exec below reports only an error
        // code, so reading this status is how a caller sees the unlock's effect.
        sendGenericGetCommandWithResponseData(21, new RestrictedFlightTimeStatusResponseProcessor(callback));
    }

    /* Exec Unlock Flight Time with Code */
    public void sendExecUnlockFlightTimeWithCodeCommand(int FLIGHT_TIME_LOCK_TYPE, byte[] BYTES_CODE, DefaultCommandAcknowledgementCallback callback) {
        // Exec with arguments but no data reply. The lock type and the code bytes are packed by
        // UnlockFlightTimeWithCodeCommandProcessor, and the caller learns only the decoded error
        // code.
        sendGenericExecCommandWithArguments(22, new UnlockFlightTimeWithCodeCommandProcessor(FLIGHT_TIME_LOCK_TYPE, BYTES_CODE), callback);
    }

    /* Get Robot Model */
    public void sendGetRobotModelCommand(OnGetRobotModelCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(23, new RobotModelResponseProcessor(callback));
    }

    /* Get Has Rad sensor */
    public void sendGetHasRadSensorCommand(OnGetHasRadSensorCommandResultCallback callback) {
        // Opcodes are hard-coded in each method and are not in numeric order, so search for the
        // value before reusing one.
        sendGenericGetCommandWithResponseData(32, new RadSensorResponseProcessor(callback));
    }

    /* Get Battery Info */
    public void sendGetBatteryInfoCommand(OnGetBatteryInfoCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(25, new BatteryInfoResponseProcessor(callback));
    }

    /* Get Trim */
    public void sendGetTrimCommand(OnGetTrimCommandResultCallback callback) {
        // Get and set trim share opcode 256. The set sends AXIS and DIRECTION, and the get returns
        // the same two fields in the same order.
        sendGenericGetCommandWithResponseData(256, new TrimResponseProcessor(callback));
    }

    /* Set Trim */
    public void sendSetTrimCommand(int AXIS, int DIRECTION, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(256, new TrimCommandProcessor(AXIS, DIRECTION), callback);
    }

    /* Get Flight Time */
    public void sendGetFlightTimeCommand(OnGetFlightTimeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(257, new FlightTimeResponseProcessor(callback));
    }

    /* Get Flight State */
    public void sendGetFlightStateCommand(OnGetFlightStateCommandResultCallback callback) {
        // Opcode 258 is also a broadcast opcode. This get reply goes to the callback passed here,
        // and broadcasts go to the stored flight-state listener.
        sendGenericGetCommandWithResponseData(258, new FlightStateResponseProcessor(callback));
    }

    /* Listen Flight State */
    public void sendListenFlightStateCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(258, callback);
    }

    /* Unlisten Flight State */
    public void sendUnlistenFlightStateCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(258, callback);
    }

    /**
     * Receives opcode 258 broadcasts. Dispatch depends only on the opcode, not on whether a listen
     * request was sent or acknowledged.
     */
    public void setBroadcastFlightStateResponseListener(OnGetFlightStateCommandResultCallback callback) {
        mBroadcastFlightStateResponseCallback = callback;
    }

    /* Exec Take Off */
    public void sendExecTakeOffCommand(DefaultCommandAcknowledgementCallback callback) {
        // Takeoff, land and emergency land use opcodes 259 to 261 and carry no arguments. Each
        // callback learns only the error code; the resulting flight state has to be read or
        // listened for separately.
        sendGenericExecCommand(259, callback);
    }

    /* Exec Land */
    public void sendExecLandCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericExecCommand(260, callback);
    }

    /* Exec Emergency Land */
    public void sendExecEmergencyLandCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericExecCommand(261, callback);
    }

    /* Get Altitude */
    public void sendGetAltitudeCommand(OnGetAltitudeCommandResultCallback callback) {
        // Opcode 262 serves get, listen, unlisten and broadcast, and the same
        // AltitudeResponseProcessor type reads both the get reply and broadcasts.
        sendGenericGetCommandWithResponseData(262, new AltitudeResponseProcessor(callback));
    }

    /* Listen Altitude */
    public void sendListenAltitudeCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(262, callback);
    }

    /* Unlisten Altitude */
    public void sendUnlistenAltitudeCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(262, callback);
    }

    public void setBroadcastAltitudeResponseListener(OnGetAltitudeCommandResultCallback callback) {
        mBroadcastAltitudeResponseCallback = callback;
    }

    /* Exec Reset Heading Reference */
    public void sendExecResetHeadingReferenceCommand(DefaultCommandAcknowledgementCallback callback) {
        // Reset heading and reset altitude reference are both argument-free execs and report only
        // an error code.
        sendGenericExecCommand(263, callback);
    }

    /* Get Magnetometer Status */
    public void sendGetMagnetometerStatusCommand(OnGetMagnetometerStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(264, new MagnetometerStatusResponseProcessor(callback));
    }

    /* Set Magnetometer Status */
    public void sendSetMagnetometerStatusCommand(boolean IS_ENABLED, DefaultCommandAcknowledgementCallback callback) {
        // The boolean is packed by SimpleBooleanOnByteArgumentCommandProcessor. The get on the
        // same opcode 264 reports a boolean named IS_CALIBRATED.
        sendGenericSetCommandWithArguments(264, new SimpleBooleanOnByteArgumentCommandProcessor(IS_ENABLED), callback);
    }

    /* Get Flight Control Mode */
    public void sendGetFlightControlModeCommand(OnGetFlightControlModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(265, new FlightControlModeResponseProcessor(callback));
    }

    /* Set Flight Control Mode */
    public void sendSetFlightControlModeCommand(int FLIGHT_CONTROL_MODE, DefaultCommandAcknowledgementCallback callback) {
        // FLIGHT_CONTROL_MODE is an int here but goes through a byte-argument processor, so only
        // what that processor keeps of the value is sent.
        sendGenericSetCommandWithArguments(265, new SimpleByteArgumentCommandProcessor(FLIGHT_CONTROL_MODE), callback);
    }

    /* Get Flight Speed Control Mode */
    public void sendGetFlightSpeedControlModeCommand(OnGetFlightSpeedControlModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(272, new FlightSpeedModeResponseProcessor(callback));
    }

    /* Set Flight Speed Control Mode */
    public void sendSetFlightSpeedControlModeCommand(int FLIGHT_CONTROL_MODE, int FLIGHT_SPEED_MODE_OPTION, DefaultCommandAcknowledgementCallback callback) {
        // Both ints go into SimpleByteByteArgumentCommandProcessor in the order given. The get on
        // opcode 272 reports a current mode and a set mode.
        sendGenericSetCommandWithArguments(272, new SimpleByteByteArgumentCommandProcessor(FLIGHT_CONTROL_MODE, FLIGHT_SPEED_MODE_OPTION), callback);
    }

    /* Exec Reset Altitude Reference */
    public void sendExecResetAltitudeReferenceCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericExecCommand(273, callback);
    }

    /* Get Flight Statistics */
    public void sendGetFlightStatsCommand(OnGetFlightStatsCommandResultCallback callback) {
        // Returns four long totals in a single reply. No listen or set exists for opcode 320.
        sendGenericGetCommandWithResponseData(320, new FlightStatsResponseProcessor(callback));
    }

    /* Get Battery Status Report */
    public void sendGetBatteryStatusReportCommand(OnGetBatteryStatusReportCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(17, new BatteryStatusReportResponseProcessor(callback));
    }

    /* Listen Battery Status Report */
    public void sendListenBatteryStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        // Opcode 17 broadcasts go to the listener set by
        // setBroadcastBatteryStatusReportResponseListener, not to this acknowledgement callback.
        sendGenericListenCommand(17, callback);
    }

    /* Unlisten Battery Status Report */
    public void sendUnlistenBatteryStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(17, callback);
    }

    /**
     * Receives opcode 17 broadcasts, each read by a new BatteryStatusReportResponseProcessor.
     */
    public void setBroadcastBatteryStatusReportResponseListener(OnGetBatteryStatusReportCommandResultCallback callback) {
        mBroadcastBatteryStatusReportResponseCallback = callback;
    }

    /* Get Full Telemetry */
    public void sendGetFullTelemetryCommand(OnGetFullTelemetryCommandResultCallback callback) {
        // The reply is delivered as one FlinkTelemetryData object, and the same processor type
        // reads opcode 18 broadcasts.
        sendGenericGetCommandWithResponseData(18, new FullTelemetryResponseProcessor(callback));
    }

    /* Listen Full Telemetry */
    public void sendListenFullTelemetryCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(18, callback);
    }

    /* Unlisten Full Telemetry */
    public void sendUnlistenFullTelemetryCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(18, callback);
    }

    /**
     * Receives opcode 18 broadcasts. The listener is read once for each packet received.
     */
    public void setBroadcastFullTelemetryResponseListener(OnGetFullTelemetryCommandResultCallback callback) {
        mBroadcastFullTelemetryResponseCallback = callback;
    }

    /* Get Drone Battery Internal Resistance */
    public void sendGetDroneBatteryInternalResistanceCommand(OnGetDroneBatteryInternalResistanceCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(19, new DroneBatteryInternalResistanceResponseProcessor(callback));
    }

    /* Exec Reboot System */
    public void sendExecRebootSystemCommand(DefaultCommandAcknowledgementCallback callback) {
        // Reboot carries no arguments, and the callback receives only the acknowledgement's error
        // code, or 6 if the request is aborted.
        sendGenericExecCommand(20, callback);
    }

    /* Get Camera ISO */
    public void sendGetCameraIsoCommand(OnGetCameraIsoCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(512, new CameraIsoResponseProcessor(callback));
    }

    /* Set Camera ISO */
    public void sendSetCameraIsoCommand(int camera_iso, DefaultCommandAcknowledgementCallback callback) {
        // ISO, exposure time and camera pitch are all set through
        // SimpleShortArgumentCommandProcessor. The factory calibration pitch setter uses the
        // signed variant instead.
        sendGenericSetCommandWithArguments(512, new SimpleShortArgumentCommandProcessor(camera_iso), callback);
    }

    /* Get Camera Exposure Time */
    public void sendGetCameraExposureTimeCommand(OnGetCameraExposureTimeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(513, new CameraExposureTimeResponseProcessor(callback));
    }

    /* Set Camera Exposure Time */
    public void sendSetCameraExposureTimeCommand(int EXPOSURE_TIME, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(513, new SimpleShortArgumentCommandProcessor(EXPOSURE_TIME), callback);
    }

    /* Get Camera Mode */
    public void sendGetCameraModeCommand(OnGetCameraModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(514, new CameraModeResponseProcessor(callback));
    }

    /* Set Camera Mode */
    public void sendSetCameraModeCommand(int CAMERA_MODE, DefaultCommandAcknowledgementCallback callback) {
        // Camera mode is sent through the single-byte processor, like most mode-style setters
        // here.
        sendGenericSetCommandWithArguments(514, new SimpleByteArgumentCommandProcessor(CAMERA_MODE), callback);
    }

    /* Get Camera Pitch */
    public void sendGetCameraPitchCommand(OnGetCameraPitchCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(515, new CameraPitchResponseProcessor(callback));
    }

    /* Set Camera Pitch */
    public void sendSetCameraPitchCommand(int CAMERA_PITCH, DefaultCommandAcknowledgementCallback callback) {
        // Pitch is packed by the same short processor as ISO. Keep it separate from
        // sendSetCameraPitchFactoryCalibrationCommand, which uses the signed processor on opcode
        // 1283.
        sendGenericSetCommandWithArguments(515, new SimpleShortArgumentCommandProcessor(CAMERA_PITCH), callback);
    }

    /* Get Camera High Exposure Warning Status */
    public void sendGetCameraHighExposureWarningStatusCommand(OnGetCameraHighExposureWarningStatusCommandResultCallback callback) {
        // Read-only: opcode 516 has no setter here.
        sendGenericGetCommandWithResponseData(516, new CameraHighExposureWarningStatusResponseProcessor(callback));
    }

    /* Get Camera White Balance Mode */
    public void sendGetCameraWhiteBalanceModeCommand(OnGetCameraWhiteBalanceModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(517, new CameraWhiteBalanceModeResponseProcessor(callback));
    }

    /* Set Camera White Balance Mode */
    public void sendSetCameraWhiteBalanceModeCommand(int CAMERA_WHITE_BALANCE_MODE, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(517, new SimpleByteArgumentCommandProcessor(CAMERA_WHITE_BALANCE_MODE), callback);
    }

    /* Get Camera White Balance Custom Values */
    public void sendGetCameraWhiteBalanceCustomValuesCommand(OnGetCameraWhiteBalanceCustomValuesCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(518, new CameraWhiteBalanceCustomValuesResponseProcessor(callback));
    }

    /* Set Camera White Balance Custom Values */
    public void sendSetCameraWhiteBalanceCustomValuesCommand(int RED, int GREEN, int BLUE, DefaultCommandAcknowledgementCallback callback) {
        // The three ints go to CameraWhiteBalanceCustomValuesCommandProcessor, and the get on
        // opcode 518 returns the same three channels in the same order.
        sendGenericSetCommandWithArguments(518, new CameraWhiteBalanceCustomValuesCommandProcessor(RED, GREEN, BLUE), callback);
    }

    /* Get Thermal Camera Status */
    public void sendGetThermalCameraStatusCommand(OnGetThermalCameraStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(519, new ThermalCameraStatusResponseProcessor(callback));
    }

    /* Get Thermal Camera Temperatures */
    public void sendGetThermalCameraTemperaturesCommand(OnGetThermalCameraTemperaturesCommandResultCallback callback) {
        // Read-only: the reply gives a minimum and a maximum pixel temperature as ints.
        sendGenericGetCommandWithResponseData(520, new ThermalCameraTemperaturesResponseProcessor(callback));
    }

    /* Get Exposure Value Correction */
    public void sendGetExposureValueCorrectionCommand(OnGetExposureValueCorrectionCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(521, new ExposureValueCorrectionResponseProcessor(callback));
    }

    /* Get Camera Source */
    public void sendGetCameraSourceCommand(OnGetCameraSourceCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(528, new CameraSourceResponseProcessor(callback));
    }

    /* Set Camera Source */
    public void sendSetCameraSourceCommand(int CAMERA_SOURCE, DefaultCommandAcknowledgementCallback callback) {
        // Opcodes 522 to 525 and 528 all pair a get with a set that sends one byte through
        // SimpleByteArgumentCommandProcessor.
        sendGenericSetCommandWithArguments(528, new SimpleByteArgumentCommandProcessor(CAMERA_SOURCE), callback);
    }

    /* Get Camera Recording Resolution */
    public void sendGetCameraRecResolutionCommand(OnGetCameraRecResolutionCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(522, new CameraRecResolutionResponseProcessor(callback));
    }

    /* Set Camera Recording Resolution */
    public void sendSetCameraRecResolutionCommand(int CAMERA_REC_RESOLUTION, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(522, new SimpleByteArgumentCommandProcessor(CAMERA_REC_RESOLUTION), callback);
    }

    /* Get Camera Stream State */
    public void sendGetCameraStreamStateCommand(OnGetCameraStreamStateCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(524, new CameraStreamStateResponseProcessor(callback));
    }

    /* Set Camera Stream State */
    public void sendSetCameraStreamStateCommand(int CAMERA_STREAM_STATE, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(524, new SimpleByteArgumentCommandProcessor(CAMERA_STREAM_STATE), callback);
    }

    /* Get Camera Pitch Angle Limited */
    public void sendGetCameraPitchAngleLimitedCommand(OnGetCameraPitchAngleLimitedCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(523, new CameraPitchAngleLimitedResponseProcessor(callback));
    }

    /* Set Camera Pitch Angle Limited */
    public void sendSetCameraPitchAngleLimitedCommand(int CAMERA_PITCH_ANGLE_LIMITED, DefaultCommandAcknowledgementCallback callback) {
        // The get reply is a boolean, but the set takes an int and sends it as a byte, so callers
        // pass a numeric value rather than true or false.
        sendGenericSetCommandWithArguments(523, new SimpleByteArgumentCommandProcessor(CAMERA_PITCH_ANGLE_LIMITED), callback);
    }

    /* Get E2 Video Feed Source */
    public void sendGetE2VideoFeedSourceCommand(OnGetE2VideoFeedSourceCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(525, new E2VideoFeedSourceResponseProcessor(callback));
    }

    /* Set E2 Video Feed Source */
    public void sendSetE2VideoFeedSourceCommand(int E2_VIDEO_FEED_SOURCE, DefaultCommandAcknowledgementCallback callback) {
        // As with the pitch limit, the get reports a boolean while the set sends an int as a byte.
        sendGenericSetCommandWithArguments(525, new SimpleByteArgumentCommandProcessor(E2_VIDEO_FEED_SOURCE), callback);
    }

    /* Get Recording Status */
    public void sendGetRecordingStatusCommand(OnGetRecordingStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(576, new RecordingStatusResponseProcessor(callback));
    }

    /* Get Recording Time */
    public void sendGetRecordingTimeCommand(OnGetRecordingTimeCommandResultCallback callback) {
        // Recording status (576), time (577) and space left (579) are read-only gets with separate
        // processors.
        sendGenericGetCommandWithResponseData(577, new RecordingTimeResponseProcessor(callback));
    }

    /* Exec Record POI */
    public void sendExecRecordPOICommand(DefaultCommandAcknowledgementCallback callback) {
        // Record POI is the only exec opcode that also has listen, unlisten and broadcast
        // handling. Its broadcasts reach mBroadcastRecordPOIResponseCallback through
        // SimpleResponseProcessor.
        sendGenericExecCommand(578, callback);
    }

    /* Listen Record POI */
    public void sendListenRecordPOICommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(578, callback);
    }

    /* Unlisten Record POI */
    public void sendUnlistenRecordPOICommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(578, callback);
    }

    /**
     * Receives opcode 578 broadcasts with the plain acknowledgement callback type.
     */
    public void setBroadcastRecordPOIResponseListener(DefaultCommandAcknowledgementCallback callback) {
        mBroadcastRecordPOIResponseCallback = callback;
    }

    /* Get Recording Space Left */
    public void sendGetRecordingSpaceLeftCommand(OnGetRecordingSpaceLeftCommandResultCallback callback) {
        // The reply covers both camera storage and stream storage, using long totals and long
        // remaining values.
        sendGenericGetCommandWithResponseData(579, new RecordingSpaceLeftResponseProcessor(callback));
    }

    /* Get Flight Naming Data */
    public void sendGetFlightNamingDataCommand(OnGetFlightNamingDataCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(581, new FlightNamingDataResponseProcessor(callback));
    }

    /* Set Flight Naming Data */
    public void sendSetFlightNamingDataCommand(int flightId, String flightNameVersion, String flightNameIndication, DefaultCommandAcknowledgementCallback callback) {
        // flightId and the two strings go to FlightNamingDataCommandProcessor, which sets the
        // payload size. The get on opcode 581 returns them in the same order.
        sendGenericSetCommandWithArguments(581, new FlightNamingDataCommandProcessor(flightId, flightNameVersion, flightNameIndication), callback);
    }


    /* Get Camera Status Report */
    public void sendGetCameraStatusReportCommand(OnGetCameraStatusReportCommandResultCallback callback) {
        // Opcode 529 packs the whole camera state into one reply, and broadcasts with this opcode
        // are read the same way.
        sendGenericGetCommandWithResponseData(529, new CameraStatusReportResponseProcessor(callback));
    }

    /* Listen Camera Status Report */
    public void sendListenCameraStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(529, callback);
    }

    /* Unlisten Camera Status Report */
    public void sendUnlistenCameraStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(529, callback);
    }

    /**
     * Receives opcode 529 broadcasts, each read by a new CameraStatusReportResponseProcessor.
     */
    public void setBroadcastCameraStatusReportResponseListener(OnGetCameraStatusReportCommandResultCallback callback) {
        mBroadcastCameraStatusReportResponseCallback = callback;
    }

    /* Get LED Lights Mode */
    public void sendGetLEDLightsModeCommand(OnGetLEDLightsModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(768, new LEDLightsModeResponseProcessor(callback));
    }

    /* Set LED Lights Mode */
    public void sendSetLEDLightsModeCommand(int LED_LIGHTS_MODE, DefaultCommandAcknowledgementCallback callback) {
        // LED mode (768) and power (769) are set separately, each as one byte. The status report
        // on opcode 770 returns both together.
        sendGenericSetCommandWithArguments(768, new SimpleByteArgumentCommandProcessor(LED_LIGHTS_MODE), callback);
    }

    /* Get LED Lights Power */
    public void sendGetLEDLightsPowerCommand(OnGetLEDLightsPowerCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(769, new LEDLightsPowerResponseProcessor(callback));
    }

    /* Set LED Lights Power */
    public void sendSetLEDLightsPowerCommand(int LED_LIGHTS_POWER, DefaultCommandAcknowledgementCallback callback) {
        sendGenericSetCommandWithArguments(769, new SimpleByteArgumentCommandProcessor(LED_LIGHTS_POWER), callback);
    }

    /* Get LED Lights Status Report */
    public void sendGetLEDLightsStatusReportCommand(OnGetLEDLightsStatusReportCommandResultCallback callback) {
        // Opcode 770 is a status report for get and broadcast, and it has no setter.
        sendGenericGetCommandWithResponseData(770, new LEDLightsStatusReportResponseProcessor(callback));
    }

    /* Listen LED Lights Status Report */
    public void sendListenLEDLightsStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(770, callback);
    }

    /* Unlisten LED Lights Status Report */
    public void sendUnlistenLEDLightsStatusReportCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(770, callback);
    }

    /* Get LED Strobing */
    public void sendGetLEDStrobingCommand(OnGetLEDLStrobingCommandResultCallback callback) {
        // Opcode 771 has a get and a set but no listen, unlisten or broadcast case.
        sendGenericGetCommandWithResponseData(771, new LEDStrobingResponseProcessor(callback));
    }

    /* Set LED Strobing */
    public void sendSetLEDStrobingCommand(int LED_STROBING, DefaultCommandAcknowledgementCallback callback) {
        // The get reports a boolean, and the set sends an int as one byte.
        sendGenericSetCommandWithArguments(771, new SimpleByteArgumentCommandProcessor(LED_STROBING), callback);
    }

    /**
     * Receives opcode 770 broadcasts with the LED mode and power values.
     */
    public void setBroadcastLEDLightsStatusReportResponseListener(OnGetLEDLightsStatusReportCommandResultCallback callback) {
        mBroadcastLEDLightsStatusReportResponseCallback = callback;
    }

    /* Get Auto Close-Up Activation */
    public void sendGetAutoCloseUpActivationCommand(OnGetAutoCloseUpCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(772, new AutoCloseUpActivationResponseProcessor(callback));
    }

    /* Set Auto Close-Up Activation */
    public void sendSetAutoCloseUpActivationCommand(int AUTO_CLOSE_UP_ACTIVATION, DefaultCommandAcknowledgementCallback callback) {
        // The get reports a boolean, and the set sends an int as one byte.
        sendGenericSetCommandWithArguments(772, new SimpleByteArgumentCommandProcessor(AUTO_CLOSE_UP_ACTIVATION), callback);
    }


    /* Get Auto Land Mode */
    public void sendGetAutoLandModeCommand(OnGetAutoLandModeCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(275, new AutoLandModeResponseProcessor(callback));
    }

    /* Set Auto Land Mode */
    public void sendSetAutoLandModeCommand(int AUTO_LAND_MODE, DefaultCommandAcknowledgementCallback callback) {
        // Auto land mode on opcode 275 is a plain get and set pair with one byte argument.
        sendGenericSetCommandWithArguments(275, new SimpleByteArgumentCommandProcessor(AUTO_LAND_MODE), callback);
    }

    /* Get HMI Value Selection */
    public void sendGetHMIValueSelectionCommand(OnGetHMIValueSelectionCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(1024, new HMIValueSelectionResponseProcessor(callback));
    }

    /* Set HMI Value Selection */
    public void sendSetHMIValueSelectionCommand(int HMI_VALUE_SELECTION, DefaultCommandAcknowledgementCallback callback) {
        // HMI value selection on opcode 1024 is the only opcode here with get, set, listen,
        // unlisten and broadcast handling all present.
        sendGenericSetCommandWithArguments(1024, new SimpleByteArgumentCommandProcessor(HMI_VALUE_SELECTION), callback);
    }

    /* Listen HMI Value Selection */
    public void sendListenHMIValueSelectionCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(1024, callback);
    }

    /* Unlisten HMI Value Selection */
    public void sendUnlistenHMIValueSelectionCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(1024, callback);
    }

    /**
     * Receives opcode 1024 broadcasts, including any that follow a set made from this side.
     */
    public void setBroadcastHMIValueSelectionResponseListener(OnGetHMIValueSelectionCommandResultCallback callback) {
        mBroadcastHMIValueSelectionResponseCallback = callback;
    }

    /* Exec Notify Service Done */
    public void sendExecNotifyServiceDoneCommand(DefaultCommandAcknowledgementCallback callback) {
        // Service done is an argument-free exec that reports only an error code.
        sendGenericExecCommand(1282, callback);
    }

    /* Get Camera Pitch Factory Calibration */
    public void sendGetCameraPitchFactoryCalibrationCommand(OnGetCameraPitchFactoryCalibrationCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(1283, new CameraPitchFactoryCalibrationResponseProcessor(callback));
    }

    /* Set Camera Pitch Factory Calibration */
    public void sendSetCameraPitchFactoryCalibrationCommand(int CAMERA_PITCH, DefaultCommandAcknowledgementCallback callback) {
        // Uses SimpleSignedShortArgumentCommandProcessor, where sendSetCameraPitchCommand uses
        // SimpleShortArgumentCommandProcessor, so the two pitch setters are not interchangeable.
        sendGenericSetCommandWithArguments(1283, new SimpleSignedShortArgumentCommandProcessor(CAMERA_PITCH), callback);
    }

    /* Get Service Flight Time Lock Status */
    public void sendGetServiceFlightTimeLockStatusCommand(OnGetServiceFlightTimeLockStatusCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(1284, new ServiceFlightTimeLockStatusResponseProcessor(callback));
    }

    /* Set Service Flight Time Lock Status */
    public void sendSetServiceFlightTimeLockStatusCommand(boolean IS_ENABLED, DefaultCommandAcknowledgementCallback callback) {
        // Enable flag packed as a byte. The get on opcode 1284 reports whether flight time is
        // unlocked for servicing.
        sendGenericSetCommandWithArguments(1284, new SimpleBooleanOnByteArgumentCommandProcessor(IS_ENABLED), callback);
    }

    /* Exec Reset Motors Flight Hours */
    public void sendExecResetMotorFlightHoursCommand(DefaultCommandAcknowledgementCallback callback) {
        // Both hour resets are argument-free execs on opcodes 1285 and 1286 that report only an
        // error code.
        sendGenericExecCommand(1285, callback);
    }

    /* Exec Reset Drone Hours */
    public void sendExecResetDroneHoursCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericExecCommand(1286, callback);
    }

    /* Exec Data Transfer Properties */
    public void sendExecDataTransferPropertiesCommand(int CHUNK_SIZE_LIMIT, int READER_CHUNK_COUNT_LIMIT, final OnExecDataTransferPropertiesCommandResultCallback callback) {
        // The data transfer calls share opcodes 1536 to 1540. The properties exec sends two limits
        // and gets back the device's chunk count limit; then come begin or reset, frames as
        // broadcasts, end, and status by get or broadcast. Frames get no reply, so the status
        // opcode is the only feedback on what arrived.
        sendGenericExecCommandWithArgumentsAndResponseData(1536, new DataTransferPropertiesCommandProcessor(CHUNK_SIZE_LIMIT, READER_CHUNK_COUNT_LIMIT), new DataTransferPropertiesResponseProcessor(callback));
    }

    /* Exec Begin Or Reset Data Transfer */
    public void sendExecBeginOrResetDataTransferCommand(DefaultCommandAcknowledgementCallback callback) {
        // Begin and end are argument-free execs and report only the error code.
        sendGenericExecCommand(1537, callback);
    }

    /* Exec End Data Transfer */
    public void sendExecEndDataTransferCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericExecCommand(1538, callback);
    }

    /* Bcast Broadcast Transmit Data Frame */
    public void sendBroadcastTransmitDataFrameCommand(int CHUNK_ID, int FRAME_INDEX, byte[] DATA_BYTES) {
        // Each frame is fire-and-forget. CHUNK_ID, FRAME_INDEX and DATA_BYTES are packed by
        // TransmitDataFrameCommandProcessor, whose reported size sets the payload length.
        sendGenericBroadcastCommandWithArguments(1539, new TransmitDataFrameCommandProcessor(CHUNK_ID, FRAME_INDEX, DATA_BYTES));
    }

    /* Get Data Transfer Status */
    public void sendGetDataTransferStatusCommand(OnGetDataTransferStatusCommandResultCallback callback) {
        // Status and progress come back as two ints. The same processor type reads opcode 1540
        // broadcasts.
        sendGenericGetCommandWithResponseData(1540, new DataTransferStatusResponseProcessor(callback));
    }

    /* Listen Data Transfer Status */
    public void sendListenDataTransferStatusCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericListenCommand(1540, callback);
    }

    /* Unlisten Data Transfer Status */
    public void sendUnlistenDataTransferStatusCommand(DefaultCommandAcknowledgementCallback callback) {
        sendGenericUnlistenCommand(1540, callback);
    }

    /**
     * Receives opcode 1540 broadcasts, the only progress reports for frames, since frame sends
     * have no reply.
     */
    public void setBroadcastDataTransferStatusResponseListener(OnGetDataTransferStatusCommandResultCallback callback) {
        mBroadcastDataTransferStatusResponseCallback = callback;
    }

    /* Get Sensors Diagnosis */
    public void sendGetSensorsDiagnosisCommand(OnGetSensorsDiagnosisCommandResultCallback callback) {
        sendGenericGetCommandWithResponseData(1792, new SensorsDiagnosisResponseProcessor(callback));
    }

    /* Start Sensor Binding */
    public void sendInitSensorBindingCommand(DefaultCommandAcknowledgementCallback callback) {
        // Starts binding with an argument-free exec on 1793. Individual sensors are then bound
        // with the set on 1794.
        sendGenericExecCommand(1793, callback);
    }

    /* Bind Sensor */
    public void sendBindSensorCommand(int SENSOR_ID, DefaultCommandAcknowledgementCallback callback) {
        // SENSOR_ID is sent as one byte through SimpleByteArgumentCommandProcessor. No get exists
        // for opcode 1794.
        sendGenericSetCommandWithArguments(1794, new SimpleByteArgumentCommandProcessor(SENSOR_ID), callback);
    }
    /* Get Motors Diagnosis */
    public void sendGetMotorsDiagnosisCommand(OnGetMotorsDiagnosisCommandResultCallback callback) {
        // The reply carries three arrays, whose lengths are decided by
        // MotorsDiagnosisResponseProcessor.
        sendGenericGetCommandWithResponseData(1795, new MotorsDiagnosisResponseProcessor(callback));
    }

    /* Transmission Quality */
    public void sendBcastTransmissionQualityCommand(int CHANNEL_CHUNK_ID, int UPLINK_RSSI, int DOWNLINK_RSSI, int UPLINK_QUALITY, int DOWNLINK_QUALITY, int UPLINK_SNR, int DOWNLINK_SNR) {
        // Broadcast 2048 carries seven values in the order given to
        // TransmissionQualityCommandProcessor. No reply or abort is reported to any caller.
        sendGenericBroadcastCommandWithArguments(2048, new TransmissionQualityCommandProcessor(CHANNEL_CHUNK_ID, UPLINK_RSSI, DOWNLINK_RSSI, UPLINK_QUALITY, DOWNLINK_QUALITY, UPLINK_SNR, DOWNLINK_SNR));
    }

    /* Send response listener interfaces */
    public interface DefaultCommandAcknowledgementCallback {
        /**
         * ERROR is the decoded code from the reply, or 6 when the request was aborted. The senders
         * pass it on unchanged.
         */
        void onCommandResult(int ERROR);
    }

    public interface OnGetErrorsCommandResultCallback {
        /**
         * Shared by the get reply and opcode 2 broadcasts, with the array built by
         * ErrorsResponseProcessor.
         */
        void onGetErrorsCommandResult(int ERROR, int[] MISSION_SENSOR_SUBSYSTEM_ERRORS);
    }

    public interface OnGetVersionCommandResultCallback {
        /**
         * Used by both the exec and the get version command. The values reported are not stored in
         * this class.
         */
        void onGetVersionCommandResult(int ERROR, int PROTOCOL_MAJOR_VERSION, int PROTOCOL_MINOR_VERSION, int PROTOCOL_REVISION_VERSION);
    }

    public interface OnGetSystemClockCommandResultCallback {
        void onGetSystemClockCommandResult(int ERROR, long SYSTEM_CLOCK);
    }

    public interface OnGetDroneBatteryPercentageCommandResultCallback {
        void onGetDroneBatteryPercentageCommandResult(int ERROR, int DRONE_BATTERY_PERCENTAGE);
    }

    public interface OnGetRemainingFlightTimeCommandResultCallback {
        void onGetRemainingFlightTimeCommandResult(int ERROR, int REMAINING_FLIGHT_TIME);
    }

    public interface OnGetRawBatteryDataCommandResultCallback {
        void onGetRawBatteryDataCommandResult(int ERROR, int BATTERY_VOLTAGE, int BATTERY_AVERAGE_CURRENT);
    }

    public interface OnGetTemperaturesCommandResultCallback {
        void onGetTemperaturesCommandResult(int ERROR, float SYSTEM_CPU, float SYSTEM_MOTOR_TOP_LEFT, float SYSTEM_MOTOR_TOP_RIGHT, float SYSTEM_MOTOR_BOTTOM_RIGHT, float SYSTEM_MOTOR_BOTTOM_LEFT, float SYSTEM_INTERNAL, float BATTERY_MAX_RAISE, float BATTERY_MAX_RAISE_RATE);
    }

    public interface OnGetSDCardsStatusCommandResultCallback {
        void onGetSDCardsStatusCommandResult(int ERROR, int SDCARD_0_STATUS, int SDCARD_1_STATUS);
    }

    public interface OnGetRobotIDCommandResultCallback {
        void onGetRobotIDCommandResult(int ERROR, String MANUFACTURER, String PRODUCT, String MODEL, String SERIAL_NUMBER);
    }

    public interface OnGetCameraIDCommandResultCallback {
        void onGetCameraIDCommandResult(int ERROR, String MANUFACTURER, String MODEL);
    }

    public interface OnGetLightbridgeStatusCommandResultCallback {
        void onGetLightbridgeStatusCommandResult(int ERROR, int LB_STATUS, int LB_TEMPERATURE, int LB_VSWR, int GCS_INFO, int GCS_SIGNAL, int UAV_SIGNAL, int UAV_HD_TEMP, int LB_HEALTH, int NUMBER_OF_GCS_DEVS);
    }

    public interface OnGetRestrictedFlightTimeStatusCommandResultCallback {
        void onGetRestrictedFlightTimeStatusCommandResult(int ERROR, int FLIGHT_TIME_LOCK_STATUS);
    }

    public interface OnGetRobotModelCommandResultCallback {
        /**
         * ROBOT_MODEL is delivered as a raw byte rather than an int.
         */
        void onGetRobotModelCommandResult(int ERROR, byte ROBOT_MODEL);
    }

    public interface OnGetHasRadSensorCommandResultCallback {
        void onGetHasRadSensorCommandResult(int ERROR, long TIME, float RAD_VALUE);
    }

    public interface OnGetBatteryInfoCommandResultCallback {
        void onGetBatteryInfoCommandResult(int ERROR, float CAPACITY, int MAX_CELL_VOLTAGE, int MIN_CELL_VOLTAGE, int MAXIMUM_VOLTAGE, int MAX_TEMPERATURE, int SOH, int NUMBER_OF_CELLS, int NUMBER_OF_SENSORS, int CC_VERSION, int[] TEMPERATURES, String MANUFACTURER_NAME, String DEVICE_NAME);
    }

    public interface OnGetTrimCommandResultCallback {
        void onGetTrimCommandResult(int ERROR, int TRIM_AXIS, int TRIM_DIRECTION);
    }

    public interface OnGetFlightTimeCommandResultCallback {
        void onGetFlightTimeCommandResult(int ERROR, int ARMED_TIME, int FLIGHT_TIME);
    }

    public interface OnGetFlightStateCommandResultCallback {
        void onGetFlightStateCommandResult(int ERROR, int FLIGHT_STATE);
    }

    public interface OnGetAltitudeCommandResultCallback {
        void onGetAltitudeCommandResult(int ERROR, int ALTITUDE);
    }

    public interface OnGetMagnetometerStatusCommandResultCallback {
        void onGetMagnetometerStatusCommandResult(int ERROR, boolean IS_CALIBRATED);
    }

    public interface OnGetFlightControlModeCommandResultCallback {
        void onGetFlightControlModeCommandResult(int ERROR, int FLIGHT_CONTROL_MODE);
    }

    public interface OnGetFlightSpeedControlModeCommandResultCallback {
        /**
         * The method name drops "Control" from the interface name, so implementers override
         * onGetFlightSpeedModeCommandResult.
         */
        void onGetFlightSpeedModeCommandResult(int ERROR, int CURRENT_FLIGHT_CONTROL_MODE, int SET_FLIGHT_CONTROL_MODE);
    }

    public interface OnGetFlightStatsCommandResultCallback {
        void onGetFlightStatsCommandResult(int ERROR, long NUMBER_OF_FLIGHTS, long TOTAL_FLIGHTS_DURATION, long TOTAL_ENERGY, long TOTAL_FLIGHTS_AVERAGE_HEIGHT);
    }

    public interface OnGetBatteryStatusReportCommandResultCallback {
        void onGetBatteryStatusReportCommandResult(int ERROR, float BATTERY_PERCENTAGE, int BATTERY_CURRENT, int BATTERY_VOLTAGE, int REMAINING_FLIGHT_TIME, int BATTERY_TEMPERATURE, int BATTERY_STATUS);
    }

    public interface OnGetFullTelemetryCommandResultCallback {
        /**
         * Shared by the get reply and opcode 18 broadcasts.
         */
        void onGetFullTelemetryCommandResult(int ERROR, FlinkTelemetryData TELEMETRY_DATA);
    }

    public interface OnGetDroneBatteryInternalResistanceCommandResultCallback {
        void onGetDroneBatteryInternalResistanceCommandResult(int ERROR, int DRONE_BATTERY_INTERNAL_RESISTANCE);
    }

    public interface OnGetCameraIsoCommandResultCallback {
        void onGetCameraIsoCommandResult(int ERROR, int CAMERA_ISO);
    }

    public interface OnGetCameraExposureTimeCommandResultCallback {
        void onGetCameraExposureTimeCommandResult(int ERROR, int CAMERA_EXPOSURE_TIME);
    }

    public interface OnGetCameraModeCommandResultCallback {
        void onGetCameraModeCommandResult(int ERROR, int CAMERA_MODE);
    }

    public interface OnGetCameraPitchCommandResultCallback {
        void onGetCameraPitchCommandResult(int ERROR, int CAMERA_PITCH);
    }

    public interface OnGetCameraHighExposureWarningStatusCommandResultCallback {
        void onGetCameraHighExposureWarningStatusCommandResult(int ERROR, boolean IS_HIHGH_EXPOSURE_WARNING);
    }

    public interface OnGetCameraWhiteBalanceModeCommandResultCallback {
        void onGetCameraWhiteBalanceModeCommandResult(int ERROR, int CAMERA_WHITE_BALANCE_MODE);
    }

    public interface OnGetCameraWhiteBalanceCustomValuesCommandResultCallback {
        void onGetCameraWhiteBalanceCustomValuesCommandResult(int ERROR, int RED, int GREEN, int BLUE);
    }

    public interface OnGetThermalCameraStatusCommandResultCallback {
        void onGetThermalCameraStatusCommandResult(int ERROR, int THERMAL_CAMERA_STATUS_IMAGE_PALETTE);
    }

    public interface OnGetThermalCameraTemperaturesCommandResultCallback {
        void onGetThermalCameraTemperaturesCommandResult(int ERROR, int THERMAL_CAMERA_REGION_MIN_PIXEL_TEMPERATURE, int THERMAL_CAMERA_REGION_MAX_PIXEL_TEMPERATURE);
    }

    public interface OnGetExposureValueCorrectionCommandResultCallback {
        void onGetExposureValueCorrectionCommandResult(int ERROR, int EXPOSURE_VALUE_CORRECTION);
    }

    public interface OnGetCameraSourceCommandResultCallback {
        void onGetCameraSourceCommandResult(int ERROR, int CAMERA_SOURCE);
    }

    public interface OnGetCameraRecResolutionCommandResultCallback {
        void onGetCameraRecResolutionCommandResult(int ERROR, int CAMERA_REC_RESOLUTION);
    }

    public interface OnGetCameraStreamStateCommandResultCallback {
        void onGetCameraStreamStateCommandResult(int ERROR, int CAMERA_STREAM_STATE);
    }

    public interface OnGetCameraPitchAngleLimitedCommandResultCallback {
        void onGetCameraPitchAngleLimitedCommandResult(int ERROR, boolean IS_LIMITED);
    }

    public interface OnGetE2VideoFeedSourceCommandResultCallback {
        void onGetE2VideoFeedSourceCommandResult(int ERROR, boolean IS_FEED_SOURCE_ENCODER_BINARY);
    }

    public interface OnGetRecordingStatusCommandResultCallback {
        void onGetRecordingStatusCommandResult(int ERROR, int RECORDING_STATUS);
    }

    public interface OnGetRecordingTimeCommandResultCallback {
        void onGetRecordingTimeCommandResult(int ERROR, int RECORDING_TIME);
    }

    public interface OnGetRecordingSpaceLeftCommandResultCallback {
        void onGetRecordingSpaceLeftCommandResult(int ERROR, int CAMERA_ID, long CAMERA_SPACE_TOTAL, long CAMERA_SPACE_LEFT, int CAMERA_NEED_FORMATTING, long STREAM_SPACE_TOTAL, long STREAM_SPACE_LEFT);
    }

    public interface OnGetFlightNamingDataCommandResultCallback {
        void onGetFlightNamingDataCommandResult(int ERROR, int FLIGHT_ID, String FLIGHT_NAME_VERSION, String FLIGHT_NAME_INDICATION);
    }

    public interface OnGetCameraStatusReportCommandResultCallback {
        /**
         * Shared by the get reply and opcode 529 broadcasts. The arguments come in the order the
         * processor passes them, so keep implementations in step with that order.
         */
        void onGetCameraStatusReportCommandResult(int ERROR, int CAMERA_ISO, int CAMERA_EV_CORRECTION, int CAMERA_EXPOSURE_TIME, int CAMERA_SOURCE, boolean CAMERA_SOURCE_IS_ENCODED, int CAMERA_STREAM_STATE, int CAMERA_REC_RESOLUTION, int CAMERA_RECORDING_STATUS, int CAMERA_HW_PITCH, int CAMERA_PITCH_LIMIT, int CAMERA_PITCH, int MIN_PIXEL_TEMPERATURE, int MAX_PIXEL_TEMPERATURE, int CENTER_SPOT_TEMPERATURE, int CAMERA_START_RECORDING_COUNTER, int CAMERA_STOP_RECORDING_COUNTER, int CAMERA_NUMBER_OF_SAVED_PHOTOS, int CAMERA_STATUS_VALUE);
    }

    public interface OnGetLEDLightsModeCommandResultCallback {
        void onGetLEDLightsModeCommandResult(int ERROR, int LED_LIGHTS_MODE);
    }

    public interface OnGetLEDLightsPowerCommandResultCallback {
        void onGetLEDLightsPowerCommandResult(int ERROR, int LED_LIGHTS_POWER);
    }

    public interface OnGetLEDLStrobingCommandResultCallback {
        /**
         * The interface name contains "LEDL" while the method is onGetLEDStrobingCommandResult.
         */
        void onGetLEDStrobingCommandResult(int ERROR, boolean IS_STROBING);
    }

    public interface OnGetLEDLightsStatusReportCommandResultCallback {
        void onGetLEDLightsStatusReportCommandResult(int ERROR, int LED_LIGHTS_MODE, int LED_LIGHTS_POWER);
    }

    public interface OnGetAutoCloseUpCommandResultCallback {
        void onGetAutoCloseUpCommandResult(int ERROR, boolean IS_CLOSE_UP_ACTIVATED);
    }

    public interface OnGetAutoLandModeCommandResultCallback {
        void onGetAutoLandModeCommandResult(int ERROR, int AUTO_LAND_MODE);
    }

    public interface OnGetHMIValueSelectionCommandResultCallback {
        void onGetHMIValueSelectionCommandResult(int ERROR, int HMI_VALUE_SELECTION);
    }

    public interface OnGetCameraPitchFactoryCalibrationCommandResultCallback {
        /**
         * This method has the same name and signature as the one in
         * OnGetCameraPitchCommandResultCallback. A class implementing both has one method serving
         * both and cannot tell the two results apart by method.
         */
        void onGetCameraPitchCommandResult(int ERROR, int CAMERA_PITCH);
    }

    public interface OnGetServiceFlightTimeLockStatusCommandResultCallback {
        void onGetServiceFlightTimeLockStatusCommandResult(int ERROR, boolean IS_FLIGHT_TIME_UNLOCKED_FOR_SERVICING);
    }

    public interface OnExecDataTransferPropertiesCommandResultCallback {
        /**
         * DRONE_CHUNK_COUNT_LIMIT is the device's value, returned after the exec sends the
         * caller's CHUNK_SIZE_LIMIT and READER_CHUNK_COUNT_LIMIT.
         */
        void onExecDataTransferPropertiesCommandResult(int ERROR, int DRONE_CHUNK_COUNT_LIMIT);
    }

    public interface OnGetDataTransferStatusCommandResultCallback {
        /**
         * Shared by the get reply and opcode 1540 broadcasts.
         */
        void onGetDataTransferStatusCommandResult(int ERROR, int DATA_TRANSFER_STATUS, int DATA_TRANSFER_PROGRESS);
    }

    public interface OnGetSensorsDiagnosisCommandResultCallback {
        void onGetSensorsDiagnosisCommandResult(int ERROR, int[] SENSOR_STATUS);
    }

    public interface OnGetMotorsDiagnosisCommandResultCallback {
        /**
         * Three arrays from MotorsDiagnosisResponseProcessor, whose lengths are set by that
         * processor.
         */
        void onGetMotorsDiagnosisCommandResult(int ERROR, int[] UART_COMMS_DETECTED_ERRORS, int[] MOTOR_STATUS, long[] MOTOR_FLIGHT_HOURS);
    }
}
