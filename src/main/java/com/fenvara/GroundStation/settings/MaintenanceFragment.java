/*
 * Shows a maintenance screen for the aircraft: four optical flux sensor panels with halo images,
 * three payload sensor captions, four motor panels and a camera panel. A MaintenancePresenter is
 * built in onCreateView and fills these through the MaintenanceInterface callbacks; onViewCreated
 * then binds the views and builds the per-panel view objects, which need that presenter.
 * Connection-state changes, resume and visibility changes either request sensor, motor and camera
 * status when the state is at least STATE_ROBOT_READY, or cover the screen with the black overlay.
 * Aircraft telemetry enables or disables the rebind button from the flight state, and
 * onDestroyView tears down the presenter, state use case, lists and data listener.
 */
package com.fenvara.GroundStation.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.utils.OptFluxHalos;
import com.fenvara.GroundStation.views.CameraStatusView;
import com.fenvara.GroundStation.views.MaintenanceInterface;
import com.fenvara.GroundStation.views.MotorStatusView;
import com.fenvara.GroundStation.views.OptFluxSensorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, as a listener for connection-state changes from
 * CurrentSourceStateUseCase, and as a listener for aircraft data from the feed switcher.
 */
public class MaintenanceFragment extends Fragment implements ConnectionStateChangeListener,
        OnAircraftDataUpdateListener, MaintenanceInterface {

    @BindView(R.id.layout_maintenance_overlay)
    View mBlackOverlayView;

    @BindView(R.id.btn_refresh_diagnose)
    RobotoButton mRefreshBt;

    @BindView(R.id.btn_rebind_sensors)
    RobotoButton mRebindBt;

    @BindView(R.id.txt_maintenance_rebind_if_wrong)
    RobotoTextView mRebindTxt;

    @BindView(R.id.txt_of_payload_status_unavailable)
    RobotoTextView mPayOfStatusUnavailableTxt;

    @BindView(R.id.of_sensor_payload_top)
    RobotoTextView mOfPayTopText;

    @BindView(R.id.of_sensor_payload_front)
    RobotoTextView mOfPayFrontText;

    @BindView(R.id.of_sensor_payload_bottom)
    RobotoTextView mOfPayBottomText;

    @BindView(R.id.of_status_panel_1)
    View mOfStatusPanel1;

    @BindView(R.id.of_status_panel_2)
    View mOfStatusPanel2;

    @BindView(R.id.of_status_panel_3)
    View mOfStatusPanel3;

    @BindView(R.id.of_status_panel_4)
    View mOfStatusPanel4;

    @BindView(R.id.of_halo_img_1)
    ImageView mOfHaloImg1;

    @BindView(R.id.of_halo_img_2)
    ImageView mOfHaloImg2;

    @BindView(R.id.of_halo_img_3)
    ImageView mOfHaloImg3;

    @BindView(R.id.of_halo_img_4)
    ImageView mOfHaloImg4;

    @BindView(R.id.motor_status_panel_1)
    View mMotorStatusPanel1;

    @BindView(R.id.motor_status_panel_2)
    View mMotorStatusPanel2;

    @BindView(R.id.motor_status_panel_3)
    View mMotorStatusPanel3;

    @BindView(R.id.motor_status_panel_4)
    View mMotorStatusPanel4;

    @BindView(R.id.camera_status_panel)
    View mCameraStatusPanel;

    private Unbinder mUnbinder;

    private MaintenancePresenter mMaintenancePresenter;

    /**
     * Four sensor views built on panels 1 to 4 in the order FRONT_LEFT, FRONT_RIGHT, REAR_RIGHT,
     * REAR_LEFT, matching the order of mOfHaloImgs; both lists are handed together to the halo
     * animations.
     */
    private List<OptFluxSensorView> mOptFluxSensorsViews;
    private List<MotorStatusView> mMotorsViews;
    private CameraStatusView mCameraView;

    private CurrentSourceStateUseCase mStateUseCase;
    /**
     * The four halo images in panel order, collected so OptFluxHalos can animate them as a group.
     */
    private List<ImageView> mOfHaloImgs;

    private OptFluxHalos mOfHalos;

    /**
     * The presenter is created here rather than in onViewCreated so it already exists when
     * initSensorPanels and initButtons check it for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maintenance_pane, container, false);
        mMaintenancePresenter = new MaintenancePresenter(getActivity());
        mMaintenancePresenter.addView(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the init calls below, because they read the bound panel and
        // button fields.
        mUnbinder = ButterKnife.bind(this, view);

        mOfHalos = new OptFluxHalos();

        mStateUseCase = new CurrentSourceStateUseCase();
        mStateUseCase.setStateChangeListener(this);

        // Registers for telemetry; the matching removal is in onDestroyView, so the feed switcher
        // stops calling back once the view is gone.
        GroundStationManager.getAircraftDataFeedSwitcherInstance().addAircraftDataListener(this);

        initSensorPanels();
        initMotorPanels();
        initCameraPanel();
        initButtons();
        // The payload "unavailable" notice starts hidden and is shown only when
        // setPayloadSensorsStatus reports the top payload sensor as UNKNOWN.
        mPayOfStatusUnavailableTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRobotState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the view exists; refreshRobotState then returns early because
        // mStateUseCase and the presenter are still null.
        if (isVisibleToUser) refreshRobotState();
    }

    @Override
    public void onDestroyView() {
        // The presenter doubles as a "not yet torn down" flag: after the first pass it is null, so
        // a repeated call does nothing.
        if (mMaintenancePresenter == null) return;
        mMaintenancePresenter.destroy();
        mMaintenancePresenter = null;
        mStateUseCase.destroy();
        mStateUseCase = null;
        mOfHaloImgs.clear();
        mOfHaloImgs = null;
        mOfHaloImg1 = null;
        mOfHaloImg2 = null;
        mOfHaloImg3 = null;
        mOfHaloImg4 = null;
        mOptFluxSensorsViews.clear();
        mOptFluxSensorsViews = null;
        mMotorsViews.clear();
        mMotorsViews = null;
        GroundStationManager.getAircraftDataFeedSwitcherInstance().removeAircraftDataListener(this);
        super.onDestroyView();
    }

    private void initSensorPanels() {
        mOfHaloImgs = new ArrayList<>();
        mOfHaloImgs.add(mOfHaloImg1);
        mOfHaloImgs.add(mOfHaloImg2);
        mOfHaloImgs.add(mOfHaloImg3);
        mOfHaloImgs.add(mOfHaloImg4);

        // The halo list needs no presenter, but each sensor view is given the presenter, so the
        // sensor views are only built when it exists.
        if (mMaintenancePresenter == null) return;

        mOptFluxSensorsViews = new ArrayList<>();
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.FRONT_LEFT,
                mOfStatusPanel1, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.FRONT_RIGHT,
                mOfStatusPanel2, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.REAR_RIGHT,
                mOfStatusPanel3, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.REAR_LEFT,
                mOfStatusPanel4, mMaintenancePresenter));
    }

    /**
     * Motor views take only a position and a panel, so they are built unconditionally, in the same
     * panel 1 to 4 order as the sensors.
     */
    private void initMotorPanels() {
        mMotorsViews = new ArrayList<>();
        mMotorsViews.add(new MotorStatusView(MaintenancePresenter.MotorPosition.FRONT_LEFT,
                mMotorStatusPanel1));
        mMotorsViews.add(new MotorStatusView(MaintenancePresenter.MotorPosition.FRONT_RIGHT,
                mMotorStatusPanel2));
        mMotorsViews.add(new MotorStatusView(MaintenancePresenter.MotorPosition.REAR_RIGHT,
                mMotorStatusPanel3));
        mMotorsViews.add(new MotorStatusView(MaintenancePresenter.MotorPosition.REAR_LEFT,
                mMotorStatusPanel4));
    }

    private void initCameraPanel() {
        mCameraView = new CameraStatusView(mCameraStatusPanel);
    }

    private void initButtons() {
        if (mMaintenancePresenter == null) return;
        // The refresh button asks for all three statuses without checking the connection state,
        // unlike refreshRobotState.
        mRefreshBt.setOnClickListener(view -> {
            mMaintenancePresenter.askSensorsDiagnosis();
            mMaintenancePresenter.askMotorsStatus();
            mMaintenancePresenter.askCameraStatus();
        });
        mRebindBt.setOnClickListener(view -> showBindingView());
    }

    /**
     * Reads the current connection state and decides whether the screen is usable. For example,
     * with a state at or above STATE_ROBOT_READY it requests all statuses, enables the rebind
     * button and removes the overlay. With a lower state it only calls setUiState(true) and leaves
     * the rebind button's enabled state as it was.
     */
    public void refreshRobotState() {
        if (mStateUseCase == null || mMaintenancePresenter == null) return;

        boolean isGoodState = mStateUseCase.getConnectionState() >= BaseConnectionStateManager.STATE_ROBOT_READY ? true
                : false;

        if (isGoodState) {
            mMaintenancePresenter.askSensorsDiagnosis();
            mMaintenancePresenter.askMotorsStatus();
            mMaintenancePresenter.askCameraStatus();
            setRebindBtEnabled(true);
        }

        setUiState(!isGoodState);
    }

    /**
     * The halo animation is stopped on every call. When blocked, the halos are also hidden; when
     * unblocked, they keep their visibility until refreshStatusText starts a new animation.
     */
    private void setUiState(boolean blocked) {
        mBlackOverlayView.setVisibility(blocked ? View.VISIBLE : View.INVISIBLE);
        mRefreshBt.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        mRebindBt.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        for (OptFluxSensorView of : mOptFluxSensorsViews) {
            of.setStatusVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        }
        mOfHalos.stopAnim();
        if (blocked) {
            for (ImageView iv : mOfHaloImgs) {
                iv.setVisibility(View.INVISIBLE);
            }
        }
        mOfPayTopText.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        mOfPayFrontText.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        mOfPayBottomText.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Picks one halo animation and caption from the four sensor states, and an UNBOUND sensor
     * takes priority over a BROKEN or DAMAGED one. For example, BOUND, UNBOUND, BROKEN, BOUND sets
     * both flags, and the unbound animation and caption win. The broken case and the all-good case
     * use the same blink animation and differ only in the caption.
     */
    private void refreshStatusText() {
        boolean hasUnbounded = false;
        boolean hasBroken = false;
        for (OptFluxSensorView of : mOptFluxSensorsViews) {
            if (of.getState() == SensorsDiagnosisUseCase.OptFluxState.BROKEN
                    || of.getState() == SensorsDiagnosisUseCase.OptFluxState.DAMAGED) {
                hasBroken = true;
                continue;
            }
            if (of.getState() == SensorsDiagnosisUseCase.OptFluxState.UNBOUND) {
                hasUnbounded = true;
            }
        }
        if (hasUnbounded) {
            mOfHalos.startUnboundAnim(mOfHaloImgs);
            mRebindTxt.setText(R.string.caption_sensors_status_unbond);
        } else if (hasBroken) {
            mOfHalos.startBoundBlinkAnim(mOfHaloImgs, mOptFluxSensorsViews);
            mRebindTxt.setText(R.string.caption_sensors_status_broken);
        } else {
            mOfHalos.startBoundBlinkAnim(mOfHaloImgs, mOptFluxSensorsViews);
            mRebindTxt.setText(R.string.caption_rebing_of_warning);
        }
    }

    /**
     * Linear search over the four panel sensors; it returns null for any other sensor, such as the
     * payload ones, and callers skip the update in that case.
     */
    private OptFluxSensorView getOptFluxSensor(MaintenancePresenter.OptFluxSensor sensor) {
        for (OptFluxSensorView s : mOptFluxSensorsViews) {
            if (s.getSensor() == sensor) return s;
        }
        return null;
    }

    private MotorStatusView getMotor(MaintenancePresenter.MotorPosition position) {
        for (MotorStatusView m : mMotorsViews) {
            if (m.getMotor() == position) return m;
        }
        return null;
    }

    /**
     * A disabled button stays visible but faded to 20% opacity, so it is still seen while it
     * cannot be pressed.
     */
    private void setRebindBtEnabled(boolean enabled) {
        mRebindBt.setAlpha(enabled ? 1.0f : 0.2f);
        mRebindBt.setEnabled(enabled);
    }

    @Override
    public void onConnectionReset() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // View interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setPayloadSensorsStatus(SensorsDiagnosisUseCase.OptFluxState payTopSensor,
                                        SensorsDiagnosisUseCase.OptFluxState payFrontSensor,
                                        SensorsDiagnosisUseCase.OptFluxState payBottomSensor) {
        // Payload sensors have no panel or halo; each one only updates its caption text and
        // colour.
        setPayloadOfStatus(MaintenancePresenter.OptFluxSensor.PAY_TOP, payTopSensor);
        setPayloadOfStatus(MaintenancePresenter.OptFluxSensor.PAY_FRONT, payFrontSensor);
        setPayloadOfStatus(MaintenancePresenter.OptFluxSensor.PAY_BOTTOM, payBottomSensor);

        // Only the top payload sensor decides the notice, so UNKNOWN on the front or bottom sensor
        // alone does not show it.
        if (payTopSensor == SensorsDiagnosisUseCase.OptFluxState.UNKNOWN) {
            mPayOfStatusUnavailableTxt.setVisibility(View.VISIBLE);
        } else {
            mPayOfStatusUnavailableTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The argument order differs from the panel order: the third argument, backLeft, goes to
     * REAR_LEFT and the fourth, backRight, goes to REAR_RIGHT.
     */
    @Override
    public void setSensorsStatus(SensorsDiagnosisUseCase.OptFluxState frontLeft,
                                 SensorsDiagnosisUseCase.OptFluxState frontRight,
                                 SensorsDiagnosisUseCase.OptFluxState backLeft,
                                 SensorsDiagnosisUseCase.OptFluxState backRight) {
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.FRONT_LEFT, frontLeft);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.FRONT_RIGHT, frontRight);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.REAR_LEFT, backLeft);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.REAR_RIGHT, backRight);

        // setUiState stops the halo animation, so refreshStatusText must run after it to start the
        // right animation again.
        setUiState(false);
        refreshStatusText();
    }

    @Override
    public void setOptFluxPanelState(MaintenancePresenter.OptFluxSensor motor,
                                     SensorsDiagnosisUseCase.OptFluxState state) {
        // The parameter is a sensor, not a motor position; the status text is recomputed even when
        // the sensor has no panel.
        OptFluxSensorView sensorView = getOptFluxSensor(motor);
        if (sensorView != null) {
            sensorView.setViewState(state);
        }
        refreshStatusText();
    }

    /**
     * Sensors already in BROKEN keep that state, while every other state, including DAMAGED,
     * becomes UNBOUND. For example, BOUND, DAMAGED, BROKEN, LOADING becomes UNBOUND, UNBOUND,
     * BROKEN, UNBOUND.
     */
    @Override
    public void setUnboundStatusForAll() {
        for (OptFluxSensorView of : mOptFluxSensorsViews) {
            if (of.getState() != SensorsDiagnosisUseCase.OptFluxState.BROKEN) {
                of.setViewState(SensorsDiagnosisUseCase.OptFluxState.UNBOUND);
            }
        }
        refreshStatusText();
    }

    @Override
    public void requestSensorsStatusFailed(SensorsDiagnosisUseCase.DiagnosisError e) {
        // The threshold here is STATE_ROBOT_PRESENT, not the STATE_ROBOT_READY used elsewhere, so
        // a present but not ready robot keeps the screen unblocked after a failed request.
        setUiState(!(mStateUseCase.getConnectionState() >= BaseConnectionStateManager.STATE_ROBOT_PRESENT));
    }

    @Override
    public void setMotorsStatus(
            MotorStatusUseCase.MotorState frontLeft,
            int frontLeftTemperature,
            long frontLeftSecondsUsed,
            MotorStatusUseCase.MotorState frontRight,
            int frontRightTemperature,
            long frontRightSecondsUsed,
            MotorStatusUseCase.MotorState rearRight,
            int rearRightTemperature,
            long rearRightSecondsUsed,
            MotorStatusUseCase.MotorState rearLeft,
            int rearLeftTemperature,
            long rearLeftSecondsUsed) {

        // Each motor's seconds used go to the seconds parameter, its temperature to temperature.
        setMotorPanelState(MaintenancePresenter.MotorPosition.FRONT_LEFT,
                frontLeft, frontLeftSecondsUsed, frontLeftTemperature);
        setMotorPanelState(MaintenancePresenter.MotorPosition.FRONT_RIGHT,
                frontRight, frontRightSecondsUsed, frontRightTemperature);
        setMotorPanelState(MaintenancePresenter.MotorPosition.REAR_RIGHT,
                rearRight, rearRightSecondsUsed, rearRightTemperature);
        setMotorPanelState(MaintenancePresenter.MotorPosition.REAR_LEFT,
                rearLeft, rearLeftSecondsUsed, rearLeftTemperature);
    }

    @Override
    public void setMotorPanelState(MaintenancePresenter.MotorPosition motor,
                                   MotorStatusUseCase.MotorState state,
                                   long seconds,
                                   int temperature) {
        // A position with no motor panel is ignored.
        MotorStatusView motorView = getMotor(motor);
        if (motorView != null) {
            motorView.setViewState(state, seconds, temperature);
        }
    }

    @Override
    public void setCameraStatus(CameraStatusUseCase.CameraState state,
                                CameraStatusUseCase.HDMIState hdmi,
                                CameraStatusUseCase.SDCardState sd,
                                CameraStatusUseCase.SDCardSizeState sdSize,
                                long totalAll,
                                long freeAll) {
        // Camera values, including the total and free storage counts, are passed through to the
        // camera view unchanged.
        if (mCameraView != null) {
            mCameraView.setViewState(state, hdmi, sd, sdSize, totalAll, freeAll);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ConnectionStateChangeListener / OnAircraftDataUpdateListener impl
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionStateChange(int state) {
        // All view changes are posted to the UI thread. The presenter is checked inside the
        // runnable because onDestroyView may have nulled it between posting and running.
        getActivity().runOnUiThread(() -> {
            if (state >= BaseConnectionStateManager.STATE_ROBOT_READY) {
                if (mMaintenancePresenter == null) return;
                mMaintenancePresenter.askSensorsDiagnosis();
                mMaintenancePresenter.askMotorsStatus();
                mMaintenancePresenter.askCameraStatus();
                setUiState(false);
                setRebindBtEnabled(true);
            } else {
                if (mMaintenancePresenter == null) return;
                setUiState(true);
                mOfHalos.stopAnim();
            }
        });
    }

    @Override
    public void onAircraftDataUpdate(AircraftData data) {
        if (data == null) return;
        if (data.telemetryData == null) return;

        // A runnable is posted only when the button's current enabled state disagrees with the
        // armed state, so repeated telemetry with the same flight state posts nothing.
        if (isArmed(data.telemetryData.flightState) && mRebindBt.isEnabled()) {
            getActivity().runOnUiThread(() -> {
                setRebindBtEnabled(false);
            });

        } else if (!isArmed( data.telemetryData.flightState) && !mRebindBt.isEnabled()) {
            getActivity().runOnUiThread(() -> {
                setRebindBtEnabled(true);
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showBindingView() {
        // A dialog is opened only while a presenter exists, because the dialog is built with it.
        if (mMaintenancePresenter == null) return;
        OptFluxBindingDialog dialog = new OptFluxBindingDialog(getContext(), mMaintenancePresenter);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        // Closing the dialog, by cancel or dismiss, re-checks the connection state and requests
        // fresh statuses, so any binding changes show up on this screen.
        dialog.setOnDismissListener(dialog1 -> refreshRobotState());
    }

    private void setPayloadOfStatus(MaintenancePresenter.OptFluxSensor sensor,
                                    SensorsDiagnosisUseCase.OptFluxState optFluxState) {
        RobotoTextView ofSensorText;
        // Only the three payload sensors have a caption; any other sensor returns without touching
        // the views.
        switch (sensor) {
            case PAY_TOP:
                ofSensorText = mOfPayTopText;
                break;
            case PAY_FRONT:
                ofSensorText = mOfPayFrontText;
                break;
            case PAY_BOTTOM:
                ofSensorText = mOfPayBottomText;
                break;
            default:
                return;
        }
        // States not listed below leave the caption's text and colour as they were; BROKEN and
        // DAMAGED share the red colour but use different captions.
        switch (optFluxState) {
            case UNKNOWN:
                ofSensorText.setText(R.string.caption_of_unknown);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightgray));
                break;
            case LOADING:
                ofSensorText.setText(R.string.caption_of_loading);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case BOUND:
                ofSensorText.setText(R.string.caption_of_ok);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            case UNBOUND:
                ofSensorText.setText(R.string.caption_of_unbound);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_orange));
                break;
            case BROKEN:
                ofSensorText.setText(R.string.caption_of_broken);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_red));
                break;
            case DAMAGED:
                ofSensorText.setText(R.string.caption_of_damaged);
                ofSensorText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_red));
                break;
        }
    }

    /**
     * Returns true only for flightState values 2, 3, 4 and 5; any other value, such as 0 or 6,
     * counts as not armed.
     */
    private boolean isArmed(int state) {
        return (state == 2
                || state == 3
                || state == 4
                || state == 5);
    }
}
