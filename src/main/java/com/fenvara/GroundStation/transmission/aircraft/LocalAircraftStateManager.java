/*
 * Builds the aircraft state from connection events. When the robot becomes ready, it fills the
 * state from the SDK connection manager's handshake data and notifies listeners; on any other
 * connection state it drops the state and notifies listeners with null. setConnectionStateManager
 * has to be called before the ready event for the handshake fields to be filled.
 */
package com.fenvara.GroundStation.transmission.aircraft;

import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.utils.RobotServiceUtils;

public class LocalAircraftStateManager extends BaseAircraftStateManager implements ConnectionStateChangeListener {

    private SDKConnectionStateManager mSdkConnectionStateManager;

    public LocalAircraftStateManager() {
        super();
    }

    public void setConnectionStateManager(SDKConnectionStateManager sdkConnectionStateManager) {
        mSdkConnectionStateManager = sdkConnectionStateManager;
    }

    @Override
    public void onConnectionReset() {

    }

    @Override
    public void onConnectionStateChange(int state) {
        // Automatically populate parts of the aircraft state from the SDK when available

        // State 4: connected, handshake data available
        if(state == BaseConnectionStateManager.STATE_ROBOT_READY) {
            // An existing state object is reused, so acknowledgement flags not reset below, such
            // as payloadTempAcknowledged, keep their values across repeated ready events.
            if(mAircraftState == null) {
                mAircraftState = new AircraftState();
            }

            // Without a connection manager, listeners still receive the state, holding only
            // defaults or earlier values.
            if(mSdkConnectionStateManager != null) {
                Handshaker.HandshakeData data = mSdkConnectionStateManager.getHandshakeData();

                // These acknowledgements are cleared on each ready event, so their warnings count
                // as unacknowledged again.
                mAircraftState.unreliableBatteryLevelAcknowledged = false;
                mAircraftState.logSDCardAcknowledged = false;
                mAircraftState.slowLogSDCardWriteSpeedAcknowledged = false;
                mAircraftState.thermalCameraProblemAcknowledged = false;

                mAircraftState.localHeadingOffset = 0f;

                mAircraftState.serviceDueWarning = false;
                mAircraftState.serviceDueWarningAcknowledged = false;
                // -1 means no service reminder is due. If shouldRemindNextService returns false
                // the field stays -1; otherwise it takes the result of timeBeforeNextService for
                // the same flight and service times.
                mAircraftState.remainingTimeBeforeService = -1;
                if(RobotServiceUtils.shouldRemindNextService(data.robotTotalFlightTime, data.robotLastServiceTime)) {
                    // Remaining time before service
                    mAircraftState.serviceDueWarning = true;
                    mAircraftState.remainingTimeBeforeService = RobotServiceUtils.timeBeforeNextService(data.robotTotalFlightTime, data.robotLastServiceTime);
                }

                // The warning follows isRadioChannelModeManualOnMaster, and its acknowledgement is
                // reset on every ready event.
                mAircraftState.manualRadioChannelWarning = false;
                mAircraftState.manualRadioChannelWarningAcknowledged = false;
                if(data.isRadioChannelModeManualOnMaster) {
                    mAircraftState.manualRadioChannelWarning = true;
                }

                // The remaining fields are copied straight from the handshake, each Known flag
                // together with its paired value.
                mAircraftState.protocolMajorVersion = data.protocolMajorVersion;
                mAircraftState.protocolMinorVersion = data.protocolMinorVersion;
                mAircraftState.protocolRevVersion = data.protocolRevVersion;

                mAircraftState.robotID = data.robotID;
                mAircraftState.robotFwVersion = data.robotFwVersion;
                mAircraftState.robotFwUpgradeability = data.fwUpgradeability;
                mAircraftState.robotTotalFlightTime = data.robotTotalFlightTime;
                mAircraftState.robotLastServiceTime = data.robotLastServiceTime;

                mAircraftState.isMainController = data.isMainController;

                mAircraftState.isRadioChannelModeManualOnMaster = data.isRadioChannelModeManualOnMaster;

                mAircraftState.magnetometerStatusKnown = data.isMagnetometerStatusKnown;
                mAircraftState.magnetometerStatus = data.isMagnetometerEnabled;

                mAircraftState.controlsModeKnown = data.isFlightControlsModeKnown;
                mAircraftState.controlsMode = data.flightControlsMode;

                mAircraftState.speedControlModeKnown = data.isFlightSpeedModeKnown;
                mAircraftState.speedChoice = data.flightSpeedChoice;
                mAircraftState.speedProfile = data.flightSpeedProfile;

                mAircraftState.flightTimeRestrictedStatusKnown = data.isRestrictedFlightTimeStatusKnown;
                mAircraftState.flightTimeRestricted = data.isFlightTimeRestricted;
                mAircraftState.restrictedFlightTimeLeft = data.restrictedFlightTime;

                mAircraftState.batteryResistanceKnown = data.isBatteryResistanceKnown;
                mAircraftState.batteryResistance = data.batteryResistance;

                mAircraftState.radLifetimeDose = data.radLifetimeDose;

                mAircraftState.radSensorType = data.radSensorType;
            }

            fireAircraftStateListeners(mAircraftState);

        } else {
            // Any state other than STATE_ROBOT_READY discards the whole state, acknowledgements
            // included, and listeners receive null. Until the next ready event, the base class's
            // in-place update methods throw NullPointerException.
            mAircraftState = null;
            fireAircraftStateListeners(mAircraftState);
        }
    }
}
