/*
 * Runs a full-screen walk-through for binding the four OptFlux sensors, driven by a five-step
 * BindingState machine in setBindingState. When built, the dialog registers itself on the
 * MaintenancePresenter as a MaintenanceInterface view. Button taps move it between steps, while
 * the presenter pushes sensor states in through setUnboundStatusForAll and setSensorsStatus. After
 * Next sends the bind request and the presenter reports every sensor unbound, each status update
 * is checked until every sensor is BOUND, BROKEN or DAMAGED, which opens the confirm step with
 * blinking halos. Each step's show method sets every control's visibility, so only that step's
 * buttons appear.
 */
package com.fenvara.GroundStation.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.utils.OptFluxHalos;
import com.fenvara.GroundStation.views.MaintenanceInterface;
import com.fenvara.GroundStation.views.OptFluxSensorView;

import java.util.ArrayList;

public class OptFluxBindingDialog extends Dialog implements MaintenanceInterface {

    /**
     * Steps of the flow as the buttons walk them: Next goes from PLACE_DRONE to BIND, a fully
     * resolved sensor set goes from BIND to CONFIRM_BINDING, Accept or Refuse choose SUCCESS or
     * FAILED, and Retry goes from FAILED back to PLACE_DRONE.
     */
    private enum BindingState {
        PLACE_DRONE,
        BIND,
        CONFIRM_BINDING,
        SUCCESS,
        FAILED
    }

    /**
     * Receives the bind request and keeps this dialog registered as a view until Close, Done or a
     * cancel removes it; the sensor views are given the same presenter.
     */
    private MaintenancePresenter mMaintenancePresenter;

    /**
     * Arms the BIND to CONFIRM_BINDING check. Only setUnboundStatusForAll sets it and every show
     * method clears it, so a status update can advance the flow only after an unbound reset that
     * came in during the current BIND step.
     */
    private boolean mReadyToBind = false;
    /**
     * Null until the constructor's final setBindingState call; setSensorsStatus reads it to decide
     * whether an update may advance the flow.
     */
    private BindingState mBindingState;
    /**
     * One view per sensor, in panel order FRONT_LEFT, FRONT_RIGHT, REAR_RIGHT, REAR_LEFT; lookups
     * go by sensor, never by index.
     */
    private ArrayList<OptFluxSensorView> mOptFluxSensorsViews;

    private OptFluxHalos mOptFluxHalos;
    /**
     * Halo images in panel order 1 to 4, handed together with the sensor views to the halo blink
     * animation.
     */
    private ArrayList<ImageView> mOfHaloImgs;

    private RobotoTextView mDirectiveTxt;
    private RobotoButton mNextBt;
    private RobotoButton mAcceptBt;
    private RobotoButton mRefuseBt;
    private RobotoButton mRetryBt;
    private RobotoButton mDoneBt;
    private ImageButton mCloseBt;
    private ImageView mBindingResultImg;

    /**
     * The motor, camera, diagnosis-error and payload callbacks of the shared interface are left
     * empty, because this dialog only reacts to OptFlux sensor state.
     */
    @Override
    public void setMotorsStatus(MotorStatusUseCase.MotorState motor1State, int motor1Temperature, long motor1SecondsUsed, MotorStatusUseCase.MotorState motor2State, int motor2Temperature, long motor2SecondsUsed, MotorStatusUseCase.MotorState motor3State, int motor3Temperature, long motor3SecondsUsed, MotorStatusUseCase.MotorState motor4State, int motor4Temperature, long motor4SecondsUsed) {

    }

    @Override
    public void setMotorPanelState(MaintenancePresenter.MotorPosition motorPosition, MotorStatusUseCase.MotorState motorState, long seconds, int temperature) {

    }

    @Override
    public void setCameraStatus(CameraStatusUseCase.CameraState cameraState, CameraStatusUseCase.HDMIState hdmiState, CameraStatusUseCase.SDCardState sdCardState, CameraStatusUseCase.SDCardSizeState sdCardSizeState, long sizeValue, long freeValue) {

    }

    /**
     * Applies the four states by sensor, then may advance the flow. Views are matched through
     * getOptFluxSensor, so state3 reaches the REAR_LEFT view in panel 4 and state4 reaches the
     * REAR_RIGHT view in panel 3.
     */
    @Override
    public void setSensorsStatus(SensorsDiagnosisUseCase.OptFluxState state1, SensorsDiagnosisUseCase.OptFluxState state2, SensorsDiagnosisUseCase.OptFluxState state3, SensorsDiagnosisUseCase.OptFluxState state4) {
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.FRONT_LEFT, state1);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.FRONT_RIGHT, state2);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.REAR_LEFT, state3);
        setOptFluxPanelState(MaintenancePresenter.OptFluxSensor.REAR_RIGHT, state4);

        // Handle binding state transition
        if(mBindingState == BindingState.BIND && mReadyToBind) {
            if(checkIfAllBound()) {
                setBindingState(BindingState.CONFIRM_BINDING);
            }
        }
    }

    @Override
    public void requestSensorsStatusFailed(SensorsDiagnosisUseCase.DiagnosisError error) {

    }

    /**
     * A sensor with no matching view is skipped without error, since getOptFluxSensor returns null
     * for it.
     */
    @Override
    public void setOptFluxPanelState(MaintenancePresenter.OptFluxSensor of, SensorsDiagnosisUseCase.OptFluxState state) {
        OptFluxSensorView ofView = getOptFluxSensor(of);
        if(ofView != null) {
            ofView.setViewState(state);
        }
    }

    /**
     * Marks the start of a binding round: arms the confirm check, then puts every panel in UNBOUND
     * with its binding button shown.
     */
    @Override
    public void setUnboundStatusForAll() {
        mReadyToBind = true;
        for(OptFluxSensorView ofView : mOptFluxSensorsViews) {
            ofView.showBindingButton(true);
            ofView.setViewState(SensorsDiagnosisUseCase.OptFluxState.UNBOUND);
        }
    }

    @Override
    public void setPayloadSensorsStatus(SensorsDiagnosisUseCase.OptFluxState dCamState, SensorsDiagnosisUseCase.OptFluxState dCamState1, SensorsDiagnosisUseCase.OptFluxState dCamState2)
    {

    }

    /**
     * Linear search over the sensor views; returns the first view whose sensor matches, or null
     * when none does.
     */
    private OptFluxSensorView getOptFluxSensor(MaintenancePresenter.OptFluxSensor of) {
        for(OptFluxSensorView ofView : mOptFluxSensorsViews) {
            if(ofView.getSensor() == of) {
                return ofView;
            }
        }
        return null;
    }

    /**
     * Registers with the presenter, builds the views, wires the buttons, and finally enters
     * PLACE_DRONE, which hides the sensor panels and halos.
     */
    public OptFluxBindingDialog(Context context , MaintenancePresenter presenter) {
        super(context);

        mMaintenancePresenter = presenter;
        mMaintenancePresenter.addView(this);

        // Runs the blink animation started in CONFIRM_BINDING and stopped on entering PLACE_DRONE
        // or BIND.
        mOptFluxHalos = new OptFluxHalos();

        // Inflate the layout
        LayoutInflater li = LayoutInflater.from(context);
        View rootView = li.inflate(R.layout.maintenance_of_binding_pane, null, false);
        setContentView(rootView);

        // Gives the window a partly transparent black backdrop, and the next line stretches it
        // over the whole screen.
        this.getWindow().getDecorView().setBackgroundColor(0xcc000000);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Initialize views
        mCloseBt = rootView.findViewById(R.id.btn_of_binding_close);
        mAcceptBt = rootView.findViewById(R.id.btn_of_binding_yes);
        mRefuseBt = rootView.findViewById(R.id.btn_of_binding_no);
        mNextBt = rootView.findViewById(R.id.btn_of_binding_next);
        mRetryBt = rootView.findViewById(R.id.btn_of_binding_retry);
        mDoneBt = rootView.findViewById(R.id.btn_of_binding_done);
        mDirectiveTxt = rootView.findViewById(R.id.txt_maintenance_rebind_if_wrong);
        mBindingResultImg = rootView.findViewById(R.id.img_of_binding_success);
        initSensorPanels(rootView);

        // Unregistering before dismiss stops the presenter from calling into a dialog that is no
        // longer shown. The Done button does the same, and so does a cancel by back or an
        // outside touch.
        mCloseBt.setOnClickListener((v)->{
            mMaintenancePresenter.removeView(this);
            dismiss();
        });

        // Next is visible only in PLACE_DRONE; entering BIND sends the bind request.
        mNextBt.setOnClickListener((v)->{
            setBindingState(BindingState.BIND);
        });

        // Accept and Refuse are visible only in CONFIRM_BINDING and take the user's answer; no
        // sensor state is checked here.
        mAcceptBt.setOnClickListener((v)->{
            setBindingState(BindingState.SUCCESS);
        });

        mRefuseBt.setOnClickListener((v)->{
            setBindingState(BindingState.FAILED);
        });

        // Retry, visible only in FAILED, goes back to the placement step rather than resending the
        // request; the next tap on Next sends it again.
        mRetryBt.setOnClickListener((v)->{
            setBindingState(BindingState.PLACE_DRONE);
        });

        mDoneBt.setOnClickListener((v)->{
            mMaintenancePresenter.removeView(this);
            dismiss();
        });

        setOnCancelListener((dialog)->{
            mMaintenancePresenter.removeView(this);
        });

        // Sets the first screen; without this call mBindingState stays null and every control
        // keeps the visibility the layout gives it.
        setBindingState(BindingState.PLACE_DRONE);
    }

    /**
     * Wraps the four status panels in OptFluxSensorView objects and collects the halo images; must
     * run before any show method, which loops over both lists.
     */
    private void initSensorPanels(View root) {
        mOptFluxSensorsViews = new ArrayList<OptFluxSensorView>();

        View statusPanel1 = root.findViewById(R.id.of_status_panel_1);
        View statusPanel2 = root.findViewById(R.id.of_status_panel_2);
        View statusPanel3 = root.findViewById(R.id.of_status_panel_3);
        View statusPanel4 = root.findViewById(R.id.of_status_panel_4);

        mOfHaloImgs = new ArrayList<>();
        mOfHaloImgs.add(root.findViewById(R.id.of_halo_img_1));
        mOfHaloImgs.add(root.findViewById(R.id.of_halo_img_2));
        mOfHaloImgs.add(root.findViewById(R.id.of_halo_img_3));
        mOfHaloImgs.add(root.findViewById(R.id.of_halo_img_4));

        // Panel 3 holds REAR_RIGHT and panel 4 holds REAR_LEFT, so panel order differs from the
        // argument order of setSensorsStatus.
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.FRONT_LEFT, statusPanel1, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.FRONT_RIGHT, statusPanel2, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.REAR_RIGHT, statusPanel3, mMaintenancePresenter));
        mOptFluxSensorsViews.add(new OptFluxSensorView(MaintenancePresenter.OptFluxSensor.REAR_LEFT, statusPanel4, mMaintenancePresenter));

        View motorStatusPanel1 = root.findViewById(R.id.motor_status_panel_1);
        View motorStatusPanel2 = root.findViewById(R.id.motor_status_panel_2);
        View motorStatusPanel3 = root.findViewById(R.id.motor_status_panel_3);
        View motorStatusPanel4 = root.findViewById(R.id.motor_status_panel_4);

        // The layout also holds four motor panels, which this dialog never uses, so they are
        // removed from the layout.
        motorStatusPanel1.setVisibility(View.GONE);
        motorStatusPanel2.setVisibility(View.GONE);
        motorStatusPanel3.setVisibility(View.GONE);
        motorStatusPanel4.setVisibility(View.GONE);
    }

    /**
     * Stores the step before redrawing, so the next setSensorsStatus call sees it. Halos are
     * stopped on entering PLACE_DRONE or BIND and started only in CONFIRM_BINDING; SUCCESS and
     * FAILED leave the animation as it is.
     */
    private void setBindingState(BindingState bindingState) {
        mBindingState = bindingState;

        switch(bindingState) {
            case PLACE_DRONE:
                showPlaceDroneUi();
                mOptFluxHalos.stopAnim();
                break;

            case BIND:
                // The bind request goes out before the redraw; showBindUi, called after it, clears
                // mReadyToBind.
                mMaintenancePresenter.sendInitBindSensor();
                showBindUi();
                mOptFluxHalos.stopAnim();
                break;

            case CONFIRM_BINDING:
                showConfirmBindingUi();
                // showConfirmBindingUi has just hidden every halo; the animation is started on
                // those images afterwards.
                mOptFluxHalos.startBoundBlinkAnim(mOfHaloImgs, mOptFluxSensorsViews);
                break;

            case SUCCESS:
                showSuccessUi();
                break;

            case FAILED:
                showFailedUi();
                break;
            default:
                break;
        }
    }

    /**
     * Show the instructions to place the drone before binding.
     */
    private void showPlaceDroneUi() {
        mReadyToBind = false;
        mDirectiveTxt.setText(R.string.caption_of_binding_directive_1);
        mNextBt.setVisibility(View.VISIBLE);
        mAcceptBt.setVisibility(View.INVISIBLE);
        mRefuseBt.setVisibility(View.INVISIBLE);
        mRetryBt.setVisibility(View.INVISIBLE);
        mDoneBt.setVisibility(View.INVISIBLE);
        mCloseBt.setVisibility(View.VISIBLE);
        mBindingResultImg.setVisibility(View.INVISIBLE);
        // Sensor panels and halos stay hidden until BIND.
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            sensorView.setVisibility(View.INVISIBLE);
        }
        for (ImageView ofHalo : mOfHaloImgs) {
            ofHalo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the sensor panels and a message while binding is running.
     */
    private void showBindUi() {
        mReadyToBind = false;
        mDirectiveTxt.setText(R.string.caption_of_binding_directive_2);
        mNextBt.setVisibility(View.INVISIBLE);
        mAcceptBt.setVisibility(View.INVISIBLE);
        mRefuseBt.setVisibility(View.INVISIBLE);
        mRetryBt.setVisibility(View.INVISIBLE);
        mDoneBt.setVisibility(View.INVISIBLE);
        mCloseBt.setVisibility(View.INVISIBLE);
        mBindingResultImg.setVisibility(View.INVISIBLE);
        // BIND is the only step that shows the sensor panels, with their status parts made visible
        // as well.
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            sensorView.setVisibility(View.VISIBLE);
            sensorView.setStatusVisibility(View.VISIBLE);
        }
        for (ImageView ofHalo : mOfHaloImgs) {
            ofHalo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the UI after binding process and ask user to accept or refuse the result.
     */
    private void showConfirmBindingUi() {
        mReadyToBind = false;
        mDirectiveTxt.setText(R.string.caption_of_binding_directive_3);
        mNextBt.setVisibility(View.INVISIBLE);
        mAcceptBt.setVisibility(View.VISIBLE);
        mRefuseBt.setVisibility(View.VISIBLE);
        mRetryBt.setVisibility(View.INVISIBLE);
        mDoneBt.setVisibility(View.INVISIBLE);
        mCloseBt.setVisibility(View.VISIBLE);
        mBindingResultImg.setVisibility(View.INVISIBLE);
        // Panels are hidden again once the round is resolved.
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            sensorView.setVisibility(View.INVISIBLE);
        }
        for (ImageView ofHalo : mOfHaloImgs) {
            ofHalo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the screen to inform user binding succeeded.
     */
    private void showSuccessUi() {
        mReadyToBind = false;
        mDirectiveTxt.setText(R.string.caption_of_binding_directive_4);
        mNextBt.setVisibility(View.INVISIBLE);
        mAcceptBt.setVisibility(View.INVISIBLE);
        mRefuseBt.setVisibility(View.INVISIBLE);
        mRetryBt.setVisibility(View.INVISIBLE);
        mDoneBt.setVisibility(View.VISIBLE);
        mCloseBt.setVisibility(View.VISIBLE);
        // The result image is visible only in this step, showing the success drawable.
        mBindingResultImg.setVisibility(View.VISIBLE);
        mBindingResultImg.setImageResource(R.drawable.update_success);
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            sensorView.setVisibility(View.INVISIBLE);
        }
        for (ImageView ofHalo : mOfHaloImgs) {
            ofHalo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the screen to inform user binding failed, ask him to retry.
     */
    private void showFailedUi() {
        mReadyToBind = false;
        mDirectiveTxt.setText(R.string.caption_of_binding_directive_5);
        mNextBt.setVisibility(View.INVISIBLE);
        mAcceptBt.setVisibility(View.INVISIBLE);
        mRefuseBt.setVisibility(View.INVISIBLE);
        mRetryBt.setVisibility(View.VISIBLE);
        mDoneBt.setVisibility(View.INVISIBLE);
        mCloseBt.setVisibility(View.VISIBLE);
        mBindingResultImg.setVisibility(View.INVISIBLE);
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            sensorView.setVisibility(View.INVISIBLE);
        }
        for (ImageView ofHalo : mOfHaloImgs) {
            ofHalo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts down from the number of views, treating BOUND, BROKEN and DAMAGED as resolved. With
     * four views, three BOUND and one UNBOUND, the count ends at 1 and the result is false; once
     * the fourth reports DAMAGED it reaches 0 and the result is true. An empty list returns true
     * at once.
     */
    private boolean checkIfAllBound() {
        int remainingOuFluxSensors = mOptFluxSensorsViews.size();
        for(OptFluxSensorView sensorView : mOptFluxSensorsViews) {
            if(sensorView.getState() == SensorsDiagnosisUseCase.OptFluxState.BOUND
                    || sensorView.getState() == SensorsDiagnosisUseCase.OptFluxState.BROKEN
                    || sensorView.getState() == SensorsDiagnosisUseCase.OptFluxState.DAMAGED ) {
                remainingOuFluxSensors--;
            }
        }
        return remainingOuFluxSensors <= 0;
    }
}
