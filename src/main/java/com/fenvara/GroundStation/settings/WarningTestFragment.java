/*
 * Provides a debug screen of checkboxes that lets an operator stage warning flags and push them to
 * the host activity's presenter. Each box's listener keeps a shared set of selected warning
 * constants in step with its checked state. That set only reaches the presenter when the Set
 * button is pressed, through updateWarningFlags. The box for unreliable data transmission bypasses
 * the set and calls updatePermanentError at once on every toggle. The Reset button unchecks every
 * box, empties the set, sends the empty set and turns off the permanent error, and none of this
 * can run before onViewCreated has filled the fields through initUI.
 */
package com.fenvara.GroundStation.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.warnings.DebugWarningsEnum;

import java.util.HashSet;

/**
 * Holds one CheckBox field per debug warning so that resetWarnings can uncheck each box by name;
 * the fields stay null until onViewCreated runs initUI. Every path that reaches the presenter
 * casts getActivity to MainActivity, so the fragment must be hosted by that activity and attached
 * whenever a box or button is used.
 */
public class WarningTestFragment extends Fragment {
    /**
     * Warning constants whose boxes are currently checked, built up by changeWarningSetting and
     * sent as a whole to the presenter by setWarnings and resetWarnings. Being a HashSet, it keeps
     * each constant at most once however often a box is toggled.
     */
    private HashSet<DebugWarningsEnum> activeCheckboxes;
    /**
     * Each field keeps a reference so resetWarnings can uncheck the box later; which warning a box
     * drives is decided only by the enum constant in its listener in initUI.
     */
    private CheckBox mManualTransmissionCheckBox;
    private CheckBox mHeadingCalibrationCheckBox;
    private CheckBox mProModeCheckBox;
    private CheckBox mFirmwareUpdatingCheckBox;
    private CheckBox mInitializingCheckBox;
    private CheckBox mStoringPicturesCheckBox;
    private CheckBox mControllerBattLowCheckBox;
    private CheckBox mCameraSDErrorCheckBox;
    private CheckBox mThermCameraErrorCheckBox;
    private CheckBox mSDCardSlowCheckBox;
    private CheckBox mCameraErrorCheckBox;
    private CheckBox mMagnetometerCalibrationFailureCheckBox;
    private CheckBox mOldFirmwareCheckBox;
    private CheckBox mVideoRecordingErrorCheckBox;
    private CheckBox mHighVibrationsCheckBox;
    private CheckBox mLowAndroidStorageCheckBox;
    private CheckBox mCameraSDCardAlmostFullCheckBox;
    private CheckBox mPayloadTempHighCheckBox;
    private CheckBox mLightingHotCheckBox;
    private CheckBox mCameraNotWorkingCheckBox;
    private CheckBox mCameraSDCardMissingCheckBox;
    private CheckBox mCameraSDCardFullCheckBox;
    private CheckBox mLogSDCardFullCheckBox;
    private CheckBox mBatteryWarningCheckBox;
    private CheckBox mIncompatibleCameraSDCardCheckBox;
    private CheckBox mServiceOverdueCheckBox;
    private CheckBox mMotorHoursPreWarningCheckbox;
    private CheckBox mBatteryCyclesWarningCheckbox;
    private CheckBox mRadSensorDisconnectedCheckbox;
    private CheckBox mCriticallyLowBattCheckBox;
    private CheckBox mPropulsionSystemFailureCheckBox;
    private CheckBox mStabilitySensorUnresponsiveErrorCheckBox;
    private CheckBox mAllowedFlightTimeOverCheckBox;
    private CheckBox mWeakSignalCheckBox;
    private CheckBox mCriticallyLowBattVoltageCheckBox;
    private CheckBox mAvionicsSDCardErrorCheckBox;
    private CheckBox mMotorCommunicationErrorCheckBox;

    private CheckBox mPayloadCommunicationErrorCheckBox;

    /**
     * Unlike the other boxes, this one drives a permanent error on the presenter directly instead
     * of adding to activeCheckboxes.
     */
    private CheckBox mUnreliableDataTransmissionCheckBox;

    private CheckBox mAvionicsSDCardMissingCheckBox;
    private CheckBox mAvionicsSDCardFullCheckBox;

    private CheckBox mLogSDCardMissingCheckBox;
    private CheckBox mLogSDCardErrorCheckBox;

    private CheckBox mTabletTempHighCheckBox;

    private CheckBox mBatteryErrorCheckBox;
    private CheckBox mBatteryCommunicationErrorCheckBox;
    private CheckBox mHDVideoFeedErrorCheckBox;
    private CheckBox mMotorHoursWarningCheckbox;
    private CheckBox mBatteryCyclesErrorCheckbox;
    private CheckBox mMotorOverheatingCheckbox;

    /**
     * Set pushes the staged activeCheckboxes to the presenter; Reset unchecks every box and clears
     * both the flags and the permanent error.
     */
    private Button mSetWarningsButton;
    private Button mResetWarningsButton;


    /**
     * Inflates warning_test_pane, the layout that must contain every checkbox and button id looked
     * up in initUI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself; the container is still used to build the layout parameters.
        return inflater.inflate(R.layout.warning_test_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI needs the inflated hierarchy, which the framework hands back here after
        // onCreateView returns it.
        initUI(view);
    }

    /**
     * Looks up each checkbox in the inflated layout and gives it a listener that forwards the new
     * checked state, with a fixed DebugWarningsEnum constant, to changeWarningSetting, or for the
     * unreliable data box to changePermanentError. It also starts a fresh, empty activeCheckboxes,
     * so a recreated view begins with no staged warnings. Every id must exist in
     * warning_test_pane, or findViewById returns null and the following listener call throws.
     */
    private void initUI(View view) {
        activeCheckboxes = new HashSet<>();
        // Example: checking this box calls changeWarningSetting with MANUAL_TRANSMISSION and true,
        // which adds the constant to activeCheckboxes; nothing reaches the presenter until Set is
        // pressed.
        mManualTransmissionCheckBox = view.findViewById(R.id.manualTransmissionCB);
        mManualTransmissionCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MANUAL_TRANSMISSION, isChecked)));

        mHeadingCalibrationCheckBox = view.findViewById(R.id.headingCalibrationCB);
        mHeadingCalibrationCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.HEADING_CALIBRATION, isChecked)));

        mProModeCheckBox = view.findViewById(R.id.proModeEngagedCB);
        mProModeCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.PRO_MODE_ENGAGED, isChecked)));

        mFirmwareUpdatingCheckBox = view.findViewById(R.id.firmwareUpdateCB);
        mFirmwareUpdatingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.FIRMWARE_UPDATING, isChecked)));

        mInitializingCheckBox = view.findViewById(R.id.initializingDroneCB);
        mInitializingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.DRONE_INITIALIZING, isChecked)));

        mStoringPicturesCheckBox = view.findViewById(R.id.storingPicturesCB);
        mStoringPicturesCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.STORING_PICTURES, isChecked)));

        mControllerBattLowCheckBox = view.findViewById(R.id.controlBattLowCB);
        mControllerBattLowCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CONTROLLER_BATTERY, isChecked)));

        mThermCameraErrorCheckBox = view.findViewById(R.id.thermCamErrorCB);
        mThermCameraErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.THERMAL_CAMERA_ERROR, isChecked)));

        mSDCardSlowCheckBox = view.findViewById(R.id.sdCardSlowCB);
        mSDCardSlowCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.SD_CARD_SLOW, isChecked)));

        mCameraErrorCheckBox = view.findViewById(R.id.cameraErrorCB);
        mCameraErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_ERROR, isChecked)));

        mTabletTempHighCheckBox = view.findViewById(R.id.tabletTempHighCB);
        mTabletTempHighCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.TABLET_TEMP_HIGH, isChecked)));

        mMagnetometerCalibrationFailureCheckBox = view.findViewById(R.id.magnetometerCalibrationFailureCB);
        mMagnetometerCalibrationFailureCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MAGNETOMETER_CALIB_FAILURE, isChecked)));

        mOldFirmwareCheckBox = view.findViewById(R.id.oldFirmwareCB);
        mOldFirmwareCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.OLD_FIRMWARE, isChecked)));

        mVideoRecordingErrorCheckBox = view.findViewById(R.id.videoRecordingErrorCB);
        mVideoRecordingErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.VIDEO_RECORDING_ERROR, isChecked)));

        mHighVibrationsCheckBox = view.findViewById(R.id.highVibrationsCB);
        mHighVibrationsCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.HIGH_VIBRATION, isChecked)));

        mLowAndroidStorageCheckBox = view.findViewById(R.id.lowAndroidStorageCB);
        mLowAndroidStorageCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.LOW_ANDROID_STORAGE, isChecked)));

        mCameraSDCardAlmostFullCheckBox = view.findViewById(R.id.cameraSDCardAlmostFullCB);
        mCameraSDCardAlmostFullCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_SD_CARD_ALMOST_FULL, isChecked)));

        mPayloadTempHighCheckBox = view.findViewById(R.id.payloadTempHighCB);
        mPayloadTempHighCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.PAYLOAD_TEMP_HIGH, isChecked)));

        mLightingHotCheckBox = view.findViewById(R.id.lightingHotCB);
        mLightingHotCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.LIGHTING_HOT, isChecked)));

        mCameraNotWorkingCheckBox = view.findViewById(R.id.cameraNotWorkingCB);
        mCameraNotWorkingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_NOT_WORKING, isChecked)));

        mCameraSDCardMissingCheckBox = view.findViewById(R.id.cameraSDCardMissingCB);
        mCameraSDCardMissingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_SD_CARD_MISSING, isChecked)));

        mCameraSDCardFullCheckBox = view.findViewById(R.id.cameraSDCardFullCB);
        mCameraSDCardFullCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_SD_CARD_FULL, isChecked)));

        mLogSDCardFullCheckBox = view.findViewById(R.id.logSDCardFullCB);
        mLogSDCardFullCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.LOG_SD_CARD_FULL, isChecked)));

        mBatteryWarningCheckBox = view.findViewById(R.id.batteryWarningCB);
        mBatteryWarningCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.BATTERY_WARNING, isChecked)));

        mIncompatibleCameraSDCardCheckBox = view.findViewById(R.id.incompatibleCamSDCardCB);
        mIncompatibleCameraSDCardCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.INCOMPATIBLE_CAM_SD_CARD, isChecked)));

        mServiceOverdueCheckBox = view.findViewById(R.id.serviceOverdueCB);
        mServiceOverdueCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.SERVICE_OVERDUE, isChecked)));

        // This pre-warning box drives MOTOR_HOURS_WARNING, while the separate motor hours warning
        // box further down drives MOTOR_HOURS_ERROR.
        mMotorHoursPreWarningCheckbox = view.findViewById(R.id.motorHoursPreWarningCB);
        mMotorHoursPreWarningCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MOTOR_HOURS_WARNING, isChecked)));

        mBatteryCyclesWarningCheckbox = view.findViewById(R.id.batteryCyclesWarning);
        mBatteryCyclesWarningCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.BATTERY_CYCLES_WARNING, isChecked)));

        // This box drives RAD_BAD_DATA.
        mRadSensorDisconnectedCheckbox = view.findViewById(R.id.radSensorDisconnected);
        mRadSensorDisconnectedCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.RAD_BAD_DATA, isChecked)));

        mCriticallyLowBattCheckBox = view.findViewById(R.id.criticallyLowBattCB);
        mCriticallyLowBattCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CRITICALLY_LOW_BATTERY, isChecked)));

        mPropulsionSystemFailureCheckBox = view.findViewById(R.id.propSystemFailureCB);
        mPropulsionSystemFailureCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.PROP_SYSTEM_FAILURE, isChecked)));

        mStabilitySensorUnresponsiveErrorCheckBox = view.findViewById(R.id.stabSensorErrorCB);
        mStabilitySensorUnresponsiveErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.STAB_SENSOR_UNRESPONSIVE, isChecked)));

        mAllowedFlightTimeOverCheckBox = view.findViewById(R.id.allowedFlightTimeCB);
        mAllowedFlightTimeOverCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.ALLOWED_FLIGHT_TIME, isChecked)));

        mWeakSignalCheckBox = view.findViewById(R.id.weakSignalCB);
        mWeakSignalCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.WEAK_SIGNAL, isChecked)));

        mCriticallyLowBattVoltageCheckBox = view.findViewById(R.id.criticallyLowVoltageCB);
        mCriticallyLowBattVoltageCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CRITICALLY_LOW_VOLT, isChecked)));

        mAvionicsSDCardErrorCheckBox = view.findViewById(R.id.avionicsSDCardErrorCB);
        mAvionicsSDCardErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.AVIONICS_SD_CARD_ERROR, isChecked)));

        mMotorCommunicationErrorCheckBox = view.findViewById(R.id.motorCommunicationErrorCB);
        mMotorCommunicationErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MOTOR_COMMUNICATION_ERROR, isChecked)));

        mPayloadCommunicationErrorCheckBox = view.findViewById(R.id.payloadCommErrorCB);
        mPayloadCommunicationErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.PAYLOAD_COMMUNICATION_ERROR, isChecked)));

        // The only listener routed to changePermanentError: each toggle goes to the presenter
        // immediately and is not staged in activeCheckboxes, so pressing Set neither sends nor
        // clears it.
        mUnreliableDataTransmissionCheckBox = view.findViewById(R.id.unreliableDataTransmissionCB);
        mUnreliableDataTransmissionCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changePermanentError(DebugWarningsEnum.UNRELIABLE_DATA, isChecked)));

        mAvionicsSDCardMissingCheckBox = view.findViewById(R.id.avionicsSDCardMissingCB);
        mAvionicsSDCardMissingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.AVIONICS_SD_CARD_MISSING, isChecked)));

        mAvionicsSDCardFullCheckBox = view.findViewById(R.id.avionicsSDCardFullCB);
        mAvionicsSDCardFullCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.AVIONICS_SD_CARD_FULL, isChecked)));

        mLogSDCardMissingCheckBox = view.findViewById(R.id.logSDCardMissingCB);
        mLogSDCardMissingCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.LOG_SD_CARD_MISSING, isChecked)));

        mLogSDCardErrorCheckBox = view.findViewById(R.id.logSDCardError);
        mLogSDCardErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.LOG_SD_CARD_ERROR, isChecked)));

        mBatteryErrorCheckBox = view.findViewById(R.id.batteryErrorCB);
        mBatteryErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.BATTERY_ERROR, isChecked)));

        mBatteryCommunicationErrorCheckBox = view.findViewById(R.id.batteryCommErrorCB);
        mBatteryCommunicationErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.BATTERY_COMM_ERROR, isChecked)));

        // This box drives HDMI_ERROR.
        mHDVideoFeedErrorCheckBox = view.findViewById(R.id.hdVideoFeedErrorCB);
        mHDVideoFeedErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.HDMI_ERROR, isChecked)));

        mMotorHoursWarningCheckbox = view.findViewById(R.id.motorHoursWarningCB);
        mMotorHoursWarningCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MOTOR_HOURS_ERROR, isChecked)));

        mBatteryCyclesErrorCheckbox = view.findViewById(R.id.batteryCyclesError);
        mBatteryCyclesErrorCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.BATTERY_CYCLES_ERROR, isChecked)));

        mMotorOverheatingCheckbox = view.findViewById(R.id.motorOverheating);
        mMotorOverheatingCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.MOTOR_OVERHEATING, isChecked)));

        // Wired last although its field is declared early; the order of wiring does not matter,
        // since each listener only touches its own constant.
        mCameraSDErrorCheckBox = view.findViewById(R.id.cameraSdCardErrorCB);
        mCameraSDErrorCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) ->
                changeWarningSetting(DebugWarningsEnum.CAMERA_SD_CARD_ERROR, isChecked)));

        mSetWarningsButton = view.findViewById(R.id.setWarnings);
        mResetWarningsButton = view.findViewById(R.id.resetWarnings);

        // Both handlers run on the UI thread and act on activeCheckboxes as it stands at the
        // moment of the click.
        mSetWarningsButton.setOnClickListener(v -> setWarnings());
        mResetWarningsButton.setOnClickListener(v -> resetWarnings());
    }

    /**
     * Sends the current set of checked warning constants to the presenter through the host
     * MainActivity. The fragment's own set object is passed, with no copy made here, and a warning
     * is switched off only by being absent from it. Example: with only the weak signal and high
     * vibration boxes checked, the presenter receives a set holding WEAK_SIGNAL and
     * HIGH_VIBRATION.
     */
    private void setWarnings() {
        ((MainActivity) getActivity()).getPresenter().updateWarningFlags(activeCheckboxes);
    }

    /**
     * Unchecks every box, then clears activeCheckboxes, sends the now empty set to the presenter
     * and turns off the UNRELIABLE_DATA permanent error. Unlike checking boxes, this reaches the
     * presenter without a separate press of Set, so the reset takes effect at once.
     */
    private void resetWarnings() {
        /// Manually set all the checkboxes to false
        mManualTransmissionCheckBox.setChecked(false);
        // CompoundButton calls its listener only when the checked state actually changes, so these
        // calls fire listeners just for boxes that were checked. Those listeners remove their
        // constants from activeCheckboxes, and unchecking the unreliable data box already sends
        // updatePermanentError with false before the explicit call at the end. The later clear
        // empties the set regardless of which listeners fired.
        mHeadingCalibrationCheckBox.setChecked(false);
        mProModeCheckBox.setChecked(false);
        mFirmwareUpdatingCheckBox.setChecked(false);
        mInitializingCheckBox.setChecked(false);
        mStoringPicturesCheckBox.setChecked(false);
        mControllerBattLowCheckBox.setChecked(false);
        mCameraSDErrorCheckBox.setChecked(false);
        mThermCameraErrorCheckBox.setChecked(false);
        mSDCardSlowCheckBox.setChecked(false);
        mCameraErrorCheckBox.setChecked(false);
        mMagnetometerCalibrationFailureCheckBox.setChecked(false);
        mOldFirmwareCheckBox.setChecked(false);
        mVideoRecordingErrorCheckBox.setChecked(false);
        mHighVibrationsCheckBox.setChecked(false);
        mLowAndroidStorageCheckBox.setChecked(false);
        mCameraSDCardAlmostFullCheckBox.setChecked(false);
        mPayloadTempHighCheckBox.setChecked(false);
        mLightingHotCheckBox.setChecked(false);
        mCameraNotWorkingCheckBox.setChecked(false);
        mCameraSDCardMissingCheckBox.setChecked(false);
        mCameraSDCardFullCheckBox.setChecked(false);
        mLogSDCardFullCheckBox.setChecked(false);
        mBatteryWarningCheckBox.setChecked(false);
        mIncompatibleCameraSDCardCheckBox.setChecked(false);
        mServiceOverdueCheckBox.setChecked(false);
        mMotorHoursPreWarningCheckbox.setChecked(false);
        mBatteryCyclesWarningCheckbox.setChecked(false);
        mRadSensorDisconnectedCheckbox.setChecked(false);
        mCriticallyLowBattCheckBox.setChecked(false);
        mPropulsionSystemFailureCheckBox.setChecked(false);
        mStabilitySensorUnresponsiveErrorCheckBox.setChecked(false);
        mAllowedFlightTimeOverCheckBox.setChecked(false);
        mWeakSignalCheckBox.setChecked(false);
        mCriticallyLowBattVoltageCheckBox.setChecked(false);
        mAvionicsSDCardErrorCheckBox.setChecked(false);
        mMotorCommunicationErrorCheckBox.setChecked(false);
        mPayloadCommunicationErrorCheckBox.setChecked(false);
        mUnreliableDataTransmissionCheckBox.setChecked(false);
        mAvionicsSDCardMissingCheckBox.setChecked(false);
        mAvionicsSDCardFullCheckBox.setChecked(false);
        mLogSDCardMissingCheckBox.setChecked(false);
        mLogSDCardErrorCheckBox.setChecked(false);
        mBatteryErrorCheckBox.setChecked(false);
        mTabletTempHighCheckBox.setChecked(false);
        mBatteryCommunicationErrorCheckBox.setChecked(false);
        mHDVideoFeedErrorCheckBox.setChecked(false);
        mMotorHoursWarningCheckbox.setChecked(false);
        mBatteryCyclesErrorCheckbox.setChecked(false);
        mMotorOverheatingCheckbox.setChecked(false);

        // Reset the set of active warnings and pass it to the presenter
        activeCheckboxes.clear();
        ((MainActivity) getActivity()).getPresenter().updateWarningFlags(activeCheckboxes);

        // Reset the components that are able to have permanent errors
        ((MainActivity) getActivity()).getPresenter().updatePermanentError(DebugWarningsEnum.UNRELIABLE_DATA, false);
    }

    /**
     * Forwards one constant's permanent error state straight to the presenter on every toggle.
     * Nothing is recorded in this fragment, so resetWarnings has to send false for UNRELIABLE_DATA
     * itself.
     */
    private void changePermanentError(DebugWarningsEnum dwe, Boolean isChecked) {
        ((MainActivity) getActivity()).getPresenter().updatePermanentError(dwe, isChecked);
    }

    /**
     * Keeps activeCheckboxes equal to the set of constants whose boxes are checked. Adding a
     * constant already present, or removing one that is absent, leaves the set as it was, so
     * repeated events do not change the result.
     */
    private void changeWarningSetting(DebugWarningsEnum dwe, Boolean isChecked) {
        // isChecked is unboxed here; the listeners pass a primitive boolean that is boxed by the
        // call, so it is never null on these paths.
        if (isChecked) {
            activeCheckboxes.add(dwe);
        } else {
            activeCheckboxes.remove(dwe);
        }
    }

    /**
     * Only defers to the base class; the fields keep their references to the old views until the
     * next onViewCreated runs initUI, which replaces them and starts a new, empty
     * activeCheckboxes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
