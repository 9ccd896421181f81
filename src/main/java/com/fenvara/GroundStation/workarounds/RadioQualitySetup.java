package com.fenvara.GroundStation.workarounds;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;

import timber.log.Timber;

/**
 * For DJI links carrying a camera whose stream can be switched on and off: each time the camera
 * video feed comes back on, the main controller sends the model's HDMI bandwidth allocation to the
 * link again, as the piloting screen does once connected, so the restarted stream gets its share
 * of the radio.
 */
public class RadioQualitySetup {

    private static final String TAG = "RadioQualitySetup";

    /**
     * Starts false, so a feed that is already on at the first update is set up too.
     */
    private boolean mVideoFeedOn = false;

    public RadioQualitySetup() {
    }

    public void update(TelemetryData telemetryData, AircraftState aircraftState) {
        if (telemetryData == null || aircraftState == null || !aircraftState.isMainController) {
            return;
        }

        boolean feedTurnedOn = telemetryData.isCameraVideoFeedOn && !mVideoFeedOn;
        mVideoFeedOn = telemetryData.isCameraVideoFeedOn;
        if (feedTurnedOn) {
            GroundStationManager.getRemoteControllerHDSettings().setBandwidthAllocationForHDMIVideoInputPort(
                    success -> Timber.tag(TAG).v("HDMI bandwidth allocation result: " + success));
        }
    }
}
