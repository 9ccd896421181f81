/*
 * Writes a .srt subtitle file next to a flight recording, one caption per telemetry update, timed
 * from the first update received while the flight recorder is recording. onTelemetryUpdate sets
 * the clock and hands each update to recordTelemetry. recordTelemetry opens the file on first use
 * and holds each caption until the next update supplies its end time; stopRecording writes the
 * last held caption, closes the file and unregisters. SDK callbacks and the aircraft-state
 * listener only overwrite fields, which are read when caption text is built. When the SDK manager
 * is a MarisSDKManagerImpl, captions show radio and video-link figures instead of telemetry.
 */
package com.fenvara.GroundStation.recording;

import android.content.Context;
import android.os.Environment;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.BoardTemperatures;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SdkAntenna;
import com.fenvara.GroundStation.sdk.VideoQuality;
import com.fenvara.GroundStation.sensing.TemperatureReader;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryListener;
import com.fenvara.GroundStation.utils.DisplayUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Creates a .srt captions file that matches a video.
 */
public class TelemetryRecorder implements TelemetryListener, OnAircraftStateUpdateListener {

    /**
     * Tag passed to Timber for every error logged here.
     */
    private static final String TAG = TelemetryRecorder.class.getSimpleName();

    private Context mContext;
    private String mPath;
    /**
     * Opening this stream creates or empties the .srt file. Caption text is appended through
     * separate writers, so this stream is only flushed and closed in stopRecording.
     */
    private OutputStream mOutputFile;
    private FlightRecorder mFlightRecorder;
    private StorageSpaceChecker mStorageSpaceChecker;

    /**
     * Zero means the time base is not set yet. The first telemetry update accepted during
     * recording sets it, so the first caption starts at 00:00:00,000.
     */
    private long mTimeStart = 0;
    /**
     * Nanoseconds elapsed since mTimeStart at the latest accepted update.
     */
    private long mTimeCurrent;
    /**
     * Once true, onTelemetryUpdate ignores every update. It is set by stopRecording or by low
     * storage, and nothing in this class sets it back to false.
     */
    private boolean mCloseFiles = false;
    /**
     * Set only after the output file was opened. A failed open leaves it false, so the next update
     * tries again.
     */
    private boolean mTelemetryRecordingInitialized = false;
    /**
     * True while a caption's number, start time and text are held in fields, waiting for an end
     * time before they can be written.
     */
    private boolean mCaptionReady = false;

    /**
     * SRT sequence number. It is incremented before each new caption is prepared, so the first
     * caption written is 1.
     */
    private long mCaptionNumber = 0;
    /**
     * Null until the first caption. Later captions start where the previous one ended.
     */
    private String mSrtStartTime = null;
    private String mSrtEndTime = null;
    private String mTelemetryDataString = null;
    /**
     * Refers to the writer only while writeCaptionData runs.
     */
    private BufferedWriter mBufferedWriter;

    private AircraftState mCurrentAircraftState;
    /**
     * Defaults to true. When notifyAltitudeHoldStatus sets it false, a thrust-mode warning is
     * added to the captions.
     */
    private boolean mAltitudeHold = true;

    private SDKManager mSdkManager;

    /**
     * -1 means no callback has reported a value yet, and it is printed as -1 in the caption.
     */
    private int mAirAntenna1 = -1, mAirAntenna2 = -1, mAirSnr = -1, mAirTx = -1, mAirTemp = -1, mAirBoardTemp = -1, mAirCpuTemp = -1;
    private int mRcAntenna1 = -1, mRcAntenna2 = -1, mRcSnr = -1, mRcTx = -1, mRcTemp = -1, mRcBoardTemp = -1, mRcCpuTemp = -1;
    private int mVideoQuality = -1, mVideoFrameRate = -1, mVideoBitRate = -1;

    /**
     * The instanceof test below is false for null, so true here also means mSdkManager is
     * non-null.
     */
    private boolean mIsTx = false;

    /**
     * Each SDK callback overwrites its fields with the latest report, so a caption shows whatever
     * values were current when it was prepared.
     */
    private CallbackOneParam<SdkAntenna> mAircraftAntennaRSSICallback = sdkAntenna -> {
        mAirAntenna1 = sdkAntenna.getAntenna1();
        mAirAntenna2 = sdkAntenna.getAntenna2();
        mAirSnr = sdkAntenna.getSnr();
        mAirTx = sdkAntenna.getTxPower();
    };

    private CallbackOneParam<SdkAntenna> mRCAntennaRSSICallback = sdkAntenna -> {
        mRcAntenna1 = sdkAntenna.getAntenna1();
        mRcAntenna2 = sdkAntenna.getAntenna2();
        mRcSnr = sdkAntenna.getSnr();
        mRcTx = sdkAntenna.getTxPower();
    };

    private CallbackOneParam<BoardTemperatures> mMicroHardTelemetryAirCallback = boardTemperatures -> {
        mAirTemp = boardTemperatures.getMicrohardTemperature();
        mAirBoardTemp = boardTemperatures.getNeptuneBoardTemperature();
        mAirCpuTemp = boardTemperatures.getNeptuneCPUTemperature();
    };

    private CallbackOneParam<BoardTemperatures> mMicroHardTelemetryGroundCallback = boardTemperatures -> {
        mRcTemp = boardTemperatures.getMicrohardTemperature();
        mRcBoardTemp = boardTemperatures.getNeptuneBoardTemperature();
        mRcCpuTemp = boardTemperatures.getNeptuneCPUTemperature();
    };

    private CallbackOneParam<VideoQuality> mVideoQualityCallback = quality -> {
        mVideoQuality = quality.getMarisVideoQuality();
        mVideoFrameRate = quality.getMarisVideoFrameRate();
        mVideoBitRate = quality.getMarisVideoBitRate();
    };



    /**
     * Callbacks are registered only for a MarisSDKManagerImpl. stopRecording unregisters the same
     * instances, so these fields must stay the ones passed here.
     */
    public TelemetryRecorder(Context context, StorageSpaceChecker storageSpaceChecker,
                             FlightRecorder flightRecorder) {
        this.mContext = context;
        this.mFlightRecorder = flightRecorder;
        this.mStorageSpaceChecker = storageSpaceChecker;

        mSdkManager = SDKFactory.INSTANCE.getSDKManager();
        mIsTx = (mSdkManager instanceof MarisSDKManagerImpl);
        if (mSdkManager != null && mIsTx) {
            mSdkManager.registerAircraftAntennaRSSI(mAircraftAntennaRSSICallback);
            mSdkManager.registerRCAntennaRSSI(mRCAntennaRSSICallback);
            mSdkManager.registerMicroHardTelemetryAir(mMicroHardTelemetryAirCallback);
            mSdkManager.registerMicroHardTelemetryGround(mMicroHardTelemetryGroundCallback);
            mSdkManager.registerVideoQualityCallback(mVideoQualityCallback);
        }
    }

    /**
     * Keeps the latest state for getWarningsString, which skips all state-based warnings while it
     * is still null.
     */
    @Override
    public void onAircraftStateUpdate(AircraftState aircraftState) {
        mCurrentAircraftState = aircraftState;
    }

    /**
     * Updates count only while the flight recorder is recording and before stopRecording or low
     * storage has closed the files. The elapsed time stored here is what recordTelemetry stamps
     * captions with.
     */
    @Override
    public void onTelemetryUpdate(TelemetryData telemetryData) {
        if (!mCloseFiles && mFlightRecorder.isRecordingStarted()) {
            if (mTimeStart == 0) {
                mTimeStart = System.nanoTime();
            }
            mTimeCurrent = System.nanoTime();
            mTimeCurrent = mTimeCurrent - mTimeStart;
            recordTelemetry(telemetryData);
        }
    }

    /**
     * The time comes from mTimeCurrent, not from the data. A direct call therefore reuses the time
     * of the last accepted onTelemetryUpdate.
     */
    public void recordTelemetry(TelemetryData data) {
        if (!mTelemetryRecordingInitialized) {
            /* The .srt file takes the flight recorder's file name */
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/Fenvara/Cockpit/Recordings");
            // mkdirs also creates any missing parent folders.
            if (!(file.exists() && file.isDirectory())) {
                file.mkdirs();
            }

            // Below the free-space limit, no file is created and mCloseFiles stops all further
            // updates for this recorder.
            if (mStorageSpaceChecker.getFreeMemoryInternalStorage()
                    < StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT) {
                mCloseFiles = true;
                return;
            }

            // Taking the flight recorder's name keeps the captions paired with the video. For
            // example, a name "flight1" gives ".../Recordings/flight1.srt".
            String fileNameString = mFlightRecorder.getFileNameString();
            mPath = file + "/" + fileNameString + ".srt";
            try {
                mOutputFile = new FileOutputStream(new File(mPath));
            } catch (FileNotFoundException e) {
                Timber.tag(TAG).e("recordTelemetry(): FileNotFoundException: " + e);
                return;
            }
            mTelemetryRecordingInitialized = true;
        }

        // The held caption ends at this update's time and is written before its fields are
        // replaced.
        if (mCaptionReady) {
            mSrtEndTime = generateSrtTime(mTimeCurrent);
            writeCaptionData();
        }
        // Example with updates at 0, 200 and 400 ms. The first update prepares caption 1 from
        // 00:00:00,000. The second writes it ending at 00:00:00,200 and prepares caption 2 from
        // 00:00:00,200. Captions therefore follow each other without gaps.
        mCaptionNumber++;
        if (mSrtStartTime == null) {
            mSrtStartTime = generateSrtTime(mTimeCurrent);
        } else {
            mSrtStartTime = mSrtEndTime;
        }
        // In radio mode the telemetry data is not used for the caption text.
        if (mIsTx) {
            mTelemetryDataString = createRadioDetailsString();
        } else {
            mTelemetryDataString = createTelemetryDataString(data);
        }
        mCaptionReady = true;
    }

    /**
     * The last held caption has no following update, so it ends at the current time. Calling this
     * a second time writes nothing, because mCaptionReady is cleared.
     */
    public void stopRecording() {
        if (mCaptionReady) {
            mSrtEndTime = generateSrtTime(System.nanoTime() - mTimeStart);
            writeCaptionData();
            mCaptionReady = false;
        }
        if (mOutputFile != null) {
            try {
                mOutputFile.flush();
                mOutputFile.close();
            } catch (IOException e) {
                Timber.tag(TAG).e("stopRecording() " + e.getMessage());
            }
        }
        mCloseFiles = true;

        // Clears the name on the flight recorder.
        mFlightRecorder.setFileNameString(null);

        // Uses the same condition as the constructor, so only callbacks that were registered are
        // unregistered.
        if (mSdkManager != null  && mIsTx) {
            mSdkManager.unregisterAircraftAntennaRSSI(mAircraftAntennaRSSICallback);
            mSdkManager.unregisterRCAntennaRSSI(mRCAntennaRSSICallback);
            mSdkManager.unregisterMicroHardTelemetryAir(mMicroHardTelemetryAirCallback);
            mSdkManager.unregisterMicroHardTelemetryGround(mMicroHardTelemetryGroundCallback);
            mSdkManager.unregisterVideoQualityCallback(mVideoQualityCallback);
        }
    }

    /**
     * Pads to two digits for SRT times, for example 7 gives "07" and 42 gives "42".
     */
    private String addZeroForSrtTime(int value) {
        if (value < 10) {
            return "0" + Integer.toString(value);
        } else if (value >= 10) {
            return Integer.toString(value);
        } else {
            return "";
        }
    }

    /**
     * Builds HH:MM:SS,mmm from nanoseconds. For example, 3,723,456,000,000 ns is 3,723,456 ms,
     * which gives 456 ms, then 3723 s (3 s remaining), then 62 min (2 min remaining), then 1 h, so
     * "01:02:03,456".
     */
    private String generateSrtTime(long startTime) {
        int milliseconds, seconds, minutes, hours;
        // Change from nanoseconds to ms
        startTime = startTime / 1000000;
        milliseconds = (int)startTime % 1000;
        startTime = startTime/1000; // Seconds
        seconds = (int)startTime % 60;
        startTime = startTime/60; // Minutes
        minutes = (int)startTime % 60;
        hours = (int)startTime/60;
        // Hours wrap at 24, so 25 hours prints as 01.
        hours = hours % 24;

        String srt = addZeroForSrtTime(hours) + ":";
        srt = srt + addZeroForSrtTime(minutes) + ":";
        srt = srt + addZeroForSrtTime(seconds) + ",";
        // Pads milliseconds to three digits, for example 5 gives "005" and 45 gives "045".
        if (milliseconds < 10) {
            srt = srt + "00" + Integer.toString(milliseconds);
        } else if (milliseconds < 100) {
            srt = srt + "0" + Integer.toString(milliseconds);
        } else if (milliseconds >= 100) {
            srt = srt + Integer.toString(milliseconds);
        }
        return srt;
    }

    /**
     * Reopens the file in append mode for each caption and writes one SRT block: number, timing
     * line, text, then a blank line. It runs before recordTelemetry increments the counter, so the
     * number written is that of the held caption. On IOException the caption is only logged and
     * lost, while numbering continues.
     */
    private void writeCaptionData() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(mPath, true))) {
            mBufferedWriter = writer;
            mBufferedWriter.write(Long.toString(mCaptionNumber) + "\n");
            mBufferedWriter.write(mSrtStartTime + " --> " + mSrtEndTime + "\n");
            mBufferedWriter.write(mTelemetryDataString + "\n\n");
            mBufferedWriter.close();
        } catch (IOException e) {
            Timber.tag(TAG).e("writeCaptionData() " + e.getMessage());
        }
    }

    /**
     * Null data gives empty caption text.
     */
    private String createTelemetryDataString(TelemetryData data) {
        String telemetryDataString = "";

        if (data != null) {
            telemetryDataString += "WARNINGS\n";
            telemetryDataString += getWarningsString(data) + " \n";
            telemetryDataString += "GENERAL\n";
            // batteryVoltage is divided by 1000 and shown in volts, for example 15200 gives
            // "15.2V".
            telemetryDataString += "BATT: " + data.batteryPercent + "% "
                    + (double)data.batteryVoltage/1000 + "V     ";
            telemetryDataString += "F.TIME: " + data.batteryFlightTime + "s ";
            telemetryDataString += "ALT: " + getFormattedAltitude(data.altitudeMeters) + " ";
            // Converts the heading from radians to whole degrees, with the cast cutting off the
            // fraction. For example, 1.5708 gives 90.
            telemetryDataString += "HEADING: " + (int) (180f*data.heading/ 3.14157)  + "°\n";
            telemetryDataString += "CAM: " + getCameraMode(data.cameraMode) + " ";
            telemetryDataString += "ISO: " + data.cameraIso + " ";
            telemetryDataString += "EXP: " + data.cameraExp + " ";
            telemetryDataString += "EV: " + data.cameraEv + " ";
            telemetryDataString += "LIGHTS: " + data.ledPower + " ";
        }
        return telemetryDataString;
    }

    /**
     * Shows the values last stored by the SDK callbacks, or -1 where none have arrived yet.
     */
    private String createRadioDetailsString() {
        String telemetryDataString = "";
        telemetryDataString += "RADIO\n";
        telemetryDataString += "AU 1 (R): " + mAirAntenna1 + "dB ";
        telemetryDataString += "AU 2 (L): " + mAirAntenna2 + "dB ";
        telemetryDataString += "AU SNR: " + mAirSnr + "dB ";
        telemetryDataString += "AU TX: " + mAirTx + "dBm\n";
        telemetryDataString += "AU TEMP: " + mAirTemp + "°|" + mAirBoardTemp + "°|" + mAirCpuTemp + "°\n";
        telemetryDataString += "GU 1 (R): " + mRcAntenna1 + "dB ";
        telemetryDataString += "GU 2 (L): " + mRcAntenna2 + "dB ";
        telemetryDataString += "GU SNR: " + mRcSnr + "dB ";
        telemetryDataString += "GU TX: " + mRcTx + "dBm\n";
        telemetryDataString += "GU TEMP: " + mRcTemp + "°|" + mRcBoardTemp + "°|" + mRcCpuTemp + "°\n";
        telemetryDataString += "Video quality: " + mVideoQuality + " | ";
        telemetryDataString += "Frame rate: " + mVideoFrameRate + "fps | ";
        telemetryDataString += "Bitrate: " + mVideoBitRate + "kbps";

        return telemetryDataString;
    }


    /**
     * True once the .srt file was opened. The result is boxed.
     */
    public Boolean telemetryRecordingStarted() {
        return mTelemetryRecordingInitialized;
    }

    /**
     * Builds one line per active warning, in this fixed order, using localized strings from the
     * context. It returns an empty string when nothing is active. State-based checks are skipped
     * while no aircraft state has been received.
     */
    public String getWarningsString(TelemetryData data) {
        String warningsString = "";

        // 0 means no warning, 1 gives the critical text, and any other value gives the low text.
        if (data.batteryLevelWarning != 0) {
            if (data.batteryLevelWarning != 1) { // 1 is critical
                warningsString += mContext.getResources().getString(
                        R.string.warning_battery_level_low);
                warningsString += "\n";
            } else {
                warningsString += mContext.getResources().getString(
                        R.string.warning_battery_level_critical);
                warningsString += "\n";
            }
        }

        if (data.isBatteryIndeterminate) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_indeterminate_battery);
            warningsString += "\n";
        }

        if (data.isBatteryWarning) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_battery_warning);
            warningsString += "\n";
        }

        // 0, 2 and 3 each have their own text. Any other status, such as 1, adds nothing.
        if (data.droneCardStatus == 0) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_log_sd_card_missing);
            warningsString += "\n";
        } else if (data.droneCardStatus == 2) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_log_sd_card_full);
            warningsString += "\n";
        } else if (data.droneCardStatus == 3) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_log_sd_card_corrupt);
            warningsString += "\n";
        }

        if (data.cameraCardStatus == 0) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_camera_sd_card_missing);
            warningsString += "\n";
        } else if (data.cameraCardStatus == 2) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_camera_sd_card_full);
            warningsString += "\n";
        } else if (data.cameraCardStatus == 3) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_camera_sd_card_corrupt);
            warningsString += "\n";
        }

        if (!mAltitudeHold) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_thrust_mode_enabled);
            warningsString += "\n";
        }

        // A positive remaining time gives the service-soon text. Zero or a negative value gives
        // the overdue text, with the value negated so a positive duration is shown.
        if (mCurrentAircraftState != null && mCurrentAircraftState.serviceDueWarning) {
            if (mCurrentAircraftState.remainingTimeBeforeService > 0) {
                warningsString += mContext.getResources().getString(
                        R.string.next_service_soon_instructions,
                        DisplayUtils.secondsToHHMMEx2(mCurrentAircraftState.remainingTimeBeforeService));
                warningsString += "\n";
            } else {
                warningsString += mContext.getResources().getString(
                        R.string.next_service_overdue_instructions,
                        DisplayUtils.secondsToHHMMEx2(-mCurrentAircraftState.remainingTimeBeforeService));
                warningsString += "\n";
            }

        }
        if (data.isThermalCamNotWorking) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_thermal_cam_not_working);
            warningsString += "\n";
        }

        if (mCurrentAircraftState != null) {
            if (mCurrentAircraftState.manualRadioChannelWarning) {
                warningsString += mContext.getResources().getString(
                        R.string.warning_radio_channel_manual_mode);
                warningsString += "\n";
            }

            // Uses the same string resource as cameraCardStatus 0 above.
            if (mCurrentAircraftState.cameraSDCardMissingAcknowledged) {
                warningsString += mContext.getResources().getString(
                        R.string.warning_camera_sd_card_missing);
                warningsString += "\n";
            }
        }

        if (data.isLogSDCardTooSlow) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_slow_sd_card);
            warningsString += "\n";
        }

        if (data.isPropulsionFailing) {
            warningsString += mContext.getResources().getString(R.string.warning_propulsion_system_failure);
            warningsString += "\n";
        }

        if (data.isCameraNotWorking) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_camera_not_working);
            warningsString += "\n";
        }

        // Any status other than OK and HIGH gives the critical text.
        if (mCurrentAircraftState != null && mCurrentAircraftState.deviceTemperatureStatus != TemperatureReader.TABLET_TEMPERATURE_OK) {
            if (mCurrentAircraftState.deviceTemperatureStatus == TemperatureReader.TABLET_TEMPERATURE_HIGH) {
                warningsString += mContext.getResources().getString(R.string.warning_hot_device);
                warningsString += "\n";
            } else {
                warningsString += mContext.getResources().getString(R.string.warning_hot_device_critical);
                warningsString += "\n";
            }
        }

        if (data.isBatteryError) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_battery_error);
            warningsString += "\n";
        }

        if (data.isMagnetometerCalibrationFailed) {
            warningsString += mContext.getResources().getString(R.string.warning_magnetometer_calibration_failed);
            warningsString += "\n";
        }

        if (data.isRestrictedFlightTimeDepleted) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_flight_time_depleted);
            warningsString += "\n";
        }

        // A protocol major version of 0 or lower adds the firmware-update reminder.
        if (mCurrentAircraftState != null && mCurrentAircraftState.protocolMajorVersion < 1) {
            warningsString += mContext.getResources().getString(R.string.title_remind_check_for_fw_updates);
            warningsString += "\n";
        }

        if (data.isRecordingError) {
            warningsString += mContext.getResources().getString(R.string.warning_recording_fail);
            warningsString += "\n";
        }
        // If the FC is in calibration mode, then warn the user about this
        if (data.flightState == 6) {
            warningsString += mContext.getResources().getString(R.string.warning_calibration_in_progress);
            warningsString += "\n";
        }

        if (data.isHighVibrationOccurring) {
            warningsString += mContext.getResources().getString(R.string.warning_high_vibrations);
            warningsString += "\n";
        }

        // Depends on the storage checker's own status, not on telemetry.
        if (mStorageSpaceChecker.getInternalStorageStatus()
                == StorageSpaceChecker.INTERNAL_STORAGE_LOW) {
            warningsString += mContext.getResources().getString(
                    R.string.warning_low_internal_memory);
            warningsString += "\n";
        }

        if (data.isProSpeedModeOn){
            warningsString += mContext.getResources().getString(R.string.warning_pro_speed_mode_on);
            warningsString += "\n";
        }

        if (data.isOpticalFlowSensorBroken){
            warningsString += mContext.getResources().getString(R.string.warning_of_sensor_damaged);
            warningsString += "\n";
        }
        if (data.payloadTempWarning){
            warningsString += mContext.getResources().getString(R.string.warning_payload_temp);
            warningsString += "\n";
        }
        if (data.motorComFailure) {
            warningsString += mContext.getResources().getString(R.string.error_motor_com_failure);
            warningsString += "\n";
        }

        if(data.iqFirmwareUpdating) {
            warningsString += mContext.getResources().getString(R.string.info_iq_firmware_updating);
            warningsString += "\n";
        }
        if(data.payloadComError) {
            warningsString += mContext.getResources().getString(R.string.error_payload_com_error);
            warningsString += "\n";
        }
        if(data.camStoppedRecording) {
            warningsString += mContext.getResources().getString(R.string.warning_cam_stopped_recording);
            warningsString += "\n";
        }
        if(data.imuWarmingUp) {
            warningsString += mContext.getResources().getString(R.string.info_imu_warming_up);
            warningsString += "\n";
        }
        if(data.lightingTempWarning) {
            warningsString += mContext.getResources().getString(R.string.warning_lighting_temp);
            warningsString += "\n";
        }
        if(data.camWrittingToFile) {
            warningsString += mContext.getResources().getString(R.string.info_cam_writting_to_file);
            warningsString += "\n";
        }
        if(data.motorOverheating) {
            warningsString += mContext.getResources().getString(R.string.warning_motor_overheating);
            warningsString += "\n";
        }
        if(data.motorHoursWarning) {
            warningsString += mContext.getResources().getString(R.string.warning_motor_hours);
            warningsString += "\n";
        }
        // The robot-model check comes first, so getRobotModel is called only when a model is
        // assigned.
        if(RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasRadSensor() && data.isRadSensorDataBad) {
            warningsString += mContext.getResources().getString(R.string.warning_rad_data_bad);
            warningsString += "\n";
        }
        return warningsString;
    }

    /**
     * Read when the next caption's warnings are built.
     */
    public void notifyAltitudeHoldStatus(boolean altitudeHold) {
        mAltitudeHold = altitudeHold;
    }

    /**
     * One decimal place, using the default locale's format. For example, 12.34 gives "12.3m" in
     * metric; any other unit setting converts to feet first.
     */
    private String getFormattedAltitude(float altitudeMeters){
        // 0 is the metric unit system
        if(GroundStationManager.getPreferencesAccessor().getUnitSystemSetting() == 0){
            return String.format("%1$.1fm", altitudeMeters);
        } else {
            return String.format("%1$.1fft", DisplayUtils.metersToFeet(altitudeMeters));
        }
    }

    /**
     * Labels are padded to six characters so the caption text keeps the same width. Unknown modes
     * give "Unk.  ".
     */
    public String getCameraMode(int mode) {
        switch (mode) {
            case 0:
                return "AUTO  ";
            case 1:
                return "LO ISO";
            case 2:
                return "HI ISO";
            default:
                return "Unk.  ";
        }
    }
}
