/*
 * Builds a combined camera health snapshot from two independent inputs and pushes it to one
 * listener. Telemetry from the aircraft data feed sets the camera and HDMI states on every update.
 * askCameraDiagnosis requests recording space from the drone, and the reply sets the SD card
 * state, card size state and capacities. Both paths store their part in fields and then report all
 * six values together, so each report pairs the newest data of one kind with the last known data
 * of the other; until the first reply, SD states stay LOADING with zero capacities.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftDataFeeder;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import timber.log.Timber;

public class CameraStatusUseCase implements FlinkCommandTransmitter.OnGetRecordingSpaceLeftCommandResultCallback, OnAircraftDataUpdateListener {
    private static final boolean DEBUG_MSG = false;
    private static final String TAG = "CameraStatusUseCase";

    public static final double CAM_SD_STORAGE_FACTOR = 1.025e-6;

    public enum CameraState {
        LOADING,
        OK,
        ERROR
    }

    public enum HDMIState {
        LOADING,
        OK,
        ERROR
    }

    public enum SDCardState {
        LOADING,
        OK,
        LOW_REM_SPACE,
        CRIT_LOW_REM_SPACE,
        ERROR
    }

    public enum SDCardSizeState {
        LOADING,
        OK,
        SMALL_CARD,
        ERROR
    }

    public interface CameraStatusUpdateListener {
        void onCameraStatusReceived(
                CameraState cameraState,
                HDMIState hdmiState,
                SDCardState sdCardState,
                SDCardSizeState sdSize, long sdCapacityTotalKb,
                long sdCapacityRemainingKb );
        void onCameraStatusFailed();
    }

    private CameraStatusUpdateListener mListener;
    private FlinkCommandTransmitter mTransmitter;
    private BaseAircraftDataFeeder mAircraftDataFeeder;

    /**
     * Cached last-known values; after construction each field is written by only one of the two
     * input callbacks and read by both when reporting.
     */
    private CameraState         mCameraState;
    private HDMIState           mHDMIState;
    private SDCardState         mSDCardState;
    private SDCardSizeState     mSDCardSizeState;
    private long                mSDCapacityTotal;
    private long                mSDCapacityRemaining;


    public CameraStatusUseCase() {
        mListener = null;
        mTransmitter         = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        mAircraftDataFeeder  = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        // Registration happens in the constructor, so destroy must be called to detach from the
        // feed.
        mAircraftDataFeeder.addAircraftDataListener( this);



        mCameraState         = CameraState.LOADING;
        mHDMIState           = HDMIState.LOADING;
        mSDCardState         = SDCardState.LOADING;
        mSDCardSizeState     = SDCardSizeState.LOADING;
        mSDCapacityTotal     = 0;
        mSDCapacityRemaining = 0;
    }

    public void setCameraDiagnoseListener(CameraStatusUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Unregisters from the data feed and drops the listener and transmitter; askCameraDiagnosis
     * must not be called after this.
     */
    public void destroy() {
        mAircraftDataFeeder.removeAircraftDataListener( this );
        mListener = null;
        mTransmitter = null;
    }

    // Feeds a fixed sample result into the recording space callback
    private void simulateRecordingSpaceLeftResult() {
        onGetRecordingSpaceLeftCommandResult(0, 0, 15000000L, 64000000L, 0, 0L, 0L);
    }

    public void askCameraDiagnosis() {
        mTransmitter.sendGetRecordingSpaceLeftCommand( this);
    }

    @Override
    public void onGetRecordingSpaceLeftCommandResult(int statusCode, int swapStatus, long remainingSpace, long totalSpace, int fps, long remainingTime, long reserved) {
        // Both states are reset to OK first and then downgraded by the robot model's thresholds;
        // the critical check comes before the low check, so a card that meets both is reported as
        // CRIT_LOW_REM_SPACE.
        if (statusCode == 0) {
            mSDCapacityTotal = totalSpace;
            mSDCapacityRemaining = remainingSpace;
            mSDCardState = SDCardState.OK;
            mSDCardSizeState = SDCardSizeState.OK;
            if ( RobotModelHolder.getRobotModel().hasCriticallyLowCameraStorageSpace( remainingSpace ) ) {
                mSDCardState = SDCardState.CRIT_LOW_REM_SPACE;
            } else if ( RobotModelHolder.getRobotModel().hasLowCameraStorageSpace( remainingSpace ) ) {
                mSDCardState = SDCardState.LOW_REM_SPACE;
            }
            // Card size is judged independently of remaining space, so a small card can also be
            // low on space.
            if ( RobotModelHolder.getRobotModel().hasSmallCameraSDCard( totalSpace ) ) {
                mSDCardSizeState = SDCardSizeState.SMALL_CARD;
            }
            Timber.tag(TAG).w("onGetRecordingSpaceLeftCommandResult: remaining/total:"
                        + remainingSpace + "/" + totalSpace + "-> CardSate: " + mSDCardState +
                        "-> CardSizeState: " + mSDCardSizeState);

            // The field is read once so the null check and the call use the same listener even if
            // it is replaced or cleared in between.
            CameraStatusUpdateListener listener = mListener;
            if ( listener != null ) {
                listener.onCameraStatusReceived( mCameraState, mHDMIState, mSDCardState, mSDCardSizeState,
                        mSDCapacityTotal, mSDCapacityRemaining);
            }
        } else {
            // On failure the cached values are kept and only onCameraStatusFailed is sent; nothing
            // is reset to LOADING or ERROR.
            Timber.tag(TAG).w("onGetRecordingSpaceLeftCommandResult, Failed to diagnose camera status; result: " + statusCode );
            CameraStatusUpdateListener listener = mListener;
            if ( listener != null ) {
                listener.onCameraStatusFailed();
            }
        }

    }

    @Override
    public void onAircraftDataUpdate(AircraftData aircraftData) {
        // Updates without telemetry are ignored entirely and send no report.
        if ( aircraftData != null && aircraftData.telemetryData != null ) {
            // Camera and HDMI start from OK on each update, so an error flag that clears in later
            // telemetry restores OK.
            mCameraState = CameraState.OK;
            mHDMIState = HDMIState.OK;
            if ( aircraftData.telemetryData.isCameraNotWorking ) {
                mCameraState = CameraState.ERROR;
            }
            if ( aircraftData.telemetryData.isCameraHdmiError ) {
                mHDMIState = HDMIState.ERROR;
            }
            CameraStatusUpdateListener listener = mListener;
            if ( listener != null ) {
                listener.onCameraStatusReceived( mCameraState, mHDMIState, mSDCardState, mSDCardSizeState,
                        mSDCapacityTotal, mSDCapacityRemaining);
            }
        }
    }
}
