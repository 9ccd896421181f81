/*
 * Sends flight-setting commands to the aircraft through the transmitter. On a result of 0, a
 * setter mirrors the new value into the aircraft state manager, then passes the raw result code to
 * the optional callback. Without a transmitter, every call returns silently and the callback is
 * never invoked. Out-of-range arguments throw before anything is sent.
 */
package com.fenvara.GroundStation.flight;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftStateManager;

public class FlightParamsUpdater {
    private FlinkCommandTransmitter mCommandTransmitter;

    private BaseAircraftStateManager mBaseAircraftStateManager;

    public void setCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        mCommandTransmitter = commandTransmitter;
    }

    public void setAircraftStateManager(BaseAircraftStateManager aircraftStateManager) {
        mBaseAircraftStateManager = aircraftStateManager;
    }

    public void setFlightControlsMode(int mode, Callback callback) {
        // Returning here means the callback is never called, so a caller waiting on it gets no
        // result.
        if (mCommandTransmitter == null) {
            return;
        }

        // Only 0 and 1 are accepted. For example, mode 2 throws IllegalArgumentException and no
        // command is sent.
        if (mode < 0 || mode > 1) {
            throw new IllegalArgumentException("Value not valid");
        }

        mCommandTransmitter.sendSetFlightControlModeCommand(mode, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Local state changes only on success, so it does not diverge from the aircraft.
                // The callback still receives failure codes.
                if (result == 0) {
                    mBaseAircraftStateManager.updateControlsMode(mode);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void setFlightSpeedControlMode(int speedChoice, int speedProfile, Callback callback) {
        if (mCommandTransmitter == null) {
            return;
        }

        // Both values must be 0 or 1, which gives four valid combinations. Any other value throws
        // before sending.
        if (speedChoice < 0 || speedChoice > 1 || speedProfile < 0 || speedProfile > 1) {
            throw new IllegalArgumentException("Value not valid");
        }

        mCommandTransmitter.sendSetFlightSpeedControlModeCommand(speedChoice, speedProfile, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                if (result == 0) {
                    mBaseAircraftStateManager.updateSpeedControlMode(speedChoice, speedProfile);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void setMagnetometerStatus(final boolean enabled, Callback callback) {
        if (mCommandTransmitter == null) {
            return;
        }

        mCommandTransmitter.sendSetMagnetometerStatusCommand(enabled, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                if (result == 0) {
                    // The state manager is updated with the requested value only after the
                    // aircraft acknowledges it with 0.
                    mBaseAircraftStateManager.updateMagnetometerStatus(enabled);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void resetHeading(Callback callback) {
        if (mCommandTransmitter == null) {
            return;
        }

        // Resets change no local state. Only the result code is forwarded to the callback.
        mCommandTransmitter.sendExecResetHeadingReferenceCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void resetAltitude(Callback callback) {
        if (mCommandTransmitter == null) {
            return;
        }

        mCommandTransmitter.sendExecResetAltitudeReferenceCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void sendTimeUnlockCode(byte[] code, Callback callback) {
        if (mCommandTransmitter == null) {
            return;
        }

        // The array's own length is sent as the code length. A null code throws
        // NullPointerException here, before any command goes out.
        mCommandTransmitter.sendExecUnlockFlightTimeWithCodeCommand(code.length, code, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                if (result == 0) {
                    // On success, no restriction value is stored. Instead, the state manager's
                    // restricted status is invalidated.
                    mBaseAircraftStateManager.invalidateRestrictedStatus();
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Receives the command's result code, which the setters above treat as success only when it is
     * 0.
     */
    public interface Callback {
        void onResult(int result);
    }
}
