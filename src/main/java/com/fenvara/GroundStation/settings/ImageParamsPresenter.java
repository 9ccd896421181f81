/*
 * Presenter for an image and display settings screen that mixes local preferences with drone-side
 * options. Local choices (IR target style, unit system, flight recorder) are read from
 * PreferencesAccessor in init, saved back when the user picks one, and then MainActivity is told
 * to refresh its display. Each drone option (strobing light, auto close-up, camera pitch angle
 * limit, video feed source) is sent as a set command followed by a get command, and the get reply
 * decides which radio button is checked. Whether those options are visible depends on the
 * main-controller flag, a ready connection and the assigned robot model's capabilities;
 * updateViewState recomputes this on connection events and main-controller changes. Recording
 * resolution is delegated to a use case owned by MainActivity's PilotingPresenter, with this
 * presenter registered as its handler between viewWillAppear and viewWillDisappear.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.widget.Toast;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.PilotingPresenter;
import com.fenvara.GroundStation.PreferencesAccessor;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.ImageParamsContract;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.RemoteControllerVideoOutputUseCase;

import java.lang.ref.WeakReference;

public class ImageParamsPresenter extends BasePresenter<ImageParamsContract.TheView>
        implements CameraRecResolutionUseCase.CameraRecResolutionHandler, ConnectionStateChangeListener, ImageParamsContract.ThePresenter {

    /**
     * Weak so the presenter does not keep the view alive; detach also sets the reference itself to
     * null, so every access checks both the reference and its referent.
     */
    private WeakReference<ImageParamsContract.TheView> mView;

    private SoundSignalsManager mSoundManager;
    private PreferencesAccessor mPreferenceAccessor;

    /**
     * Position in this array is the stored preference value: index 0, 1 or 2 selects the off,
     * corners or full button.
     */
    private int[] mIRTargetStyleRadioButtonMatch;
    private int[] mUnitSystemRadioButtonMatch;
    /**
     * Indexed by KEY_IR_TARGET_TYPE and KEY_UNIT_SYSTEM; each entry is a string resource id that
     * updateSetting passes as the preference key.
     */
    private int[] mSettingsKeysMatch;
    private RemoteControllerVideoOutputUseCase mRemoteControllerVideoOutputUseCase;
    /**
     * Last secondary output format read from the remote controller use case; it is handed to the
     * view as the spinner selection.
     */
    private int mSecondaryVideoOutputFormat;
    private CurrentAircraftStateReadingUseCase mCurrentAircraftStateReadingUseCase;
    /**
     * Starts false and changes only through the aircraft state listener; every drone option and
     * the resolution block stay hidden while it is false.
     */
    private boolean mIsMainController = false;
    private CurrentSourceStateUseCase mSourceStateUseCase;

    private int mStrobingLightOffId = R.id.radio_strobing_light_off;
    private int mStrobingLightOnId = R.id.radio_strobing_light_on;
    /**
     * These two constants must keep the same order as the entries of mSettingsKeysMatch built in
     * the constructor.
     */
    private static final int KEY_IR_TARGET_TYPE = 0;
    private static final int KEY_UNIT_SYSTEM = 1;

    private int mAutoCloseUpActivationOffId = R.id.closeup_activation_off;
    private int mAutoCloseUpActivationOnId = R.id.closeup_activation_on;

    private int mCameraPitchAngleLimitOffId = R.id.radio_camera_pitch_angle_limit_off;
    private int mCameraPitchAngleLimitOnId = R.id.radio_camera_pitch_angle_limit_on;

    private int mVideoFeedSourceHdmiId = R.id.e2_hdmi_composite_switch_hdmi;
    private int mVideoFeedSourceCompositeId = R.id.e2_hdmi_composite_switch_composite;

    public ImageParamsPresenter(ImageParamsContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);
        // Radio button ids are ordered to match the stored IR target values, so array position and
        // preference value are the same number.
        mIRTargetStyleRadioButtonMatch = new int[] {
                R.id.radio_camera_target_off,
                R.id.radio_camera_target_corners,
                R.id.radio_camera_target_full};
        mSettingsKeysMatch = new int[] {
                R.string.preference_value_ir_target_type,
                R.string.preference_value_unit_system
        };
        mUnitSystemRadioButtonMatch = new int[] {
                R.id.radio_unit_system_metric, R.id.radio_unit_system_imperial
        };

        mRemoteControllerVideoOutputUseCase = new RemoteControllerVideoOutputUseCase();
        mCurrentAircraftStateReadingUseCase = new CurrentAircraftStateReadingUseCase();
        // Starting value used until the use case reports the real format.
        mSecondaryVideoOutputFormat = 7;
        mPreferenceAccessor = GroundStationManager.getPreferencesAccessor();
        mSourceStateUseCase = new CurrentSourceStateUseCase();
        // From here on, connection changes call onConnectionStateChange and onConnectionReset,
        // even before init has run.
        mSourceStateUseCase.setStateChangeListener(this);
    }

    @Override
    public void detach() {
        // Pending drone replies still run after this. The callbacks that read mView find null and
        // skip their view updates. The connection state listeners go with the view.
        mView = null;
        mRemoteControllerVideoOutputUseCase.destroy();
        mSourceStateUseCase.destroy();
    }

    @Override
    public void init() {
        // Nothing is set up if the view is gone; the listeners below are then never registered.
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        if (context instanceof MainActivity) {
            // The press handlers beep through this manager, which is only taken from a
            // MainActivity host.
            mSoundManager = ((MainActivity)context).getSoundManager();
        }

        // init values based on settings values
        int irTargetStyleIndex = mPreferenceAccessor.getIrFrameSetting();
        int unitSystemStyleIndex = mPreferenceAccessor.getUnitSystemSetting();
        boolean recorderTurnedOn = mPreferenceAccessor.getIsFlightRecorderEnabled();

        // The stored value is used directly as the array index; for example, a stored IR frame
        // setting of 1 checks radio_camera_target_corners.
        vue.updateIRTargetStyleGroup(mIRTargetStyleRadioButtonMatch[irTargetStyleIndex]);
        vue.updateUnitSystemGroup(mUnitSystemRadioButtonMatch[unitSystemStyleIndex]);
        vue.updateEnableRecorderSwitch(recorderTurnedOn);

        // Default states until the drone reports the actual values
        vue.updateStrobingLightGroup(mStrobingLightOffId, false);
        // Auto close-up starts on its On button while the other two start on Off; the false
        // argument here differs from the true passed when drone replies arrive.
        vue.updateAutoCloseUpActivationGroup(mAutoCloseUpActivationOnId, false);
        vue.updateCameraPitchAngleLimitGroup(mCameraPitchAngleLimitOffId, false);

        vue.updateE2VideoFeedSourceGroup(mVideoFeedSourceHdmiId);

        // listen to secondary output format changes
        mRemoteControllerVideoOutputUseCase.setSecondaryVideoOutputFormatListener(command -> {
            // The format is read back from the use case instead of the command argument, and it is
            // stored before the context check so it is kept even when there is no context.
            mSecondaryVideoOutputFormat = mRemoteControllerVideoOutputUseCase.getSecondaryVideoOutputFormat();
            Activity context1 = vue.getTheContext();
            if (context1 == null) {
                return;
            }
            // Spinner and HDMI block changes are view calls, so they are posted to the UI thread.
            context1.runOnUiThread(() -> {
                vue.enableHdmiBlock();
                vue.updateSpinnerSelection(mSecondaryVideoOutputFormat);
            });
        });
        // Asks for the current format; the answer arrives through the listener registered just
        // above.
        mRemoteControllerVideoOutputUseCase.updateSecondaryVideoOutputFormat();

        // clean up when robot disconnects
        mRemoteControllerVideoOutputUseCase.setRobotDisconnectionListener(() -> {
            vue.disableHdmiBlock();
            vue.updateCamResRecBlockVisibility(false);
        });

        // Sets visibilities from the current connection and controller state and, when connected,
        // queries the drone for the actual option values.
        updateViewState();
    }

    @Override
    public void viewWillAppear() {
        // init selection based on values received from drone
        CameraRecResolutionUseCase theUseCase = getCameRecResUseCase();
        if(theUseCase != null) {
            theUseCase.addListener(this);
        }

        mCurrentAircraftStateReadingUseCase.setAircraftStateListener(command -> {
            AircraftState currentState = mCurrentAircraftStateReadingUseCase.getCurrentAircraftState();
            // The view is refreshed only when the flag actually flips. For example, a state report
            // changing it from false to true runs updateViewState, which shows the capable options
            // and queries the drone.
            if(currentState != null && currentState.isMainController != mIsMainController) {
                mIsMainController = currentState.isMainController;
                updateViewState();
            }
        });
    }

    public void viewWillDisappear() {
        CameraRecResolutionUseCase theUseCase = getCameRecResUseCase();
        if(theUseCase != null) {
            // Matches the addListener in viewWillAppear so that resolution callbacks stop while
            // the screen is not shown.
            theUseCase.removeListener(this);
        }

        if(mCurrentAircraftStateReadingUseCase != null) {
            // The listener is cleared before destroy, so no aircraft state report calls back into
            // this presenter afterwards.
            mCurrentAircraftStateReadingUseCase.setAircraftStateListener(null);
            mCurrentAircraftStateReadingUseCase.destroy();
        }
    }

    @Override
    public void updateCamResBlock() {
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        CameraRecResolutionUseCase theUseCase = getCameRecResUseCase();
        if(theUseCase != null) {
            // The reply comes back asynchronously through cameraRecResolutionChanged,
            // cameraRecResolutionVisibility and cameraRecResolutionEnabled.
            theUseCase.getResolutionFromDrone();
        } else {
            // Without the use case there is no resolution to show, so the block is hidden.
            vue.updateCamResRecBlockVisibility(false);
        }
    }

    private void updateSetting(int settingId, int value) {
        // Translates the KEY_ constant into a preference key; for example, KEY_UNIT_SYSTEM (1)
        // becomes R.string.preference_value_unit_system.
        int theKey = mSettingsKeysMatch[settingId];
        mPreferenceAccessor.updatePreferenceValueSettings(theKey, value);

        // The preference is saved first, so a missing view only skips the display refresh and not
        // the save.
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        // MainActivity is told to apply the new display settings right away.
        if (context instanceof MainActivity) {
            ((MainActivity)context).notifyDisplaySettingsUpdate();
        }
    }

    private void updateEnableRecorderSetting(boolean isOn) {
        // Same pattern as updateSetting: save first, then notify MainActivity if the view is still
        // there.
        mPreferenceAccessor.updateIsFlightRecorderEnabled(isOn);

        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        if (context instanceof MainActivity) {
            ((MainActivity)context).notifyDisplaySettingsUpdate();
        }
    }

    @Override
    public void iRTargetStylePressed(int radioButtonId) {
        mSoundManager.playSimpleBeep();
        int irTargetStyle = -1;
        // Linear search from button id to index; for example, radio_camera_target_full gives 2,
        // which is stored as the IR target type.
        for (int i=0; i<mIRTargetStyleRadioButtonMatch.length; i++) {
            if (radioButtonId == mIRTargetStyleRadioButtonMatch[i]) {
                irTargetStyle = i;
                break;
            }
        }
        // unknown button: nothing to save
        if (irTargetStyle < 0) { return; }
        updateSetting(KEY_IR_TARGET_TYPE, irTargetStyle);
    }

    @Override
    public void unitSystemPressed(int radioButtonId) {
        mSoundManager.playSimpleBeep();
        int unitSystem = -1;
        // Same mapping for units: metric gives 0 and imperial gives 1.
        for (int i=0; i<mUnitSystemRadioButtonMatch.length; i++) {
            if (radioButtonId == mUnitSystemRadioButtonMatch[i]) {
                unitSystem = i;
                break;
            }
        }
        // unknown button: nothing to save
        if (unitSystem < 0) { return; }
        updateSetting(KEY_UNIT_SYSTEM, unitSystem);
    }

    @Override
    public void enableRecorderSwitchPressed(boolean isOn) {
        updateEnableRecorderSetting(isOn);
    }

    @Override
    public void spinnerItemSelected(int position) {
        // The chosen position goes to the use case; the format it settles on comes back through
        // the listener set in init.
        mRemoteControllerVideoOutputUseCase.secondaryVideoOutputFormatSelected(position);
    }

    @Override
    public void strobingLightPressed(int radioButtonId) {

        mSoundManager.playSimpleBeep();

        boolean lightShouldBeOn = false;

        // Any id other than the On button is treated as a request to turn the light off.
        if (radioButtonId == mStrobingLightOnId) {
            lightShouldBeOn = true;
        }

        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

        // The set result is not examined; the follow-up get reads the drone's real state, so the
        // group shows what the drone reports even if the set failed.
        transmitter.sendSetLEDStrobingCommand(lightShouldBeOn ? 1 : 0, setError -> {
            // update state of strobing light
            transmitter.sendGetLEDStrobingCommand((error, isOn) -> {
                // mView is read once into a local because detach can set the field to null while
                // this reply is being handled.
                WeakReference<ImageParamsContract.TheView> viewRef = mView;
                ImageParamsContract.TheView vue = viewRef != null ? viewRef.get() : null;
                if (null != vue) {
                    Activity context = vue.getTheContext();
                    if (null != context) {

                        // An error shows a toast, but the group is still set from the isOn value
                        // in the same reply.
                        if (error != 0) {
                            context.runOnUiThread(() ->
                                    Toast.makeText(context, "Strobing light error: " + error, Toast.LENGTH_SHORT).show());
                        }
                        context.runOnUiThread(() -> {
                            vue.updateStrobingLightGroup(isOn ? mStrobingLightOnId : mStrobingLightOffId, true);
                        });
                    }
                } // else presenter has been detached
            });
        });

    }

    @Override
    public void closeUpActivationPressed(int radioButtonId) {
        mSoundManager.playSimpleBeep();

        boolean shouldBeOn = false;

        if (radioButtonId == mAutoCloseUpActivationOnId) {
            shouldBeOn = true;
        }

        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // Same set-then-get round trip as the strobing light, using 1 for on and 0 for off.
        transmitter.sendSetAutoCloseUpActivationCommand(shouldBeOn ? 1 : 0, setError -> {
            // update state of auto close-up activation
            transmitter.sendGetAutoCloseUpActivationCommand((error, isOn) -> {
                WeakReference<ImageParamsContract.TheView> viewRef = mView;
                ImageParamsContract.TheView vue = viewRef != null ? viewRef.get() : null;
                if (null != vue) {
                    Activity context = vue.getTheContext();
                    if (null != context) {

                        if (error != 0) {
                            context.runOnUiThread(() ->
                                    Toast.makeText(context, "Auto close-up activation error: " + error, Toast.LENGTH_SHORT).show());
                        }
                        context.runOnUiThread(() -> {
                            vue.updateAutoCloseUpActivationGroup(isOn ? mAutoCloseUpActivationOnId : mAutoCloseUpActivationOffId, true);
                        });
                    }
                } // else presenter has been detached
            });
        });

    }

    @Override
    public void cameraPitchAngleLimitPressed(int radioButtonId) {
        mSoundManager.playSimpleBeep();

        boolean shouldBeOn = false;

        if (radioButtonId == mCameraPitchAngleLimitOnId) {
            shouldBeOn = true;
        }

        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // Same set-then-get round trip for the camera pitch angle limit.
        transmitter.sendSetCameraPitchAngleLimitedCommand(shouldBeOn ? 1 : 0, setError -> {
            // update state of camera pitch angle limit
            transmitter.sendGetCameraPitchAngleLimitedCommand((error, isOn) -> {
                WeakReference<ImageParamsContract.TheView> viewRef = mView;
                ImageParamsContract.TheView vue = viewRef != null ? viewRef.get() : null;
                if (null != vue) {
                    Activity context = vue.getTheContext();
                    if (null != context) {

                        if (error != 0) {
                            context.runOnUiThread(() ->
                                    Toast.makeText(context, "Cage free view error: " + error, Toast.LENGTH_SHORT).show());
                        }
                        context.runOnUiThread(() -> {
                            vue.updateCameraPitchAngleLimitGroup(isOn ? mCameraPitchAngleLimitOnId : mCameraPitchAngleLimitOffId, true);
                        });
                    }
                } // else presenter has been detached
            });
        });

    }

    @Override
    public void e2VideoFeedSourcePressed(int radioButtonId) {

        mSoundManager.playSimpleBeep();

        boolean shouldBeOn = false;

        // The HDMI button maps to true here, which the send below turns into code 0.
        if (radioButtonId == mVideoFeedSourceHdmiId) {
            shouldBeOn = true;
        }

        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // 0 selects HDMI, 1 selects composite
        transmitter.sendSetE2VideoFeedSourceCommand(shouldBeOn ? 0 : 1, setError -> {

         // In this reply, true selects the HDMI button and false selects composite.
         transmitter.sendGetE2VideoFeedSourceCommand((error, isOn) -> {
             WeakReference<ImageParamsContract.TheView> viewRef = mView;
             ImageParamsContract.TheView vue = viewRef != null ? viewRef.get() : null;
             if (null != vue) {
                 Activity context = vue.getTheContext();
                 if (null != context) {

                     // A non-zero error is reported as the drone not supporting the switch, along
                     // with the raw error number.
                     if (error != 0) {
                         context.runOnUiThread(() ->
                             Toast.makeText(
                                 context,
                                 "Drone cannot switch to analog.\n" +
                                 "Update drone firmware to enable analog switching.\n" +
                                 "Error no " + error,
                                 Toast.LENGTH_SHORT).show());
                     }
                     context.runOnUiThread(() -> {
                         vue.updateE2VideoFeedSourceGroup(isOn ? mVideoFeedSourceHdmiId : mVideoFeedSourceCompositeId);
                     });
                 }
             } // else presenter has been detached
         });


        });
    }

    @Override
    public void camResRecItemSelected(CameraRecResolutionUseCase.CamRecResolution resolution) {
        CameraRecResolutionUseCase theUseCase = getCameRecResUseCase();
        if(theUseCase != null) {
            // With no use case the selection is dropped and nothing is sent.
            theUseCase.sendResolutionToDrone(resolution);
        }
    }

    @Override
    public void cameraRecResolutionChanged(CameraRecResolutionUseCase.CamRecResolution resolution) {
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        if (context != null) {
            // The callback can arrive off the UI thread, so the checkbox update is posted to it.
            context.runOnUiThread(() -> vue.updateCamResRecCbs(resolution));
        }
    }

    @Override
    public void cameraRecResolutionVisibility(boolean isVisible) {
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        // The drone's visibility is combined with the main-controller flag. For example, if the
        // drone reports visible but mIsMainController is false, the block stays hidden.
        boolean realVisibility = mIsMainController && isVisible;
        if (context != null) {
            context.runOnUiThread(() -> vue.updateCamResRecBlockVisibility(realVisibility));
        }
    }

    @Override
    public void cameraRecResolutionEnabled(boolean isEnabled) {
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();
        if (context != null) {
            context.runOnUiThread(() -> vue.updateCamResRecBlockEnabled(isEnabled));
        }
    }

    /**
     * Walks view, then MainActivity, then PilotingPresenter to reach the use case, and returns
     * null at the first missing step. It is looked up again on each call instead of being cached,
     * so it follows the current host.
     */
    private CameraRecResolutionUseCase getCameRecResUseCase() {
        CameraRecResolutionUseCase useCase = null;
        if (mView != null) {
            ImageParamsContract.TheView vue = mView.get();
            if (vue != null && vue.getTheContext() instanceof MainActivity) {
                PilotingPresenter thePresenter = ((MainActivity) vue.getTheContext()).getPresenter();
                if (thePresenter != null) {
                    useCase = thePresenter.getCamRecResUseCase();
                }
            }
        }
        return useCase;
    }

    private void updateStrobingLightView(ImageParamsContract.TheView vue) {
        // Shown only when the connection state equals STATE_ROBOT_READY, the presenter is main
        // controller, and an assigned robot model reports strobing support; with no robot assigned
        // it stays hidden.
        boolean isConnectedToDrone = (mSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY);
        boolean isDroneStrobingCapable = false;
        if (RobotModelHolder.isRobotAssigned()) {
            isDroneStrobingCapable = RobotModelHolder.getRobotModel().canStrobeLight();
        }
        vue.updateStrobingLightVisibility(mIsMainController && isConnectedToDrone && isDroneStrobingCapable);
    }

    private void updateCameraPitchAngleLimitView(ImageParamsContract.TheView vue) {
        // Same three-way visibility rule, using the model's camera pitch angle limit capability.
        boolean isConnectedToDrone = (mSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY);
        boolean isDroneCameraPitchAngleLimitCapable = false;
        if (RobotModelHolder.isRobotAssigned()) {
            isDroneCameraPitchAngleLimitCapable = RobotModelHolder.getRobotModel().canLimitCameraPitchAngle();
        }
        vue.updateCameraPitchAngleLimitVisibility(mIsMainController && isConnectedToDrone && isDroneCameraPitchAngleLimitCapable);
    }

    private void updateAutoCloseUpActivationView(ImageParamsContract.TheView vue) {
        // Same visibility rule, using the auto close-up capability.
        boolean isConnectedToDrone = (mSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY);
        boolean isDroneAutoCloseUpActivationCapable = false;
        if (RobotModelHolder.isRobotAssigned()) {
            isDroneAutoCloseUpActivationCapable = RobotModelHolder.getRobotModel().canAutoCloseUpActivation();
        }
        vue.updatemAutoCloseUpActivationVisibility(mIsMainController && isConnectedToDrone && isDroneAutoCloseUpActivationCapable);
    }

    private void updateE2VideFeedSourceView(ImageParamsContract.TheView vue) {
        // Same visibility rule, using the video feed source switch capability.
        boolean isConnectedToDrone = (mSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY);
        boolean isDroneVideoFeedSwitchCapable = false;
        if (RobotModelHolder.isRobotAssigned()) {
            isDroneVideoFeedSwitchCapable = RobotModelHolder.getRobotModel().canSwitchVideoFeedSource();
        }
        vue.updateE2VideoFeedSourceVisibility(mIsMainController && isConnectedToDrone && isDroneVideoFeedSwitchCapable);
    }

    /**
     * Shared by init, main-controller changes and connection callbacks: first it refreshes
     * visibilities, then it refreshes option values if the connection is ready.
     */
    private void updateViewState() {
        if (mView == null) { return; }
        ImageParamsContract.TheView vue = mView.get();
        if (vue == null) { return; }

        Activity context = vue.getTheContext();

        if (context != null) {

            // Refresh the visibilities on the UI thread.
            //
            context.runOnUiThread(() -> {

                // All four visibility helpers and the resolution request run together, so they are
                // evaluated against the same connection and controller state.
                updateStrobingLightView(vue);
                updateCameraPitchAngleLimitView(vue);
                updateAutoCloseUpActivationView(vue);
                updateE2VideFeedSourceView(vue);
                updateCamResBlock();

            });

            // Only query the drone when fully connected.
            //
            if (mSourceStateUseCase.getConnectionState() < BaseConnectionStateManager.STATE_ROBOT_READY) { return; }

            // The queries below run on the calling thread; only their replies are posted to the UI
            // thread.
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

            // update states of camera pitch limit angle
            transmitter.sendGetCameraPitchAngleLimitedCommand((error, isOn) -> {
                context.runOnUiThread(() -> {
                    vue.updateCameraPitchAngleLimitGroup(isOn ? mCameraPitchAngleLimitOnId : mCameraPitchAngleLimitOffId, true);
                });
            });

            // update states of strobing light
            transmitter.sendGetLEDStrobingCommand((error, isOn) -> {
                context.runOnUiThread(() -> {
                    vue.updateStrobingLightGroup(isOn ? mStrobingLightOnId : mStrobingLightOffId, true);
                });
            });

            // update state of auto close-up activation
            transmitter.sendGetAutoCloseUpActivationCommand((error, isOn) -> {
                context.runOnUiThread(() -> {
                    vue.updateAutoCloseUpActivationGroup(isOn ? mAutoCloseUpActivationOnId : mAutoCloseUpActivationOffId, true);
                });
            });

            // update state of video feed source
            transmitter.sendGetE2VideoFeedSourceCommand((error, isHdmi) -> {
                // In this reply, true selects the HDMI button and false selects composite, as in
                // e2VideoFeedSourcePressed.
                context.runOnUiThread(() -> {
                    vue.updateE2VideoFeedSourceGroup(isHdmi ?
                            mVideoFeedSourceHdmiId : mVideoFeedSourceCompositeId);
                });
            });

        }
    }

    @Override
    public void onConnectionStateChange(int newConnectionState) {
        // Any connection change recomputes visibilities and, once ready, fetches the drone's
        // current option values.
        updateViewState();
    }

    @Override
    public void onConnectionReset() {
        // A reset is handled the same way as a state change.
        updateViewState();
    }
}
