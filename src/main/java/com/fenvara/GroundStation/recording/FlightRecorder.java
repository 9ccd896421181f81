package com.fenvara.GroundStation.recording;

import android.content.Intent;

import com.fenvara.GroundStation.contracts.MainContract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Backup recording of one flight: the screen as video (VideoRecorder) and the telemetry as .srt
 * captions (TelemetryRecorder), both under the same file name.
 * Creating it asks the user for screen capture; the answer reaches startRecording through the
 * activity's result for request code 0.
 */
public class FlightRecorder {

    private static final String TAG = "FlightRecorder";

    /**
     * Date first, so the recordings sort by age, as VideoRecorder's clean-up expects.
     */
    private static final String FILE_NAME_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    private VideoRecorder mVideoRecorder;
    private TelemetryRecorder mTelemetryRecorder;
    private String mFileNameString;
    private boolean mIsRecordingStarted = false;

    public FlightRecorder(MainContract.TheView view, StorageSpaceChecker storageSpaceChecker) {
        mTelemetryRecorder = new TelemetryRecorder(view.getTheContext(), storageSpaceChecker, this);
        mVideoRecorder = new VideoRecorder(view.getTheContext(), storageSpaceChecker, this);
    }

    public TelemetryRecorder getTelemetryRecorder() {
        return mTelemetryRecorder;
    }

    public void startRecording(int resultCode, Intent data) {
        if (mVideoRecorder == null || mIsRecordingStarted) {
            return;
        }
        mFileNameString = new SimpleDateFormat(FILE_NAME_FORMAT, Locale.US).format(new Date());
        Timber.tag(TAG).i("Recording flight to " + mFileNameString);
        mVideoRecorder.startRecording(resultCode, data);
        mIsRecordingStarted = true;
    }

    public void stopRecording() {
        Timber.tag(TAG).i("Stop recording");
        mIsRecordingStarted = false;
        if (mVideoRecorder != null) {
            mVideoRecorder.stopRecording();
        }
        if (mTelemetryRecorder != null) {
            mTelemetryRecorder.stopRecording();
        }
    }

    public void setRecordersToNull() {
        mVideoRecorder = null;
        mTelemetryRecorder = null;
    }

    /**
     * True from startRecording until stopRecording; the telemetry recorder writes only then.
     */
    public boolean isRecordingStarted() {
        return mIsRecordingStarted;
    }

    /**
     * True once the screen capture actually runs.
     */
    public boolean recordingStarted() {
        return mVideoRecorder != null && mVideoRecorder.videoRecordingStarted();
    }

    public String getFileNameString() {
        return mFileNameString;
    }

    public void setFileNameString(String fileNameString) {
        mFileNameString = fileNameString;
    }

    public void notifyAltitudeHoldStatus(boolean altitudeHold) {
        if (mTelemetryRecorder != null) {
            mTelemetryRecorder.notifyAltitudeHoldStatus(altitudeHold);
        }
    }
}
