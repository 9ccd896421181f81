/*
 * Talks to a device over UDP: each request method stores the caller's callback in a field reserved
 * for that request, builds a Message and sends it, framed by MarisMessageWrapper, on a new
 * SendPacketThread. The constructor registers handleReceivedMessage as the wrapper's listener and
 * starts ReceivePacketThread, which passes every datagram on the mPort socket to the wrapper.
 * Replies are decoded by message id, and acknowledgements (id -1) go to handleAckMessage. Since
 * there is one field per request kind, a repeated request replaces the earlier callback. Separate
 * threads handle UDP data on ports 3113 and 3112 and FTP uploads to one of two boards ordered by
 * address.
 */
package com.fenvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class MarisAPI {
    /**
     * Every control request goes to this address at mPort. The inner SendDataFlyaUDPThread has its
     * own field of the same name, which hides this one inside that class.
     */
    private final InetAddress mIpAddress;
    /**
     * Serves as both the local port the control socket binds to and the remote port requests are
     * sent to. SendFTPFirmwareFileThread also switches on it to pick which board receives
     * firmware.
     */
    private final int mPort;
    private final MarisMessageWrapper mMarisMessageWrapper;
    /**
     * Control socket, used for receiving by ReceivePacketThread and for sending by every
     * SendPacketThread. It is created and bound once, in the constructor.
     */
    private DatagramSocket mDatagramSocket;
    /**
     * Created lazily by whichever flya thread is constructed first, bound to local port 3113, and
     * then reused by both the sender and the receiver.
     */
    private DatagramSocket mDataFlyaSocket;
    /**
     * Created when the first RCLoopThread is constructed and kept afterwards, so a restarted loop
     * reads from the same bound socket.
     */
    private DatagramSocket mRcLoopSocket;

    /**
     * Each callback field holds only the callback from the latest call of its request method. A
     * reply goes to whatever is stored when it is decoded, so if the same request is called twice
     * before the first reply, both replies reach the second caller's callback.
     */
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mGetVersionCallback;
    private MarisTwoParamsCallback<String, String> mSendFlyaDataCallback;
    /**
     * getFlyaData starts a new receiver only when this is null or the thread is no longer alive.
     */
    private ReceiveDataFlyaUDPPacketThread mReceiveDataFlyaThread;
    private MarisTwoParamsCallback<TypeWrapper<byte[]>, String> mGetDataFlyaCallback;
    private MarisTwoParamsCallback<TypeWrapper<DynamicEncoding>, String> mGetDynamicEncodingCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetDynamicEncodingCallback;
    private MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> mGetRFInfoGroundCallback;
    private MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> mGetRFInfoAirCallback;
    private MarisTwoParamsCallback<TypeWrapper<CSIConfig>, String> mGetCSIConfigCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetCSIConfigCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetFactoryDefaultCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mRebootSystemCallback;
    private MarisTwoParamsCallback<TypeWrapper<MicrohardScanChannelMode>, String> mGetMicrohardScanChannelModeCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetMicrohardScanChannelModeCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mStartScanCallback;
    private MarisTwoParamsCallback<TypeWrapper<Byte>, String> mIsScanReadyCallback;
    private MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> mGetScanResultsCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetupRFConfigCallback;
    private MarisTwoParamsCallback<TypeWrapper<RFConfigResult>, String> mGetRFConfigCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mQuickSwitchMicrohardParamsCallback;
    private MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> mGetMicrohardTelemetryCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mUploadFwFileCallback;
    private MarisTwoParamsCallback<TypeWrapper<String>, String> mUploadDynamicEncodingFileCallback;
    private MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> mRCLoopCallback;
    /**
     * rcLoop starts a listener only when this is null or dead, and stopRcLoop clears it.
     */
    private RCLoopThread mRCLoopThread;
    /**
     * Every request method and the firmware upload thread overwrite this, so it is not a record of
     * any particular pending request.
     */
    private Message mMessage;

    private MarisTwoParamsCallback<TypeWrapper<String>, String> mSetMicrohardDiscoverMeCallback;
    private MarisTwoParamsCallback<TypeWrapper<MicrohardConnectStatus>, String> mGetMicrohardConnectStatusCallback;
    private MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> mGetRemoteStatusCallback;
    private MarisTwoParamsCallback<TypeWrapper<CaptureInputStatus>, String> mGetCaptureInputStatusCallback;
    private MarisTwoParamsCallback<TypeWrapper<VideoEncodingQuality>, String> mGetVideoEncodingQualityCallback;
    private MarisTwoParamsCallback<TypeWrapper<StreamingInfo>, String> mGetStreamingInfoCallback;
    private MarisTwoParamsCallback<TypeWrapper<StreamingOperationState>, String> mGetStreamingOperationStateCallback;
    private MarisTwoParamsCallback<TypeWrapper<Byte>, String> mSetMicrohardBindingCallback;
    private MarisTwoParamsCallback<TypeWrapper<Byte>, String> mGetMicrohardBindingCallback;



    /**
     * Holds the latest first byte of a board-status reply (id -3); -1 means no status has arrived
     * yet. SendFTPFirmwareFileThread resets it to -1 and its timer treats 0 as finished. The
     * receive thread writes it and the timer thread reads it.
     */
    private int mFtpFwStatus = -1;


    /**
     * The socket is created unbound (null address) so that setReuseAddress can be applied before
     * bind, because the option has to be set before binding. The listener is registered before the
     * receive thread starts, so no decoded message can arrive without a handler. If socket setup
     * throws, the socket is closed and the exception rethrown, and no receive thread is started.
     */
    public MarisAPI(InetAddress ipAddress, int port, MarisMessageWrapper marisMessageWrapper) throws SocketException {
        mIpAddress = ipAddress;
        mPort = port;
        mMarisMessageWrapper = marisMessageWrapper;

        try {
            mDatagramSocket = new DatagramSocket(null);
            mDatagramSocket.setReuseAddress(true);

            if (!mDatagramSocket.isBound()) {
                mDatagramSocket.bind(new InetSocketAddress(mPort));
            }

            mMarisMessageWrapper.setObtainMessageListener(this::handleReceivedMessage);

            new ReceivePacketThread().start();
        } catch (SocketException e) {
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
            }
            throw e;
        }
    }

    /**
     * Decodes one reply payload by message id and completes the matching stored callback, skipping
     * any that is null. The buffer is little-endian, which only matters for multi-byte reads; most
     * cases read at absolute indices, so the position stays at 0. An empty payload is dropped
     * entirely, even when errorMessage is set. A non-null errorMessage skips parsing and calls
     * onError with the request name as prefix. Ids with no case are ignored, and a payload shorter
     * than a case reads makes ByteBuffer throw IndexOutOfBoundsException to the caller.
     */
    public void handleReceivedMessage(final int id, final byte[] data, final String errorMessage) {
        final int array_length = data.length;
        final ByteBuffer wrapped_data = ByteBuffer.wrap(data);
        wrapped_data.order(ByteOrder.LITTLE_ENDIAN);

        if (array_length > 0) {
            switch (id) {
                case -1:
                    handleAckMessage(data, errorMessage);
                    break;

                case 11:
                    if (errorMessage == null) {
                        // Relative, signed, little-endian read of bytes 0 and 1. Bytes 0x05 0x01
                        // give 0x0105 = 261, delivered as the string 261; bytes 0xFF 0xFF give -1.
                        final short version = wrapped_data.getShort();

                        TypeWrapper typeWrapper = new TypeWrapper(String.valueOf(version));

                        if (mGetVersionCallback != null) {
                            mGetVersionCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetVersionCallback != null) {
                            mGetVersionCallback.onError("Get Version " + errorMessage);
                        }
                    }
                    break;

                case -3:
                    // On success this only records the status byte and calls no callback. The
                    // firmware upload timer polls mFtpFwStatus and reports success or timeout
                    // itself. Errors still go to the upload callback.
                    System.out.println("inside GET_UPDATE_BOARD_STATUS_ID switch");
                    if (errorMessage == null) {
                        if (wrapped_data.array().length > 0) {
                            mFtpFwStatus = wrapped_data.get(0);
                        }
                    } else {
                        if (mUploadFwFileCallback != null) {
                            mUploadFwFileCallback.onError("Get Update Board Status " + errorMessage);
                        }
                    }
                    break;

                case -37:
                    if (errorMessage == null) {
                        // The single mode byte is wrapped unchanged into MicrohardScanChannelMode.
                        final byte scanChannel = wrapped_data.get(0);

                        MicrohardScanChannelMode microhardScanChannelMode = new MicrohardScanChannelMode(scanChannel);
                        TypeWrapper typeWrapper = new TypeWrapper(microhardScanChannelMode);

                        if (mGetMicrohardScanChannelModeCallback != null) {
                            mGetMicrohardScanChannelModeCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetMicrohardScanChannelModeCallback != null) {
                            mGetMicrohardScanChannelModeCallback.onError("Get Microhard Scan Channel Mode " + errorMessage);
                        }
                    }
                    break;

                case -29:
                    if (errorMessage == null) {
                        // The readiness byte is passed through raw and signed; interpreting its
                        // value is left to the callback.
                        final byte is_scan_ready = wrapped_data.get(0);

                        TypeWrapper typeWrapper = new TypeWrapper(is_scan_ready);

                        if (mIsScanReadyCallback != null) {
                            mIsScanReadyCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mIsScanReadyCallback != null) {
                            mIsScanReadyCallback.onError("Is Scan Ready " + errorMessage);
                        }
                    }
                    break;

                case 17:
                    if (errorMessage == null) {
                        // Byte 0 is the chip and byte 1 the mode, both passed raw to CSIConfig.
                        final byte chip = wrapped_data.get(0);
                        final byte mode = wrapped_data.get(1);

                        CSIConfig csiConfig = new CSIConfig(chip, mode);

                        TypeWrapper typeWrapper = new TypeWrapper(csiConfig);

                        if (mGetCSIConfigCallback != null) {
                            mGetCSIConfigCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetCSIConfigCallback != null) {
                            mGetCSIConfigCallback.onError("Get CSI Config " + errorMessage);
                        }
                    }
                    break;

                case -28:
                    if (errorMessage == null) {
                        // Layout: byte 0 is the result count, bytes 1 and 2 the starting frequency
                        // as low then high byte, then one three-byte record per result from index
                        // 3. The count is a signed byte, so values 128 to 255 read as negative and
                        // produce an empty list.
                        final byte number_of_results = wrapped_data.get(0);
                        final byte frequency_0 = wrapped_data.get(1);
                        final byte frequency_1 = wrapped_data.get(2);

                        List<ScanResult> scanResultsList = new ArrayList<>();

                        // Result i reads indices 3+3i to 5+3i and gets frequency base+i. The loop
                        // also stops once index 5+3i would pass the payload end, so a short
                        // payload yields fewer results than the count. Example: payload 2, 0x10,
                        // 0x27, a, b, c, d, e, f (length 9) gives base 0x27*256+0x10 = 10000. For
                        // i=0 it reads a, b, c at 10000; for i=1, since 8 < 9, it reads d, e, f at
                        // 10001.
                        for (int i = 0; i < number_of_results && 5 + i * 3 < array_length; i++) {
                            System.out.println();
                            int frequency = (frequency_1 & 0xFF) * 256 + (frequency_0 & 0xFF) + i;
                            byte levelAverage = wrapped_data.get(3 + i * 3);
                            byte levelMax = wrapped_data.get(4 + i * 3);
                            byte activity = wrapped_data.get(5 + i * 3);

                            ScanResult scanResult = new ScanResult(frequency, levelAverage, levelMax, activity);
                            System.out.print("frequency " + frequency);
                            System.out.print(", levelAverage " + levelAverage);
                            System.out.print(", levelMax " + levelMax);
                            System.out.print(", activity " + activity);

                            scanResultsList.add(scanResult);
                        }

                        TypeWrapper typeWrapper = new TypeWrapper(scanResultsList);

                        if (mGetScanResultsCallback != null) {
                            mGetScanResultsCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetScanResultsCallback != null) {
                            mGetScanResultsCallback.onError("Get Scan Results " + errorMessage);
                        }
                    }
                    break;

                case -46:
                    if (errorMessage == null) {
                        // Fixed layout: four single-byte fields at 0 to 3, an int at 4 to 7, four
                        // single bytes at 8 to 11, then up to 20 bytes of firmware text from index
                        // 12. The payload must reach index 11 or these reads throw.
                        final byte fan = wrapped_data.get(0);
                        final byte fc = wrapped_data.get(1);
                        final byte max_pilot_flag = wrapped_data.get(2);
                        final byte tx_power = wrapped_data.get(3);
                        // Little-endian four-byte read at bytes 4 to 7: bytes 0x24 0x00 0x00 0x00
                        // give channel 36.
                        final int channel = wrapped_data.getInt(4);
                        final byte bandwidth = wrapped_data.get(8);
                        final byte modulation = wrapped_data.get(9);
                        final byte benchmode_flag = wrapped_data.get(10);
                        final byte is_digital_sky_set_flag = wrapped_data.get(11);
                        byte fw_version_fenvara[] = new byte[20];

                        int k = 0;
                        // Copies from index 12 until the 20-byte array is full or the payload
                        // ends. Unfilled slots stay 0 and become NUL characters in the string,
                        // which is decoded with the platform default charset.
                        for (int j = 12; j < wrapped_data.array().length && k < fw_version_fenvara.length; j++) {
                            fw_version_fenvara[k] = wrapped_data.get(j);
                            k++;
                        }

                        String fwVersionFenvaraString = new String(fw_version_fenvara, Charset.defaultCharset());

                        RFConfigResult RFConfigResult = new RFConfigResult(fan, fc, max_pilot_flag, tx_power, channel, bandwidth, modulation, benchmode_flag, is_digital_sky_set_flag, fwVersionFenvaraString);

                        TypeWrapper typeWrapper = new TypeWrapper(RFConfigResult);

                        if (mGetRFConfigCallback != null) {
                            mGetRFConfigCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetRFConfigCallback != null) {
                            mGetRFConfigCallback.onError("Get RF Config " + errorMessage);
                        }
                    }
                    break;

                case -39:
                    if (errorMessage == null) {
                        // Masking with 0xff turns the signed byte into 0 to 255, so byte 0xC8
                        // reads as 200 rather than -56. The next two fields are read the same way.
                        final int bitstream_speed = wrapped_data.get(0) & 0xff;
                        final int microhard_telemetry_temperature = wrapped_data.get(1) & 0xff;
                        final int tx_packet_errors = wrapped_data.get(2) & 0xff;
                        byte fw_version_id[] = new byte[16];

                        int k = 0;
                        // Copies up to 16 bytes from index 3. MicrohardTelemetry gets the raw byte
                        // array, not a string, with trailing zeros if the payload is shorter.
                        for (int j = 3; j < wrapped_data.array().length && k < fw_version_id.length; j++) {
                            fw_version_id[k] = wrapped_data.get(j);
                            k++;
                        }

                        MicrohardTelemetry microhardTelemetry = new MicrohardTelemetry(bitstream_speed, microhard_telemetry_temperature, tx_packet_errors, fw_version_id);

                        TypeWrapper typeWrapper = new TypeWrapper(microhardTelemetry);

                        if (mGetMicrohardTelemetryCallback != null) {
                            mGetMicrohardTelemetryCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetMicrohardTelemetryCallback != null) {
                            mGetMicrohardTelemetryCallback.onError("Get Microhard Telemetry " + errorMessage);
                        }
                    }

                    break;

                case -41:
                    if (errorMessage == null) {
                        byte dynamicEncodingEnabled = wrapped_data.get(0);
                        byte videoEncodingQuality = wrapped_data.get(1);

                        DynamicEncoding dynamicEncoding = new DynamicEncoding(dynamicEncodingEnabled, videoEncodingQuality);
                        TypeWrapper typeWrapper = new TypeWrapper(dynamicEncoding);

                        if (mGetDynamicEncodingCallback != null) {
                            mGetDynamicEncodingCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetDynamicEncodingCallback != null) {
                            mGetDynamicEncodingCallback.onError("Get Dynamic Encoding " + errorMessage);
                        }
                    }
                    break;

                case -40:
                    if (errorMessage == null) {
                        // Fixed 49-byte layout: status at 0, two 20-byte text fields at 1 to 20
                        // and 21 to 40, then eight single-byte fields at 41 to 48. These loops
                        // read every index without checking the payload length, so a payload under
                        // 49 bytes throws IndexOutOfBoundsException.
                        byte remoteConnectionStatus = wrapped_data.get(0);
                        byte remoteFwVersionFenvara[] = new byte[20];
                        byte remoteFwVersionId[] = new byte[20];

                        int k = 0;
                        for (int j = 1; j < 21; j++) {
                            remoteFwVersionFenvara[k] = wrapped_data.get(j);
                            k++;
                        }

                        // Decoded with the platform default charset, and any NUL padding within
                        // the 20 bytes stays in the string. The second text field below is handled
                        // the same way.
                        String remoteFwVersionFenvaraString = new String(remoteFwVersionFenvara, Charset.defaultCharset());

                        k = 0;
                        for (int j = 21; j < 41; j++) {
                            remoteFwVersionId[k] = wrapped_data.get(j);
                            k++;
                        }

                        String remoteFwVersionIdString = new String(remoteFwVersionId, Charset.defaultCharset());

                        byte remoteBitstreamStreamingSpeed = wrapped_data.get(41);
                        byte remoteBitstreamTelemetrySpeed = wrapped_data.get(42);
                        byte remoteRssiMin = wrapped_data.get(43);
                        byte remoteRssiMax = wrapped_data.get(44);
                        byte remoteRssiAverage = wrapped_data.get(45);
                        byte remoteOverallRssiMin = wrapped_data.get(46);
                        byte remoteOverallRssiMax = wrapped_data.get(47);
                        byte remoteOverallRssiAverage = wrapped_data.get(48);

                        RemoteStatus remoteStatus = new RemoteStatus(remoteConnectionStatus, remoteFwVersionFenvaraString, remoteFwVersionIdString, remoteBitstreamStreamingSpeed, remoteBitstreamTelemetrySpeed, remoteRssiMin, remoteRssiMax, remoteRssiAverage, remoteOverallRssiMin, remoteOverallRssiMax, remoteOverallRssiAverage);
                        TypeWrapper typeWrapper = new TypeWrapper(remoteStatus);

                        if (mGetRemoteStatusCallback != null) {
                            mGetRemoteStatusCallback.onSuccess(typeWrapper);
                        }
                    } else {
                        if (mGetRemoteStatusCallback != null) {
                            mGetRemoteStatusCallback.onError("Get Remote Status " + errorMessage);
                        }
                    }
                    break;

                case -16:
                    if (errorMessage == null) {
                        // The binding status is passed on as a single raw byte.
                        byte microhardBinding = wrapped_data.get(0);

                        if (mGetMicrohardBindingCallback != null) {
                            mGetMicrohardBindingCallback.onSuccess(new TypeWrapper(microhardBinding));
                        }
                    } else {
                        if (mGetMicrohardBindingCallback != null) {
                            mGetMicrohardBindingCallback.onError("Get Microhard Binding " + errorMessage);
                        }
                    }
                    break;

                case -27:
                    if (errorMessage == null) {
                        // Byte 0 is the interface status and byte 1 the channel, both passed raw.
                        byte microhardInterfaceStatus = wrapped_data.get(0);
                        byte microhardInterfaceChannel = wrapped_data.get(1);

                        MicrohardConnectStatus microhardConnectStatus = new MicrohardConnectStatus(microhardInterfaceStatus, microhardInterfaceChannel);

                        if (mGetMicrohardConnectStatusCallback != null) {
                            mGetMicrohardConnectStatusCallback.onSuccess(new TypeWrapper(microhardConnectStatus));
                        }
                    } else {
                        if (mGetMicrohardConnectStatusCallback != null) {
                            mGetMicrohardConnectStatusCallback.onError("Get Microhard Connect Status " + errorMessage);
                        }
                    }
                    break;

                case -21:
                    if (errorMessage == null) {
                        byte board = wrapped_data.get(0);
                        byte channel = wrapped_data.get(1);
                        byte channelIndex_1 = wrapped_data.get(2);
                        byte channelIndex_2 = wrapped_data.get(3);
                        // Combines the low byte at index 2 and the high byte at index 3, each
                        // masked to 0 to 255 first. Bytes 0x34 then 0x12 give 256*0x12 + 0x34 =
                        // 4660. Without the masks, a byte of 0x80 or more would read as negative
                        // and subtract.
                        int selectedChannelIndex = 256 * (channelIndex_2 & 0xFF) + (channelIndex_1 & 0xFF);
                        byte bandwidth = wrapped_data.get(4);
                        byte tx_power = wrapped_data.get(5);
                        byte data_tx_error_ctr = wrapped_data.get(6);
                        byte data_tx_rate = wrapped_data.get(7);
                        byte data_tx_level = wrapped_data.get(8);
                        byte snr_2 = wrapped_data.get(9);
                        byte snr_1 = wrapped_data.get(10);
                        byte snr_0 = wrapped_data.get(11);
                        byte snr = wrapped_data.get(12);
                        byte packet_ctr = wrapped_data.get(13);

                        RFInfo rfInfo = new RFInfo(board, channel, selectedChannelIndex, bandwidth, tx_power, data_tx_error_ctr, data_tx_rate, data_tx_level, snr_2, snr_1, snr_0, snr, packet_ctr);
                        TypeWrapper typeWrapper = new TypeWrapper(rfInfo);

                        // getRFInfoGround and getRFInfoAir send the same GetRFInfo message, so the
                        // reply's own board byte decides which callback gets it. Board 0 goes to
                        // ground and 1 to air; any other value reaches neither.
                        switch (board) {
                            case 0:
                                if (mGetRFInfoGroundCallback != null) {
                                    mGetRFInfoGroundCallback.onSuccess(typeWrapper);
                                }
                                break;

                            case 1:
                                if (mGetRFInfoAirCallback != null) {
                                    mGetRFInfoAirCallback.onSuccess(typeWrapper);
                                }
                                break;
                        }
                    } else {
                        // An error payload carries no usable board byte, so both RF info callbacks
                        // receive the failure.
                        if (mGetRFInfoGroundCallback != null) {
                            mGetRFInfoGroundCallback.onError("Get RF Info " + errorMessage);
                        }
                        if (mGetRFInfoAirCallback != null) {
                            mGetRFInfoAirCallback.onError("Get RF Info " + errorMessage);
                        }
                    }
                    break;

                case 40:
                    if (errorMessage == null) {

                        byte cameraID = wrapped_data.get(0);
                        byte signalLockedFlag = wrapped_data.get(1);
                        byte unknownError = wrapped_data.get(2);
                        byte signalFormat = wrapped_data.get(3);
                        byte apiStatus = wrapped_data.get(4);
                        // Signed little-endian shorts at bytes 5 to 6 and 7 to 8: bytes 0x80 0x07
                        // give 0x0780 = 1920. Counts above 32767 would read as negative.
                        short videoIdHorizontalPixelCount = wrapped_data.getShort(5);
                        short videoIdVerticalPixelCount = wrapped_data.getShort(7);

                        CaptureInputStatus captureInputStatus = new CaptureInputStatus(cameraID, signalLockedFlag, unknownError, signalFormat, apiStatus, videoIdHorizontalPixelCount, videoIdVerticalPixelCount);

                        if (mGetCaptureInputStatusCallback != null) {
                            mGetCaptureInputStatusCallback.onSuccess(new TypeWrapper(captureInputStatus));
                        }
                    } else {
                        if (mGetCaptureInputStatusCallback != null) {
                            mGetCaptureInputStatusCallback.onError("Get Capture Input Status " + errorMessage);
                        }
                    }
                    break;

                case 48:
                    if (errorMessage == null) {
                        byte cameraID = wrapped_data.get(0);
                        // Here width and height are single signed bytes, unlike the two-byte
                        // counts in the capture input status reply.
                        byte videoIdHorizontalPixelCount = wrapped_data.get(1);
                        byte videoIdVerticalPixelCount = wrapped_data.get(2);
                        byte videoIdFormat = wrapped_data.get(3);
                        byte videoCodeID = wrapped_data.get(4);
                        byte encodingQuality = wrapped_data.get(5);

                        VideoEncodingQuality videoEncodingQuality = new VideoEncodingQuality(cameraID, videoIdHorizontalPixelCount, videoIdVerticalPixelCount, videoIdFormat, videoCodeID, encodingQuality);

                        if (mGetVideoEncodingQualityCallback != null) {
                            mGetVideoEncodingQualityCallback.onSuccess(new TypeWrapper(videoEncodingQuality));
                        }
                    } else {
                        if (mGetVideoEncodingQualityCallback != null) {
                            mGetVideoEncodingQualityCallback.onError("Get Video Encoding Quality " + errorMessage);
                        }
                    }
                    break;

                case 29:
                    if (errorMessage == null) {
                        byte camera = wrapped_data.get(0);
                        byte streaming = wrapped_data.get(1);
                        byte videoWidth = wrapped_data.get(2);
                        byte videoHeight = wrapped_data.get(3);
                        // Little-endian int at bytes 4 to 7; the next field starts at byte 8.
                        int framesPerSecond = wrapped_data.getInt(4);
                        byte videoEncoding = wrapped_data.get(8);
                        byte bandGuardAsInt_0 = wrapped_data.get(9);
                        byte bandGuardAsInt_1 = wrapped_data.get(10);
                        // Bytes 9 and 10 are put into a new array in swapped order and read by a
                        // fresh ByteBuffer, which is big-endian by default. The result therefore
                        // equals a little-endian read of bytes 9 and 10: byte 9 = 0x20 and byte 10
                        // = 0x01 give {0x01, 0x20} and bandGuard 0x0120 = 288. The pilot count at
                        // bytes 11 and 12 is built the same way.
                        byte[] bandGuardAsByteArray = {bandGuardAsInt_1, bandGuardAsInt_0};
                        short bandGuard = ByteBuffer.wrap(bandGuardAsByteArray).getShort();
                        byte pilotCntAsInt_0 = wrapped_data.get(11);
                        byte pilotCntAsInt_1 = wrapped_data.get(12);
                        byte[] pilotCntAsByteArray = {pilotCntAsInt_1, pilotCntAsInt_0};
                        short pilotCnt = ByteBuffer.wrap(pilotCntAsByteArray).getShort();
                        byte systemCtrTlm = wrapped_data.get(13);
                        byte systemCtrVideo = wrapped_data.get(14);

                        StreamingInfo streamingInfo = new StreamingInfo(camera, streaming, videoWidth, videoHeight, framesPerSecond, videoEncoding, bandGuard, pilotCnt, systemCtrTlm, systemCtrVideo);

                        if (mGetStreamingInfoCallback != null) {
                            mGetStreamingInfoCallback.onSuccess(new TypeWrapper(streamingInfo));
                        }
                    } else {
                        if (mGetStreamingInfoCallback != null) {
                            mGetStreamingInfoCallback.onError("Get Streaming Info " + errorMessage);
                        }
                    }
                    break;

                case 44:
                    if (errorMessage == null) {
                        byte operationState = wrapped_data.get(0);
                        // Bit positions 0 to 7 of the single state byte are each passed to getBit,
                        // and the results fill the eight StreamingOperationState arguments in that
                        // order.
                        boolean packetCtr = BitsValuesUtility.Companion.getBit(operationState, 0);
                        boolean cpuLoading = BitsValuesUtility.Companion.getBit(operationState, 1);
                        boolean bitstream = BitsValuesUtility.Companion.getBit(operationState, 2);
                        boolean correctedUncorrectedErrors = BitsValuesUtility.Companion.getBit(operationState, 3);
                        boolean airQuality = BitsValuesUtility.Companion.getBit(operationState, 4);
                        boolean snrAir = BitsValuesUtility.Companion.getBit(operationState, 5);
                        boolean unused0 = BitsValuesUtility.Companion.getBit(operationState, 6);
                        boolean unused1 = BitsValuesUtility.Companion.getBit(operationState, 7);

                        StreamingOperationState streamingOperationState = new StreamingOperationState(packetCtr, cpuLoading, bitstream, correctedUncorrectedErrors, airQuality, snrAir, unused0, unused1);

                        if (mGetStreamingOperationStateCallback != null) {
                            mGetStreamingOperationStateCallback.onSuccess(new TypeWrapper(streamingOperationState));
                        }
                    } else {
                        if (mGetStreamingOperationStateCallback != null) {
                            mGetStreamingOperationStateCallback.onError("Get Streaming Operation State " + errorMessage);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Completes set-style requests from an acknowledgement payload. Byte 1 holds the id of the
     * acknowledged request and byte 0 the outcome: 0xBB means success and any other value an
     * error. Payloads under two bytes, ids without a case and acks whose callback is null are
     * ignored. Byte 1 is a signed byte widened to int, so negative ids such as -38 match directly.
     * Example: payload 0xBB, 15 reports success to the reboot callback, while 0x00, 15 reports the
     * reboot error text.
     */
    public void handleAckMessage(final byte[] data, final String errorMessage) {
        if (data.length > 1) {
            final int id = data[1];

            switch (id) {
                case 15:
                    if (mRebootSystemCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mRebootSystemCallback.onSuccess(new TypeWrapper("Reboot correctly"));
                            } else {
                                mRebootSystemCallback.onError("An error occured while rebooting the system");
                            }
                        } else {
                            mRebootSystemCallback.onError((String) new TypeWrapper("Reboot System " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case 16:
                    if (mSetCSIConfigCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetCSIConfigCallback.onSuccess(new TypeWrapper("CSI config set correctly"));
                            } else {
                                mSetCSIConfigCallback.onError("An error occured while setting the CSI config");
                            }
                        } else {
                            mSetCSIConfigCallback.onError((String) new TypeWrapper("Set CSI Config " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case 12:
                    if (mSetFactoryDefaultCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetFactoryDefaultCallback.onSuccess(new TypeWrapper("Set factory default correctly"));
                            } else {
                                mSetFactoryDefaultCallback.onError("An error occured while setting the factory default");
                            }
                        } else {
                            mSetFactoryDefaultCallback.onError((String) new TypeWrapper("Set Factory Default " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -38:
                    if (mSetMicrohardScanChannelModeCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetMicrohardScanChannelModeCallback.onSuccess(new TypeWrapper("Set Microhard scan channel correctly"));
                            } else {
                                mSetMicrohardScanChannelModeCallback.onError("An error occured while setting microhard scan channel");
                            }
                        } else {
                            mSetMicrohardScanChannelModeCallback.onError((String) new TypeWrapper("Set Microhard Scan Channel Mode " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -30:
                    if (mStartScanCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mStartScanCallback.onSuccess(new TypeWrapper("Start scan successfully"));
                            } else {
                                mStartScanCallback.onError("An error occured while starting scan");
                            }
                        } else {
                            mStartScanCallback.onError((String) new TypeWrapper("Start Scan " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -47:
                    if (mSetupRFConfigCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetupRFConfigCallback.onSuccess(new TypeWrapper("Setup RF Config successfully"));
                            } else {
                                mSetupRFConfigCallback.onError("An error occured while setup RF config");
                            }
                        } else {
                            mSetupRFConfigCallback.onError((String) new TypeWrapper("Setup RF Config " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -26:
                    if (mQuickSwitchMicrohardParamsCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mQuickSwitchMicrohardParamsCallback.onSuccess(new TypeWrapper("Quick Switch Microhard Params successfully"));
                            } else {
                                mQuickSwitchMicrohardParamsCallback.onError("An error occured when calling quick switch microhard params");
                            }
                        } else {
                            mQuickSwitchMicrohardParamsCallback.onError((String) new TypeWrapper("Quick Switch Microhard Params " + errorMessage).getReturnType());
                        }
                    }
                    break;

                // This ack only confirms the board was told about the update, so success is just
                // logged. The upload callback's success is left to the polling timer in
                // SendFTPFirmwareFileThread, but a failure byte or an error message calls onError
                // here.
                case -5:
                    if (mUploadFwFileCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                System.out.println("Board informed about the update");
                            } else {
                                mUploadFwFileCallback.onError("An error occured while updating the board");
                                System.out.println("Board could not be updated");
                            }
                        } else {
                            mUploadFwFileCallback.onError((String) new TypeWrapper("Set Update Board " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -42:
                    if (mSetDynamicEncodingCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetDynamicEncodingCallback.onSuccess(new TypeWrapper("Dynamic encoding set correctly"));
                            } else {
                                mSetDynamicEncodingCallback.onError("An error occured while setting the dynamic encoding");
                            }
                        } else {
                            mSetDynamicEncodingCallback.onError((String) new TypeWrapper("Set Dynamic Encoding " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -20:
                    if (mSetMicrohardDiscoverMeCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                mSetMicrohardDiscoverMeCallback.onSuccess(new TypeWrapper("Successfully called microhard discover me"));
                            } else {
                                mSetMicrohardDiscoverMeCallback.onError("An error occured while calling microhard discover me");
                            }
                        } else {
                            mSetMicrohardDiscoverMeCallback.onError((String) new TypeWrapper("Set Discover Me " + errorMessage).getReturnType());
                        }
                    }
                    break;

                case -17:
                    if (mSetMicrohardBindingCallback != null) {
                        if (errorMessage == null) {
                            if (data[0] == (byte) 0xBB) {
                                // On success this passes the status byte itself, 0xBB, which as a
                                // signed Byte is -69.
                                mSetMicrohardBindingCallback.onSuccess(new TypeWrapper(data[0]));
                            } else {
                                mSetMicrohardBindingCallback.onError("An error occured while calling microhard binding");
                            }
                        } else {
                            mSetMicrohardBindingCallback.onError((String) new TypeWrapper("Set Microhard Binding " + errorMessage).getReturnType());
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Request methods follow one order: build the message, store the callback, then send. The
     * store must come first because the reply is decoded on the receive thread and has to find its
     * callback already in place.
     */
    public void getVersion(MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        mMessage = new GetVersion();
        mGetVersionCallback = callback;
        sendMessage(mMessage);
    }

    /**
     * The wrapper builds the datagram bytes from the message id and the serialized payload.
     */
    public void sendMessage(final Message message) {
        sendPacket(mMarisMessageWrapper.createRequestMessage(message.getId(), message.serialize()), message);
    }

    /**
     * Each send gets its own new thread, so the caller never blocks on the socket. Datagrams from
     * calls made in quick succession have no guaranteed send order.
     */
    public void sendPacket(final byte[] bytes, final Message message) {
        new SendPacketThread(bytes, message).start();
    }

    /**
     * Sorts the caller's list in place, requires exactly two boards, and sends the bytes to the
     * second board after sorting, on port 3113. Any other count returns without sending or calling
     * the callback. The flya socket is set up in the thread's constructor on this calling thread,
     * while the send and its callback run on the new thread.
     */
    public void sendFlyaData(List<InetAddress> boards, byte data[], String fileURI, MarisTwoParamsCallback<String, String> callback) {
        boards.sort(new Utils.InetAddressComparator());

        if (boards.size() != 2) {
            return;
        }

        mSendFlyaDataCallback = callback;
        new SendDataFlyaUDPThread(data, boards.get(1), 3113).start();
    }

    /**
     * Starts at most one listener on port 3113. While one is alive the call does nothing, and the
     * earlier callback stays in use instead of the one passed in.
     */
    public void getFlyaData(MarisTwoParamsCallback<TypeWrapper<byte[]>, String> callback) {
        if ((mReceiveDataFlyaThread == null) || (!mReceiveDataFlyaThread.isAlive())) {
            mGetDataFlyaCallback = callback;
            mReceiveDataFlyaThread = new ReceiveDataFlyaUDPPacketThread(3113);
            mReceiveDataFlyaThread.start();
        }
    }

    public void getDynamicEncoding(MarisTwoParamsCallback<TypeWrapper<DynamicEncoding>, String> callback) {
        mMessage = new GetDynamicEncoding();
        mGetDynamicEncodingCallback = callback;
        sendMessage(mMessage);
    }

    /**
     * A null parameter sends nothing and never calls the callback. The same null guard applies to
     * setCSIConfig, setFactoryDefault, rebootSystem, setMicrohardScanChannelMode and
     * quickSwitchMicrohardParams.
     */
    public void setDynamicEncoding(DynamicEncoding dynamicEncodingParams, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (dynamicEncodingParams != null) {
            mMessage = new SetDynamicEncoding(dynamicEncodingParams);
            mSetDynamicEncodingCallback = callback;
            sendMessage(mMessage);
        }
    }

    /**
     * Sends the same message as getRFInfoAir; only the stored callback differs, and the reply's
     * board byte picks which of the two is called.
     */
    public void getRFInfoGround(MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> callback) {
        mMessage = new GetRFInfo();
        mGetRFInfoGroundCallback = callback;
        sendMessage(mMessage);
    }

    public void getRFInfoAir(MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> callback) {
        mMessage = new GetRFInfo();
        mGetRFInfoAirCallback = callback;
        sendMessage(mMessage);
    }

    public void setCSIConfig(CSIConfig csiConfig, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (csiConfig != null) {
            mMessage = new SetCSIConfig(csiConfig);
            mSetCSIConfigCallback = callback;
            sendMessage(mMessage);
        }
    }

    public void getCSIConfig(MarisTwoParamsCallback<TypeWrapper<CSIConfig>, String> callback) {
        mMessage = new GetCSIConfig();
        mGetCSIConfigCallback = callback;
        sendMessage(mMessage);
    }

    public void setFactoryDefault(MagicID magicID, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (magicID != null) {
            mMessage = new SetFactoryDefault(magicID);
            mSetFactoryDefaultCallback = callback;
            sendMessage(mMessage);
        }
    }

    /**
     * The reply arrives as an ack with id 15 in handleAckMessage rather than through a decode
     * case.
     */
    public void rebootSystem(MagicID magicID, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (magicID != null) {
            mMessage = new SetRebootSystem(magicID);
            mRebootSystemCallback = callback;
            sendMessage(mMessage);
        }
    }

    public void setMicrohardScanChannelMode(MicrohardScanChannelMode microhardScanChannelMode, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (microhardScanChannelMode != null) {
            mMessage = new SetMicrohardScanChannelMode(microhardScanChannelMode);
            mSetMicrohardScanChannelModeCallback = callback;
            sendMessage(mMessage);
        }
    }

    public void getMicrohardScanChannelMode(MarisTwoParamsCallback<TypeWrapper<MicrohardScanChannelMode>, String> callback) {
        mMessage = new GetMicrohardScanChannelMode();
        mGetMicrohardScanChannelModeCallback = callback;
        sendMessage(mMessage);
    }

    public void startScan(MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        mMessage = new SetStartScan();
        mStartScanCallback = callback;
        sendMessage(mMessage);
    }

    public void isScanReady(MarisTwoParamsCallback<TypeWrapper<Byte>, String> callback) {
        mMessage = new IsScanReady();
        mIsScanReadyCallback = callback;
        sendMessage(mMessage);
    }

    public void getScanResults(MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> callback) {
        mMessage = new GetScanResults();
        mGetScanResultsCallback = callback;
        sendMessage(mMessage);
    }

    /**
     * There is no null check here, unlike the setters that take a parameter object: rfConfig goes
     * to SetRFConfig as given.
     */
    public void setupRFConfig(RFConfig rfConfig, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        mMessage = new SetRFConfig(rfConfig);
        mSetupRFConfigCallback = callback;
        sendMessage(mMessage);
    }

    public void getRFConfig(MarisTwoParamsCallback<TypeWrapper<RFConfigResult>, String> callback) {
        mMessage = new GetRFConfig();
        mGetRFConfigCallback = callback;
        sendMessage(mMessage);
    }

    public void quickSwitchMicrohardParams(QuickSwitchMicrohardParams quickSwitchMicrohardParams, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        if (quickSwitchMicrohardParams != null) {
            mMessage = new SetQuickSwitchMicrohardParams(quickSwitchMicrohardParams);
            mQuickSwitchMicrohardParamsCallback = callback;
            sendMessage(mMessage);
        }
    }

    public void getMicrohardTelemetry(MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> callback) {
        mMessage = new GetMicrohardTelemetry();
        mGetMicrohardTelemetryCallback = callback;
        sendMessage(mMessage);
    }

    /**
     * Sorts the list in place and requires exactly two boards; the thread then picks one of them
     * based on mPort. Any other count returns with no callback.
     */
    public void uploadFwFile(List<InetAddress> boards, String fileURI, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        boards.sort(new Utils.InetAddressComparator());

        if (boards.size() != 2) {
            return;
        }

        mUploadFwFileCallback = callback;
        new SendFTPFirmwareFileThread(boards, fileURI).start();
    }

    /**
     * Requires exactly two boards after sorting and always uploads to the second one.
     */
    public void uploadDynamicEncodingFile(List<InetAddress> boards, String fileURI, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        boards.sort(new Utils.InetAddressComparator());

        if (boards.size() != 2) {
            return;
        }

        mUploadDynamicEncodingFileCallback = callback;
        new SendFTPDynamicEncodingFileThread(boards.get(1), fileURI).start();
    }

    /**
     * Starts at most one RC loop listener on port 3112. While one is alive the call is ignored and
     * the earlier callback stays in use.
     */
    public void rcLoop(MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> callback) {
        if ((mRCLoopThread == null) || (!mRCLoopThread.isAlive())) {
            mRCLoopCallback = callback;
            mRCLoopThread = new RCLoopThread(3112);
            mRCLoopThread.start();
        }
    }

    /**
     * interrupt only sets the flag that RCLoopThread checks between reads. A thread blocked in
     * receive on a plain DatagramSocket keeps waiting until its next datagram, so the state
     * printed right after can still show it alive. Clearing the field lets rcLoop start a new
     * thread immediately.
     */
    public void stopRcLoop() {
        if ((mRCLoopThread != null) && (mRCLoopThread.isAlive())) {
            mRCLoopThread.interrupt();
        }
        System.out.println("RCLoop is interrupted " + ((mRCLoopThread != null) && mRCLoopThread.isAlive()));
        mRCLoopThread = null;
    }


    public void setMicrohardDiscoverMe(byte serialNumber, MarisTwoParamsCallback<TypeWrapper<String>, String> callback) {
        mMessage = new SetMicrohardDiscoverMe(serialNumber);
        mSetMicrohardDiscoverMeCallback = callback;
        sendMessage(mMessage);
    }

    public void getMicrohardConnectStatus(MarisTwoParamsCallback<TypeWrapper<MicrohardConnectStatus>, String> callback) {
        mMessage = new GetMicrohardConnectStatus();
        mGetMicrohardConnectStatusCallback = callback;
        sendMessage(mMessage);
    }

    public void getRemoteStatus(MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> callback) {
        mMessage = new GetRemoteStatus();
        mGetRemoteStatusCallback = callback;
        sendMessage(mMessage);
    }

    public void getCaptureInputStatus(byte cameraID, MarisTwoParamsCallback<TypeWrapper<CaptureInputStatus>, String> callback) {
        mMessage = new GetCaptureInputStatus(cameraID);
        mGetCaptureInputStatusCallback = callback;
        sendMessage(mMessage);
    }

    public void getVideoEncodingQuality(byte cameraID, MarisTwoParamsCallback<TypeWrapper<VideoEncodingQuality>, String> callback) {
        mMessage = new GetVideoEncodingQuality(cameraID);
        mGetVideoEncodingQualityCallback = callback;
        sendMessage(mMessage);
    }

    public void getStreamingInfo(byte cameraID, MarisTwoParamsCallback<TypeWrapper<StreamingInfo>, String> callback) {
        mMessage = new GetStreamingInfo(cameraID);
        mGetStreamingInfoCallback = callback;
        sendMessage(mMessage);
    }

    public void getStreamingOperationState(MarisTwoParamsCallback<TypeWrapper<StreamingOperationState>, String> callback) {
        mMessage = new GetStreamingOperationState();
        mGetStreamingOperationStateCallback = callback;
        sendMessage(mMessage);
    }

    public void setMicrohardBinding(byte microhardBinding, MarisTwoParamsCallback<TypeWrapper<Byte>, String> callback) {
        mMessage = new SetMicrohardBinding(microhardBinding);
        mSetMicrohardBindingCallback = callback;
        sendMessage(mMessage);
    }

    public void getMicrohardBindingStatus(MarisTwoParamsCallback<TypeWrapper<Byte>, String> callback) {
        mMessage = new GetMicrohardBindingStatus();
        mGetMicrohardBindingCallback = callback;
        sendMessage(mMessage);
    }

    // Network classes

    private class ReceivePacketThread extends Thread {
        /**
         * Reads the control socket with no exit condition, reusing one 300-byte buffer. getData
         * returns that whole buffer, so the wrapper always gets 300 bytes, and bytes past the
         * datagram's end keep values from earlier packets or zero. IOExceptions are dropped and
         * the loop continues.
         */
        @Override
        public void run() {
            final byte[] bytes = new byte[300];
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length);

            while (true) {
                try {
                    if (mDatagramSocket != null) {
                        mDatagramSocket.receive(packet);

                        if (packet.getData().length > 0) {
                            mMarisMessageWrapper.bytesReceived(packet.getData());
                        }
                    }
                } catch (IOException e) {
                }

            }
        }
    }

    private class SendPacketThread extends Thread {
        private final byte[] bytes;
        private final Message message;

        SendPacketThread(final byte[] bytes, final Message message) {
            this.bytes = bytes;
            this.message = message;
        }

        /**
         * Sends from the control socket to the outer mIpAddress and mPort, so replies return to
         * the socket that ReceivePacketThread reads. Send failures are dropped with no callback.
         */
        @Override
        public void run() {
            try {
                final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, mIpAddress, mPort);

                if (mDatagramSocket != null) {
                    mDatagramSocket.send(packet);
                }
            } catch (IOException e) {
            }
        }
    }

    private class SendDataFlyaUDPThread extends Thread {
        private final byte bytes[];
        private InetAddress mIpAddress;
        private int port;

        /**
         * Inside this class mIpAddress is the thread's own field, so the datagram goes to the
         * board passed in, not to the control address. The shared flya socket is created here on
         * the constructing thread only if none exists yet, and a SocketException during setup is
         * dropped.
         */
        SendDataFlyaUDPThread(byte data[], InetAddress ipAddress, int port) {
            this.bytes = data;
            mIpAddress = ipAddress;
            this.port = port;

            if (mDataFlyaSocket == null) {
                try {
                    mDataFlyaSocket = new DatagramSocket(null);
                    mDataFlyaSocket.setReuseAddress(true);

                    if (!mDataFlyaSocket.isBound()) {
                        mDataFlyaSocket.bind(new InetSocketAddress(port));
                    }
                } catch (SocketException e) {

                }
            }
        }

        /**
         * Success is reported once send returns. SocketException is caught before IOException
         * because it is a subclass, and the reverse order would not compile.
         */
        @Override
        public void run() {
            try {
                final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, mIpAddress, port);

                if (mDataFlyaSocket != null) {
                    mDataFlyaSocket.send(packet);
                    mSendFlyaDataCallback.onSuccess("Successfully sent data");
                }
            } catch (SocketException e) {
                if (mSendFlyaDataCallback != null) {
                    mSendFlyaDataCallback.onError("SocketException launched when sending the data_flya packets " + e.getMessage());
                }
            } catch (IOException e) {
                if (mSendFlyaDataCallback != null) {
                    mSendFlyaDataCallback.onError("IOException launched when sending the data_flya packets");
                }
            }
        }
    }

    private class ReceiveDataFlyaUDPPacketThread<T> extends Thread {
        private int port;

        /**
         * Shares mDataFlyaSocket with the sender; whichever thread is constructed first binds it
         * to local port 3113.
         */
        ReceiveDataFlyaUDPPacketThread(final int port) {
            this.port = port;

            if (mDataFlyaSocket == null) {
                try {
                    mDataFlyaSocket = new DatagramSocket(null);
                    mDataFlyaSocket.setReuseAddress(true);

                    if (!mDataFlyaSocket.isBound()) {
                        mDataFlyaSocket.bind(new InetSocketAddress(port));
                    }
                } catch (SocketException e) {

                }
            }
        }

        /**
         * Uses a 96-byte buffer, so receive truncates any longer datagram. Each packet is copied
         * to exactly getLength bytes, which gives the callback a fresh array it can keep while the
         * buffer is reused. Errors go to onError and the loop continues with no exit condition.
         */
        @Override
        public void run() {
            final byte[] buf = new byte[96];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);

            TypeWrapper typeWrapper;
            while (true) {
                try {
                    if (mDataFlyaSocket != null) {
                        mDataFlyaSocket.receive(packet);
                        if (packet.getLength() > 0) {
                            typeWrapper = new TypeWrapper(Arrays.copyOf(packet.getData(), packet.getLength()));
                            mGetDataFlyaCallback.onSuccess(typeWrapper);
                        }
                    }
                } catch (IOException e) {
                    if (mGetDataFlyaCallback != null) {
                        mGetDataFlyaCallback.onError("IOException launched when receiving the packets");
                    }
                }
            }
        }
    }

    /**
     * Uploads a firmware file by FTP, then polls the board until it reports status 0 or the poll
     * limit is reached, and completes mUploadFwFileCallback in either case.
     */
    private class SendFTPFirmwareFileThread<T> extends Thread {
        private final String filePath;
        private List<InetAddress> boards;

        SendFTPFirmwareFileThread(final List<InetAddress> connectedBoards, final String fileURI) {
            boards = connectedBoards;
            filePath = fileURI;
        }

        @Override
        public void run() {
            // Reset first so that a 0 left over from an earlier update cannot end the new poll at
            // once.
            mFtpFwStatus = -1;
            FTPClient ftpClient = new FTPClient();
            InetAddress address;
            int port = -1;
            // mPort picks the board: 3100 uses the first address after sorting and 3110 the
            // second, both on FTP port 21. Any other value leaves port at -1, so nothing is
            // uploaded and no callback fires.
            switch (mPort) {
                case 3100:
                    address = boards.get(0);
                    port = 21;
                    break;

                case 3110:
                    address = boards.get(1);
                    port = 21;
                    break;

                default:
                    address = null;
                    break;
            }
            if (port != -1) {
                try {
                    ftpClient.connect(address, port);
                    System.out.println("IP address is " + address + ", port is " + port);
                    int replyCode = ftpClient.getReplyCode();
                    System.out.println(ftpClient.getReplyCode());
                    // isPositiveCompletion accepts only 2xx reply codes. Anything else disconnects
                    // and throws, and the catch below passes that exception's message to onError.
                    if (!FTPReply.isPositiveCompletion(replyCode)) {
                        ftpClient.disconnect();
                        throw new Exception("Exception in connecting to FTP Server");
                    }

                    // Binary type keeps the file bytes unchanged, and passive mode has the client
                    // open the data connection to the server.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpClient.enterLocalPassiveMode();

                    File fileNameURI = new File(filePath);
                    // The results of delete, makeDirectory and changeWorkingDirectory are not
                    // checked, so a missing old file or an existing directory does not stop the
                    // upload.
                    ftpClient.deleteFile("/update_files/neptun_gen.update");
                    ftpClient.makeDirectory("/update_files/");
                    ftpClient.changeWorkingDirectory("/update_files/");

                    InputStream inputStream = new FileInputStream(fileNameURI);

                    System.out.println("Start uploading file");
                    // SetUpdateBoard goes to the board before the file transfer starts, and its
                    // ack (id -5) is handled in handleAckMessage. This also overwrites the shared
                    // mMessage.
                    mMessage = new SetUpdateBoard();
                    sendMessage(mMessage);

                    // storeFile writes into the working directory set above under a fixed name and
                    // blocks until the whole stream is sent.
                    boolean fileWasSuccessfullyStored = ftpClient.storeFile("neptun_gen.update", inputStream);

                    if (fileWasSuccessfullyStored) {
                        final Timer timer = new Timer();
                        final Message statusMessage = new GetUpdateBoardStatus();
                        // After a 2 s pause the timer ticks every 1000 ms, starting immediately.
                        // Each tick with a status other than 0 increments the counter and sends
                        // GetUpdateBoardStatus; the reply (id -3) updates mFtpFwStatus on the
                        // receive thread. The counter passes 240 on the 241st tick, 240 s after
                        // the first, so the board gets 240 polls before the timeout error. The FTP
                        // session closes right after scheduling while the timer runs on its own
                        // thread.
                        Thread.sleep(2000);
                        // Poll the board status once per second until it reports completion or the counter runs out
                        timer.schedule(new TimerTask() {
                            int timeoutCounter = 0;
                            @Override
                            public void run() {
                                System.out.println("Timer started");
                                // Only status 0 ends polling with success; any other value,
                                // including -1 before the first reply, keeps the polling going.
                                if (mFtpFwStatus == 0) {
                                    timer.cancel();
                                    timer.purge();
                                    TypeWrapper typeWrapper = new TypeWrapper("Update FW finished");
                                    mUploadFwFileCallback.onSuccess(typeWrapper);
                                } else {
                                    timeoutCounter++;
                                    if (timeoutCounter > 240) {
                                        timer.cancel();
                                        timer.purge();
                                        System.out.println("Timer stopped");
                                        if (mUploadFwFileCallback != null) {
                                            mUploadFwFileCallback.onError("Update FW timed out");
                                        }
                                    } else {
                                        System.out.print(timeoutCounter + "*");
                                        sendMessage(statusMessage);
                                    }
                                }
                            }
                        }, 0, 1000);
                    } else {
                        System.out.println("Something is not working when storing the file");
                        inputStream.close();
                        ftpClient.logout();
                        ftpClient.disconnect();
                    }

                    inputStream.close();
                    ftpClient.logout();
                    ftpClient.disconnect();
                } catch (Exception e) {
                    if (mUploadFwFileCallback != null) {
                        mUploadFwFileCallback.onError(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Uploads one file to the given board on FTP port 21, into the server's initial working
     * directory, replacing any file with that name.
     */
    private class SendFTPDynamicEncodingFileThread<T> extends Thread {
        private final String filePath;
        private InetAddress address;

        SendFTPDynamicEncodingFileThread(final InetAddress connectedBoard, final String fileURI) {
            address = connectedBoard;
            filePath = fileURI;
        }

        @Override
        public void run() {
            FTPClient ftpClient = new FTPClient();
            try {
                ftpClient.connect(address, 21);
                int replyCode = ftpClient.getReplyCode();
                System.out.println(ftpClient.getReplyCode());
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    ftpClient.disconnect();
                    throw new Exception("Exception in connecting to FTP Server");
                }

                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();

                File fileNameURI = new File(filePath);
                // The old file is deleted first and the result ignored, so a missing file does not
                // stop the upload.
                ftpClient.deleteFile("encoding_quality_8mh.cfg");

                InputStream inputStream = new FileInputStream(fileNameURI);

                System.out.println("Start uploading file");

                boolean fileWasSuccessfullyStored = ftpClient.storeFile("encoding_quality_8mh.cfg", inputStream);

                // Success is reported as soon as storeFile returns true; no device message is sent
                // for this upload.
                if (fileWasSuccessfullyStored) {
                    TypeWrapper typeWrapper = new TypeWrapper("Update Dynamic Encoding finished");
                    mUploadDynamicEncodingFileCallback.onSuccess(typeWrapper);
                } else {
                    System.out.println("Something is not working when storing the file");
                    inputStream.close();
                    ftpClient.logout();
                    ftpClient.disconnect();
                }

                inputStream.close();
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (Exception e) {
                mUploadDynamicEncodingFileCallback.onError(e.getMessage());
            }
        }
    }

    private class RCLoopThread<T> extends Thread {
        private int port;

        /**
         * Binds port 3112 without an isBound check. The socket is only created when none exists,
         * so later loops reuse it.
         */
        RCLoopThread(final int port) {
            this.port = port;

            if (mRcLoopSocket == null) {
                try {
                    mRcLoopSocket = new DatagramSocket(null);
                    mRcLoopSocket.setReuseAddress(true);

                    mRcLoopSocket.bind(new InetSocketAddress(port));
                } catch (SocketException e) {

                }
            }
        }

        @Override
        public void run() {
            // The interrupt flag is checked only at the top of each pass, between receives.
            while (!isInterrupted()) {
                try {
                    final byte[] buf = new byte[50];
                    // A new 50-byte buffer is allocated each pass, so the array behind each RcLoop
                    // is never reused. The address and port given here do not filter incoming
                    // packets: receive accepts any sender and overwrites them with that sender's
                    // address.
                    DatagramPacket packet = new DatagramPacket(buf, buf.length, mIpAddress, port);

                    mRcLoopSocket.receive(packet);

                    if (packet.getData().length >= 40) {
                        final byte data[] = packet.getData();

                        // Expected packet header: 0x55 0x66 0x00 0x20 0x00
                        if ((data[0] == (byte) 0x55) && (data[1] == (byte) 0x66) && (data[2] == (byte) 0x00) && (data[3] == (byte) 0x20) && (data[4] == (byte) 0x00)) {
                            // Bytes 5 to 7 form a 24-bit little-endian mask: 0x01, 0x02, 0x03 give
                            // 0x030201 = 197121.
                            final int mask = ((data[7] & 0xFF) << 16) + ((data[6] & 0xFF) << 8) + (data[5] & 0xFF);
                            final int values[] = new int[32];

                            int k = 0;
                            // Bytes 8 to 39 become 32 unsigned values from 0 to 255. The rssi and
                            // snr below are read from bytes 9 and 10, the same bytes as values[1]
                            // and values[2], and RcLoop takes snr before rssi.
                            for (int j = 8; j < 40; j++) {
                                if (k < 32) {
                                    values[k] = data[j] & 0xFF;
                                    k++;
                                }
                            }

                            final int rssi = data[9] & 0xFF;
                            final int snr = data[10] & 0xFF;
                            final RcLoop rcLoop = new RcLoop(data[0], data[1], data[2], data[3], data[4], mask, values, snr, rssi);

                            TypeWrapper typeWrapper = new TypeWrapper(rcLoop);

                            mRCLoopCallback.onSuccess(typeWrapper);
                        }
                    }
                } catch (SocketException e) {
                    if (mRCLoopCallback != null) {
                        mRCLoopCallback.onError("SocketException launched when sending the rc_loop packets " + e.getMessage());
                    }
                } catch (IOException e) {
                    if (mRCLoopCallback != null) {
                        mRCLoopCallback.onError("IOException launched when sending the rc_loop packets");
                    }
                }
            }
        }
    }


}
