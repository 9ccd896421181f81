/*
 * Backs the flight-settings screen: it reads connection state, aircraft state and telemetry
 * through use cases, mirrors the aircraft's speed choice, speed profile, controls mode and
 * magnetometer status into local fields, and pushes changed values to the view on the UI thread.
 * init must be called after construction to seed the state and register listeners, and detach
 * unregisters them and drops the view reference. Each listener calls updateState and, directly or
 * via updateConnectionState, updateMode, which decides which tiles are shown and enabled. User
 * edits are sent through FlightParamsUpdateUseCase, and on a nonzero error code the control is
 * reset to the last aircraft value.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.FlightParamsContract;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceHandshakeDataUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.CurrentTelemetryReadingUseCase;
import com.fenvara.GroundStation.usecases.FlightParamsUpdateUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class FlightParamsPresenter extends BasePresenter<FlightParamsContract.TheView> implements FlightParamsContract.ThePresenter {
    /**
     * Separate from the base class's reference; detach sets it to null, which is why the posted UI
     * blocks and result callbacks test mView before calling get().
     */
    private WeakReference<FlightParamsContract.TheView> mView;

    private int mCurrentSourceState;
    private AircraftState mCurrentAircraftState;
    private int mCurrentFlightState;

    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private CurrentSourceHandshakeDataUseCase mCurrentSourceHandshakeDataUseCase;
    private CurrentAircraftStateReadingUseCase mCurrentAircraftStateReadingUseCase;
    private CurrentTelemetryReadingUseCase mCurrentTelemetryReadingUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private FlightParamsUpdateUseCase mFlightUpdateParamsUseCase;

    /**
     * Last values received from the aircraft, used to detect changes and to restore a control
     * after a failed request; they hold these defaults until the first aircraft state arrives.
     */
    private int mLocalSpeedChoice = 0;
    private int mLocalSpeedProfile = 0;
    private int mLocalFlightControlsMode = 1;
    private boolean mLocalMagnetometerStatus = false;

    private boolean mIsLocalSource;
    private boolean mProtocolOutdated;
    private boolean mIsMainController;

    /**
     * Set when a user change is sent and cleared in its result callback whatever the outcome;
     * while set, updateState skips that control but keeps its needs-update flag, so a newer
     * aircraft value is applied on the first updateState after the request ends.
     */
    private boolean mMagnetometerChangeInProgress = false;
    private boolean mControlsChangeInProgress = false;
    private boolean mSpeedChangeInProgress = false;
    /**
     * Set when a local value changes or by init, and cleared once the value has been pushed to the
     * view.
     */
    private boolean mUiMagnetometerNeedsUpdate = false;
    private boolean mUiControlsNeedsUpdate = false;
    private boolean mUiSpeedChoiceNeedsUpdate = false;
    private boolean mUiSpeedProfileNeedsUpdate = false;
    /**
     * Computed at the end of updateState and read by updateMode to enable the magnetometer tile.
     */
    private boolean mMagnetometerCanBeChanged = false;

    /**
     * Only creates the use cases; no listener is registered until init runs.
     */
    public FlightParamsPresenter(FlightParamsContract.TheView view) {
        super(view);

        mView = new WeakReference<>(view);
        mCurrentSourceStateUseCase = new CurrentSourceStateUseCase();
        mCurrentSourceHandshakeDataUseCase = new CurrentSourceHandshakeDataUseCase();
        mCurrentAircraftStateReadingUseCase = new CurrentAircraftStateReadingUseCase();
        mCurrentTelemetryReadingUseCase = new CurrentTelemetryReadingUseCase();
        mSourceSelectUseCase = new SourceSelectUseCase();
        mFlightUpdateParamsUseCase = new FlightParamsUpdateUseCase();
    }

    @Override
    public void detach() {
        if (mCurrentSourceStateUseCase != null) {
            mCurrentSourceStateUseCase.setStateChangeListener(null);
            mCurrentSourceStateUseCase.destroy();
        }
        if (mCurrentAircraftStateReadingUseCase != null) {
            mCurrentAircraftStateReadingUseCase.setAircraftStateListener(null);
            mCurrentAircraftStateReadingUseCase.destroy();
        }
        if (mCurrentSourceHandshakeDataUseCase != null) {
            mCurrentSourceHandshakeDataUseCase.destroy();
        }
        if (mCurrentTelemetryReadingUseCase != null) {
            mCurrentTelemetryReadingUseCase.setTelemetryListener(null);
            mCurrentTelemetryReadingUseCase.destroy();
        }
        if (mFlightUpdateParamsUseCase != null) {
            mFlightUpdateParamsUseCase.destroy();
        }
        mView = null;
    }

    public void init() {
        mCurrentSourceState = mCurrentSourceStateUseCase.getConnectionState();
        mCurrentAircraftState = mCurrentAircraftStateReadingUseCase.getCurrentAircraftState();
        // All four flags are forced on so the first updateState pushes every control even when the
        // aircraft matches a default, e.g. controlsMode 1 equals the initial
        // mLocalFlightControlsMode and would otherwise never reach the view.
        mUiMagnetometerNeedsUpdate = true;
        mUiControlsNeedsUpdate = true;
        mUiSpeedChoiceNeedsUpdate = true;
        mUiSpeedProfileNeedsUpdate = true;
        updateState();

        mCurrentSourceStateUseCase.setStateChangeListener(new ConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(int connectionState) {
                // updateConnectionState refreshes the source, protocol and controller fields when
                // the robot is ready and schedules updateMode; updateState then syncs the
                // controls.
                mCurrentSourceState = connectionState;
                updateConnectionState();
                updateState();
            }

            @Override
            public void onConnectionReset() {
                // ignore
            }
        });
        mCurrentAircraftStateReadingUseCase.setAircraftStateListener(aircraftState -> {
            mCurrentAircraftState = aircraftState;
            updateConnectionState();
            updateState();
        });
        mCurrentTelemetryReadingUseCase.setTelemetryListener(telemetryData -> {
            // The callback argument is ignored and the current telemetry is re-read; with no
            // telemetry the flight state is taken as 1, which lets the magnetometer be changed.
            TelemetryData cur = mCurrentTelemetryReadingUseCase.getCurrentTelemetry();
            if (cur != null) {
                mCurrentFlightState = cur.flightState;
            } else {
                mCurrentFlightState = 1;
            }
            updateState();

            // updateMode is rerun because the magnetometer tile's availability depends on the
            // flight state just stored.
            if (mView.get() != null) {
                mView.get().getTheContext().runOnUiThread(this::updateMode);
            }
        });

        // -1 marks that no telemetry has arrived yet; with -1 the magnetometer is changeable only
        // while it is already enabled.
        mCurrentFlightState = -1;
        TelemetryData cur = mCurrentTelemetryReadingUseCase.getCurrentTelemetry();
        if (cur != null) {
            mCurrentFlightState = cur.flightState;
        }

        // The source, protocol and controller fields are filled only in the ready state; otherwise
        // they keep their false defaults, so updateMode cannot take its fully usable branch.
        mCurrentSourceState = mCurrentSourceStateUseCase.getConnectionState();
        // 4 = connected
        if (mCurrentSourceState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            checkProtocolVersion();
        }

        if (mView.get() != null) {
            mView.get().getTheContext().runOnUiThread(this::updateMode);
        }
    }

    /**
     * Comparison runs on the calling thread and the view calls are posted to the UI thread.
     * Example: aircraft speedChoice 2 with local 0 sets local to 2 and raises the flag, and the
     * posted block calls setSpeedChoice(2) unless a speed request is pending.
     */
    private void updateState() {
        FlightParamsContract.TheView view = mView.get();
        if (view != null) {
            Activity activityContext = view.getTheContext();
            if (mCurrentAircraftState != null) {
                if (mCurrentAircraftState.speedChoice != mLocalSpeedChoice) {
                    mLocalSpeedChoice = mCurrentAircraftState.speedChoice;
                    mUiSpeedChoiceNeedsUpdate = true;
                }
                if (mCurrentAircraftState.speedProfile != mLocalSpeedProfile) {
                    mLocalSpeedProfile = mCurrentAircraftState.speedProfile;
                    mUiSpeedProfileNeedsUpdate = true;
                }
                if (mCurrentAircraftState.controlsMode != mLocalFlightControlsMode) {
                    mLocalFlightControlsMode = mCurrentAircraftState.controlsMode;
                    mUiControlsNeedsUpdate = true;
                }
                if (mCurrentAircraftState.magnetometerStatus != mLocalMagnetometerStatus) {
                    mLocalMagnetometerStatus = mCurrentAircraftState.magnetometerStatus;
                    mUiMagnetometerNeedsUpdate = true;
                }
            }

            activityContext.runOnUiThread(() -> {
                // Tests mView rather than view because detach may run before the posted block
                // does, while view itself stays captured by the lambda.
                if (mView == null) return;
                if (!mMagnetometerChangeInProgress) {
                    if (mUiMagnetometerNeedsUpdate) {
                        view.setMagnetometerStatus(mLocalMagnetometerStatus);
                        mUiMagnetometerNeedsUpdate = false;
                    }
                }

                if (!mControlsChangeInProgress) {
                    if (mUiControlsNeedsUpdate) {
                        view.setControlsMode(mLocalFlightControlsMode);
                        // The mapping picture has two forms: controls mode 1 selects picture 1 and
                        // any other mode selects picture 0.
                        updateControlModePicture(mLocalFlightControlsMode == 1 ? 1 : 0);
                        mUiControlsNeedsUpdate = false;
                    }
                }

                // Speed choice and speed profile share one in-progress flag because both are sent
                // together in a single setSpeedControlMode request.
                if (!mSpeedChangeInProgress) {
                    if (mUiSpeedChoiceNeedsUpdate) {
                        view.setSpeedChoice(mLocalSpeedChoice);
                        mUiSpeedChoiceNeedsUpdate = false;
                    }
                }

                if (!mSpeedChangeInProgress) {
                    if (mUiSpeedProfileNeedsUpdate) {
                        view.setSpeedProfile(mLocalSpeedProfile);
                        mUiSpeedProfileNeedsUpdate = false;
                    }
                }
            });
        }

        // Runs even when the view is gone. Example: flight state 1 gives true; flight state 2 with
        // the magnetometer off gives false; with the magnetometer on it is true in any flight
        // state.
        mMagnetometerCanBeChanged = (mCurrentFlightState == 1
                || mLocalMagnetometerStatus);
    }

    private void updateConnectionState() {
        // Both branches schedule updateMode; only the ready state refreshes the fields first, and
        // outside it updateMode does not read them.
        if (mCurrentSourceState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            checkProtocolVersion();
            if (mView.get() != null) {
                mView.get().getTheContext().runOnUiThread(this::updateMode);
            }
        } else {
            if (mView.get() != null) {
                mView.get().getTheContext().runOnUiThread(this::updateMode);
            }
        }
    }

    private void checkProtocolVersion() {
        // Source 0 counts as local. A protocol major version below 1 marks the protocol as
        // outdated; a null aircraft state leaves it not outdated but makes mIsMainController
        // false.
        AircraftState aircraftState = mCurrentAircraftStateReadingUseCase.getCurrentAircraftState();
        mIsLocalSource = mSourceSelectUseCase.getCurrentSource() == 0;
        if (aircraftState != null && aircraftState.protocolMajorVersion < 1) {
            mProtocolOutdated = true;
        } else {
            mProtocolOutdated = false;
        }
        mIsMainController = aircraftState != null && aircraftState.isMainController;
    }

    // Tiles: 0 = magnetometer, 1 = flight controls, 2 = speed choice, 3 = speed profile, 4 = top dock view
    private void updateMode() {
        // Three layouts result: fully usable when ready with a current protocol, local source and
        // main controller; all tiles hidden plus a warning when ready but one of these fails, the
        // warning naming the first failure in the order source, controller, protocol; every tile
        // disabled when not ready.
        if (mView == null) return;
        FlightParamsContract.TheView view = mView.get();
        if (view == null) return;

        // With no robot assigned both flags are false, so the speed tiles and the magnetometer
        // tile are hidden in the usable and not-ready layouts.
        boolean modeAvailable = RobotModelHolder.isRobotAssigned() && (RobotModelHolder.getRobotModel().canChangeDroneSpeedProfile());
        boolean hasMagnetometer = RobotModelHolder.isRobotAssigned() && (RobotModelHolder.getRobotModel().hasMagnetometer());

        if ((mCurrentSourceState == BaseConnectionStateManager.STATE_ROBOT_READY) && !mProtocolOutdated && mIsLocalSource && mIsMainController) {
            view.setTileVisibility(2, modeAvailable);
            view.setTileVisibility(3, modeAvailable);
            view.setTileVisibility(0, hasMagnetometer);
            view.setTileVisibility(1, true);
            view.setTileVisibility(4, true);

            view.setTileAvailability(0, mMagnetometerCanBeChanged);
            view.setTileAvailability(2, true);
            view.setTileAvailability(3, true);
            view.setTileAvailability(1, true);
            view.setTileAvailability(4, true);

            view.setNotAvailableBlockVisibility(false);
        } else if (mCurrentSourceState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            view.setTileVisibility(0, false);
            view.setTileVisibility(1, false);
            view.setTileVisibility(2, false);
            view.setTileVisibility(3, false);
            view.setTileVisibility(4, false);

            view.setNotAvailableBlockVisibility(true);
            if (!mIsLocalSource) {
                view.setNotAvailableBlockText(R.string.warning_not_available_for_wifi_viewer);
            } else if (!mIsMainController) {
                view.setNotAvailableBlockText(R.string.warning_flight_settings_not_available_for_camera_operator);
            } else {
                view.setNotAvailableBlockText(R.string.warning_trim_not_available_protocol_too_old);
            }
        } else {
            view.setTileVisibility(2, modeAvailable);
            view.setTileVisibility(3, modeAvailable);
            view.setTileVisibility(0, hasMagnetometer);
            view.setTileVisibility(1, true);
            view.setTileVisibility(4, true);

            view.setTileAvailability(0, false);
            view.setTileAvailability(1, false);
            view.setTileAvailability(2, false);
            view.setTileAvailability(3, false);
            view.setTileAvailability(4, false);
            view.setNotAvailableBlockVisibility(false);
        }
    }

    @Override
    public void magnetometerSettingChanged(boolean newValue) {
        // The view already shows the new value; a nonzero error code resets it to
        // mLocalMagnetometerStatus, while on success the next aircraft state confirms it.
        Timber.tag("FlightParamsPresenter").v("Magnetometer setting changed " + (newValue ? "enabled" : "disabled"));
        mMagnetometerChangeInProgress = true;
        mFlightUpdateParamsUseCase.setMagnetometerStatus(newValue, fpuError -> {
            if (fpuError != 0 && mView != null && mView.get() != null) {
                mView.get().setMagnetometerStatus(mLocalMagnetometerStatus);
            }
            mMagnetometerChangeInProgress = false;
        });
    }

    @Override
    public void controlsModeChanged(int newValue) {
        Timber.tag("FlightParamsPresenter").v("Controls mode changed : " + newValue);
        // The picture follows the new mode at once, before the result, and is switched back to the
        // last aircraft mode on error.
        updateControlModePicture(newValue);
        mControlsChangeInProgress = true;
        mFlightUpdateParamsUseCase.setControlsMode(newValue, fpuError -> {
            if (fpuError != 0) {
                updateControlModePicture(mLocalFlightControlsMode == 1 ? 1 : 0);
                if (mView != null && mView.get() != null) {
                    mView.get().setControlsMode(mLocalFlightControlsMode);
                }
            }
            mControlsChangeInProgress = false;
        });
    }

    @Override
    public void speedChoiceChanged(int newValue) {
        Timber.tag("FlightParamsPresenter").v("Speed choice changed : " + newValue);
        mSpeedChangeInProgress = true;
        // The new choice is sent with the current local profile, since both travel in one request.
        mFlightUpdateParamsUseCase.setSpeedControlMode(newValue, mLocalSpeedProfile, fpuError -> {
            if (fpuError != 0 && mView != null && mView.get() != null) {
                mView.get().setSpeedChoice(mLocalSpeedChoice);
            }
            mSpeedChangeInProgress = false;
        });
    }

    @Override
    public void speedProfileChanged(int newValue) {
        Timber.tag("FlightParamsPresenter").v("Speed profile changed : " + newValue);
        mSpeedChangeInProgress = true;
        // The new profile is sent with the current local choice; on error only the profile control
        // is reset.
        mFlightUpdateParamsUseCase.setSpeedControlMode(mLocalSpeedChoice, newValue, fpuError -> {
            if (fpuError != 0 && mView != null && mView.get() != null) {
                mView.get().setSpeedProfile(mLocalSpeedProfile);
            }
            mSpeedChangeInProgress = false;
        });
    }

    private void updateControlModePicture(int controlsMode) {
        if (mView != null) {
            FlightParamsContract.TheView view = mView.get();
            if (view != null) {
                // The call is posted to the UI thread, so both UI code and the use-case result
                // callbacks can call this method.
                view.getTheContext().runOnUiThread(() -> view.setMappingPicture(controlsMode));
            }
        }
    }
}
