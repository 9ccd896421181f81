/*
 * Coordinates a maintenance screen by sending requests for optical-flow sensor diagnosis, sensor
 * binding, motor status and camera status to three use cases, then passing their results to every
 * registered view. Each ask method first pushes LOADING placeholders to the views on the caller's
 * thread, then starts the use case request. Results come back through the listener overrides,
 * which move the work onto the UI thread through the weakly held activity and update each view in
 * mViews. destroy() nulls the views list and the use cases, so the UI-side helpers check mViews
 * for null, while the ask and send methods are only usable before destroy().
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;

import com.fenvara.GroundStation.usecases.CameraStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase.CameraState;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase.HDMIState;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase.SDCardSizeState;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase.SDCardState;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase.MotorState;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase.BindingError;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase.BindingStatus;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase.DiagnosisError;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase.OptFluxState;
import com.fenvara.GroundStation.views.MaintenanceInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MaintenancePresenter implements SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener,
        CameraStatusUseCase.CameraStatusUpdateListener {
    /**
     * Held weakly so the presenter does not keep the activity alive. Every callback checks get()
     * for null and drops the result when the activity is gone or the reference was cleared in
     * destroy().
     */
    private WeakReference<Activity> mActivity;
    /**
     * Plain list with no de-duplication: a view added twice gets every update twice, and
     * removeView removes only its first occurrence.
     */
    private List<MaintenanceInterface> mViews;
    private SensorsDiagnosisUseCase mSensorsDiagnoseUseCase;
    private MotorStatusUseCase mMotorsStatusUseCase;
    private CameraStatusUseCase mCameraStatusUseCase;

    /**
     * Registering this presenter as listener on each new use case is what routes their results
     * into the override methods below.
     */
    public MaintenancePresenter(final Activity activity) {
        mActivity = new WeakReference<>(activity);
        mViews = new ArrayList<>();
        mSensorsDiagnoseUseCase = new SensorsDiagnosisUseCase();
        mSensorsDiagnoseUseCase.setSensorsDiagnoseListener(this);
        mMotorsStatusUseCase = new MotorStatusUseCase();
        mMotorsStatusUseCase.setMotorsDiagnoseListener(this);
        mCameraStatusUseCase = new CameraStatusUseCase();
        mCameraStatusUseCase.setCameraDiagnoseListener(this);
    }

    public void addView(MaintenanceInterface maintenanceView){
        mViews.add(maintenanceView);
    }
    public void removeView(MaintenanceInterface maintenanceView){
        mViews.remove(maintenanceView);
    }

    /**
     * The views list is nulled before anything else, so UI runnables already queued find null and
     * skip their loops. Clearing the activity reference last makes any later callback's get()
     * return null, so nothing more is posted.
     */
    public void destroy(){
        mViews.clear();
        mViews = null;

        mSensorsDiagnoseUseCase.destroy();
        mSensorsDiagnoseUseCase = null;

        mMotorsStatusUseCase.destroy();
        mMotorsStatusUseCase = null;

        mCameraStatusUseCase.destroy();
        mCameraStatusUseCase = null;

        mActivity.clear();
    }

    public void askSensorsDiagnosis(){
        // Seven LOADING states: setSensorsStatus sends the first three to the payload sensor
        // display and the last four to the other sensors.
        setSensorsStatus(OptFluxState.LOADING, OptFluxState.LOADING, OptFluxState.LOADING, OptFluxState.LOADING, OptFluxState.LOADING, OptFluxState.LOADING, OptFluxState.LOADING);
        mSensorsDiagnoseUseCase.askSensorsDiagnosis();
    }
    /**
     * Unlike sendBindSensor, this pushes no LOADING state to the views before sending the request.
     */
    public void sendInitBindSensor(){
        mSensorsDiagnoseUseCase.askInitBinding();
    }

    /**
     * Only the chosen sensor's panel is set to LOADING. The sensor is then turned into its number,
     * for example REAR_RIGHT becomes 2. Payload sensors and WRONG_SENSOR become -1, which is
     * passed on unchanged.
     */
    public void sendBindSensor(OptFluxSensor sensor){
        if (mViews != null) {
            for (MaintenanceInterface view : mViews) {
                if (view != null) {
                    view.setOptFluxPanelState(sensor, OptFluxState.LOADING);
                }
            }
        }
        int sensorNumber = getOptFluxSensorNumber(sensor);
        mSensorsDiagnoseUseCase.askBindSensor(sensorNumber);
    }

    /**
     * Splits the seven states for each view: states 1 to 3 go to setPayloadSensorsStatus and 4 to
     * 7 go to setSensorsStatus. It runs directly from askSensorsDiagnosis and through the UI
     * thread from the callback.
     */
    private void setSensorsStatus( OptFluxState sensorState1, OptFluxState sensorState2, OptFluxState sensorState3,
                                  OptFluxState sensorState4, OptFluxState sensorState5, OptFluxState sensorState6, OptFluxState sensorState7){
        if (mViews != null) {
            for (MaintenanceInterface view : mViews) {
                if (view != null) {
                    view.setPayloadSensorsStatus(sensorState1, sensorState2, sensorState3);
                    view.setSensorsStatus(sensorState4, sensorState5, sensorState6, sensorState7);
                }
            }
        }
    }



    //Implement sensors interface
    @Override
    public void onSensorsStatusReceived( OptFluxState payloadSensor1, OptFluxState payloadSensor2, OptFluxState payloadSensor3,  OptFluxState sensor1,  OptFluxState sensor2,  OptFluxState sensor3,  OptFluxState sensor4) {
        // The use case may call back off the UI thread, so the view update is posted to the UI
        // thread. If there is no activity, the result is dropped.
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(() ->
                    setSensorsStatus(payloadSensor1, payloadSensor2, payloadSensor3, sensor1, sensor2, sensor3, sensor4));
        }
    }

    @Override
    public void onSensorsStatusFailed(DiagnosisError description) {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(() -> {
                // Checked inside the runnable because destroy() may run between posting and
                // execution.
                if (mViews == null) return;
                for (MaintenanceInterface view : mViews){
                    if (view != null) {
                        view.requestSensorsStatusFailed(description);
                    }
                }
            });
        }
    }

    @Override
    public void onInitBindingAck(boolean success) {
        // mViews is checked both before posting and inside the runnable, since destroy() can null
        // it in between. When success is false, nothing changes on any view.
        if (mActivity.get() != null && mViews != null) {
            mActivity.get().runOnUiThread(() -> {
                if (mViews == null) return;
                for (MaintenanceInterface view : mViews){
                    if (view != null) {
                        if (success) {
                            view.setUnboundStatusForAll();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindingAck(int axis, BindingStatus bindingStatus) {
        // A fresh diagnosis is requested before the UI update, even when the activity is gone, but
        // not once destroy() has run.
        // The panel shows BOUND whatever bindingStatus holds.
        if (mSensorsDiagnoseUseCase != null) mSensorsDiagnoseUseCase.askSensorsDiagnosis();
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(() -> {
                // The axis is mapped back to a position, so an axis outside 0 to 3 reaches the
                // views as WRONG_SENSOR.
                OptFluxSensor sensor = getOptFluxSensor(axis);
                if (mViews != null) {
                    for (MaintenanceInterface view : mViews) {
                        if (view != null) {
                            view.setOptFluxPanelState(sensor, OptFluxState.BOUND);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindingFailed(int axis, BindingError bindingError) {
        if (mActivity.get() != null && mViews != null) {
            mActivity.get().runOnUiThread(() -> {
                OptFluxSensor sensor = getOptFluxSensor(axis);
                if (mViews == null) return;
                for (MaintenanceInterface view : mViews) {
                    if (view != null){
                        // Only BINDING_ERROR marks the panel BROKEN. Any other error leaves the
                        // panel as it was, for example still LOADING from sendBindSensor.
                        switch (bindingError) {
                            case BINDING_ERROR:
                                view.setOptFluxPanelState(sensor, OptFluxState.BROKEN);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    public void askMotorsStatus(){
        // Zero temperature and time in use are placeholders shown next to the LOADING states.
        setMotorsStatus(MotorState.LOADING, 0, 0, MotorState.LOADING, 0, 0L, MotorState.LOADING, 0, 0L, MotorState.LOADING, 0, 0L);
        mMotorsStatusUseCase.askMotorsDiagnosis();
    }

    /**
     * Each of the four motors arrives as a state, temperature and seconds-used triple, and the
     * triples are forwarded unchanged to every view.
     */
    void setMotorsStatus(MotorState state1, int temperature1, long secondsUsed1, MotorState state2, int temperature2, long secondsUsed2
            , MotorState state3, int temperature3, long secondsUsed3, MotorState state4, int temperature4, long secondsUsed4) {
        if (mViews != null) {
            for (MaintenanceInterface view : mViews) {
                if (view != null) {
                    view.setMotorsStatus(state1, temperature1, secondsUsed1, state2, temperature2, secondsUsed2, state3, temperature3, secondsUsed3, state4, temperature4, secondsUsed4);
                }
            }
        }
    }

    //Implements motor interface
    @Override
    public void onMotorsStatusReceived(MotorState state1, int temperature1, long secondsUsed1, MotorState state2, int temperature2, long secondsUsed2
            , MotorState state3, int temperature3, long secondsUsed3, MotorState state4, int temperature4, long secondsUsed4) {
        if (mActivity.get() != null) {

            // Posted to the UI thread for the same reason as the sensor callbacks, and dropped if
            // there is no activity.
            mActivity.get().runOnUiThread(() ->
                    setMotorsStatus(state1, temperature1, secondsUsed1, state2, temperature2, secondsUsed2, state3, temperature3, secondsUsed3, state4, temperature4, secondsUsed4));
        }
    }

    /**
     * No view update happens here, so after a failure the views keep whatever was last set, such
     * as the LOADING placeholders from askMotorsStatus.
     */
    @Override
    public void onMotorsStatusFailed() {

    }

    public void askCameraStatus(){
        // Zero total and remaining kilobytes are shown with the LOADING states until real values
        // arrive.
        setCameraStatus(CameraState.LOADING, HDMIState.LOADING, SDCardState.LOADING, SDCardSizeState.LOADING, 0, 0);
        mCameraStatusUseCase.askCameraDiagnosis();
    }

    //Implements camera interface
    @Override
    public void onCameraStatusReceived(CameraState cameraState, HDMIState hdmiState, SDCardState sdCardState, SDCardSizeState sdCardSizeState, long totalKb, long remainingKb) {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(() ->
                    setCameraStatus(cameraState, hdmiState, sdCardState, sdCardSizeState, totalKb, remainingKb));
        }
    }

    /**
     * Like the motor failure callback, this leaves the views showing the LOADING placeholders from
     * askCameraStatus.
     */
    @Override
    public void onCameraStatusFailed() {

    }

    private void setCameraStatus(CameraState cameraState, HDMIState hdmiState, SDCardState sdCardState, SDCardSizeState sdCardSizeState, long totalKb, long remainingKb){
        if (mViews != null) {
            for (MaintenanceInterface view : mViews) {
                if (view != null) {
                    view.setCameraStatus(cameraState, hdmiState ,sdCardState, sdCardSizeState, totalKb, remainingKb);
                }
            }
        }
    }

    // Mapping between sensor positions and the sensor numbers used by the diagnosis use case
    private int getOptFluxSensorNumber(OptFluxSensor sensor){
        // Only the four corner sensors have numbers, 0 to 3. Payload positions and WRONG_SENSOR
        // fall through to -1.
        switch(sensor){
            case FRONT_LEFT :
                return 0;
            case FRONT_RIGHT :
                return 1;
            case REAR_RIGHT :
                return 2;
            case REAR_LEFT :
                return 3;
            default:
                return -1;
        }

    }

    /**
     * Inverse of getOptFluxSensorNumber for 0 to 3, for example 2 gives REAR_RIGHT. Any other
     * value, including -1, gives WRONG_SENSOR, so a payload sensor that goes out as -1 comes back
     * as WRONG_SENSOR.
     */
    private OptFluxSensor getOptFluxSensor(int sensorNumber){
        switch (sensorNumber){
            case 0:
                return OptFluxSensor.FRONT_LEFT;
            case 1:
                return OptFluxSensor.FRONT_RIGHT;
            case 2:
                return OptFluxSensor.REAR_RIGHT;
            case 3:
                return OptFluxSensor.REAR_LEFT;
            default:
                return OptFluxSensor.WRONG_SENSOR;
        }
    }

    public enum MotorPosition{
        FRONT_LEFT, FRONT_RIGHT, REAR_LEFT, REAR_RIGHT, WRONG_MOTOR
    }

    /**
     * The declaration order does not match the sensor numbers: REAR_LEFT has ordinal 5 but number
     * 3. That is why conversion goes through the two switches rather than ordinal().
     */
    public enum OptFluxSensor{
        PAY_TOP, PAY_FRONT, PAY_BOTTOM, FRONT_LEFT, FRONT_RIGHT, REAR_LEFT, REAR_RIGHT, WRONG_SENSOR
    }


}
