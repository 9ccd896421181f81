/*
 * Runs sensor diagnosis and binding over the local pipeline command transmitter and reports
 * results to one SensorsDiagnosisUpdateListener. askSensorsDiagnosis requests the raw sensor
 * states, which come back through onGetSensorsDiagnosisCommandResult and are mapped to
 * OptFluxState values for the listener. askInitBinding sets a flag and runs a diagnosis first, and
 * the init-binding command is sent only after a successful reply. askBindSensor binds one sensor
 * and reports through BindingCommandAck. With DEBUG_MSG set, each send is replaced by a simulated
 * reply delivered synchronously.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class SensorsDiagnosisUseCase implements FlinkCommandTransmitter.OnGetSensorsDiagnosisCommandResultCallback {

    private static final String TAG = "SensorsDiagnosis";

    private static final boolean DEBUG_MSG = false;

    private SensorsDiagnosisUpdateListener mListener;

    /**
     * Set by askInitBinding and consumed by the next diagnosis reply; it is cleared after every
     * reply, successful or not, so one request triggers at most one init-binding command.
     */
    private boolean mIsAskingFullBinding = false;

    private FlinkCommandTransmitter mTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

    public SensorsDiagnosisUseCase() {
        mListener = null;
    }

    public enum BindingStatus {
        SUCCESS,
        ALREADY_BOUND,
        SENSOR_UNREACHABLE,
        UNKNOWN_STATUS
    }

    public enum BindingError {
        BINDING_ERROR
    }

    public enum DiagnosisError {
        DIAGNOSIS_ERROR
    }

    public enum OptFluxState {
        LOADING,
        BOUND,
        UNBOUND,
        BROKEN,
        DAMAGED,
        UNKNOWN
    }

    /**
     * The listener is captured when the ack is built, so a later setSensorsDiagnoseListener does
     * not affect commands already sent. It must be non-null because onCommandResult calls it
     * without a check.
     */
    public class InitBindingCommandAck implements FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback {

        private SensorsDiagnosisUpdateListener mCallback;

        public InitBindingCommandAck(SensorsDiagnosisUpdateListener callback) {
            mCallback = callback;
        }

        @Override
        public void onCommandResult(int result) {
            if(result == 0) {
                Timber.tag(TAG).v("Sensor binding process initiated successfully.");
                // Result 0 is reported as true; any other code is reported as false.
                mCallback.onInitBindingAck(true);
            } else {
                Timber.tag(TAG).w("Failed to initialize sensor binding process." + result);
                mCallback.onInitBindingAck(false);
            }
        }
    }

    /**
     * Result 0 goes to onBindingAck with SUCCESS; any other code goes to onBindingFailed with
     * BINDING_ERROR. The captured listener must be non-null.
     */
    public class BindingCommandAck implements FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback {

        private SensorsDiagnosisUpdateListener mCallback;
        private int mSensorNumber;

        public BindingCommandAck(SensorsDiagnosisUpdateListener callback, int sensorNumber) {
            mSensorNumber = sensorNumber;
            mCallback = callback;
        }

        @Override
        public void onCommandResult(int result) {
            if(result == 0) {
                Timber.tag(TAG).v("Sensor (" + mSensorNumber + ") bound successfully.");
                SensorsDiagnosisUseCase.BindingStatus status = SensorsDiagnosisUseCase.BindingStatus.SUCCESS;
                mCallback.onBindingAck(mSensorNumber, status);
            } else {
                Timber.tag(TAG).w("Failed to bind sensor (" + mSensorNumber + "); result: " + result);
                mCallback.onBindingFailed(mSensorNumber, BindingError.BINDING_ERROR);
            }
        }
    }

    public void setSensorsDiagnoseListener(SensorsDiagnosisUpdateListener listener) {
        mListener = listener;
    }

    /**
     * After this runs, the request methods must not be called again, because they use the
     * transmitter without a null check. A reply already on its way is still handled, but it is not
     * reported and does not start init binding.
     */
    public void destroy() {
        mListener = null;
        mTransmitter = null;
    }

    @Override
    public void onGetSensorsDiagnosisCommandResult(int result, int[] sensorsStates) {
        if(result == 0) {
            Timber.tag(TAG).v("onGetGetSensorsDiagnosisCommandResult: [" +
                    sensorsStates[0] + ", " +
                    sensorsStates[1] + ", " +
                    sensorsStates[2] + ", " +
                    sensorsStates[3] + ", " +
                    sensorsStates[4] + ", " +
                    sensorsStates[5] + ", " +
                    sensorsStates[6] + "]");

            OptFluxState fState0 = getOptFluxState(sensorsStates[0]);
            OptFluxState fState1 = getOptFluxState(sensorsStates[1]);
            OptFluxState fState2 = getOptFluxState(sensorsStates[2]);
            OptFluxState fState3 = getOptFluxState(sensorsStates[3]);
            OptFluxState fState4 = getOptFluxState(sensorsStates[4]);
            OptFluxState fState5 = getOptFluxState(sensorsStates[5]);
            OptFluxState fState6 = getOptFluxState(sensorsStates[6]);

            if(mListener != null) {
                mListener.onSensorsStatusReceived(fState0, fState1, fState2, fState3, fState4, fState6, fState5);
            }

            // The init-binding command goes out only after a successful diagnosis and only while
            // destroy has not cleared the transmitter.
            if(mIsAskingFullBinding && mTransmitter != null) {
                mIsAskingFullBinding = false;
                askFullBindingAfterStatesReceived();
            }
        } else {
            Timber.tag(TAG).w("Failed to diagnose sensors status; result: " + result);

            if(mListener != null) {
                mListener.onSensorsStatusFailed(DiagnosisError.DIAGNOSIS_ERROR);
            }
        }

        // Also clears the flag on the failure path, so a later plain diagnosis does not start
        // binding.
        mIsAskingFullBinding = false;
    }

    public interface SensorsDiagnosisUpdateListener {
        void onInitBindingAck(boolean isInitBindingSuccessfully);
        void onSensorsStatusReceived(OptFluxState state0, OptFluxState state1, OptFluxState state2,
                                     OptFluxState state3, OptFluxState state4, OptFluxState state5,
                                     OptFluxState state6);
        void onSensorsStatusFailed(DiagnosisError error);

        void onBindingAck(int sensorNumber, SensorsDiagnosisUseCase.BindingStatus status);
        void onBindingFailed(int sensorNumber, BindingError error);

    }

    // Simulated responses, used only when DEBUG_MSG is set
    private void defaultSensorsDiagnosisResult() {
        // The simulated states map to UNKNOWN, BOUND, BROKEN and then UNBOUND for the remaining
        // four.
        onGetSensorsDiagnosisCommandResult(0, new int[]{-1,0,2,1,1,1,1});
    }

    public void askSensorsDiagnosis() {
        if(DEBUG_MSG) {
            defaultSensorsDiagnosisResult();
        } else {
            mTransmitter.sendGetSensorsDiagnosisCommand(this);
        }
    }

    /**
     * The flag must be set before the request, because with DEBUG_MSG the reply arrives
     * synchronously inside askSensorsDiagnosis.
     */
    public void askInitBinding() {
        mIsAskingFullBinding = true;
        askSensorsDiagnosis();
    }

    private void askFullBindingAfterStatesReceived() {
        if(DEBUG_MSG) {
            acknowledgeInitBinding(new InitBindingCommandAck(mListener));
        } else {
            InitBindingCommandAck ack = new InitBindingCommandAck(mListener);
            mTransmitter.sendInitSensorBindingCommand(ack);
        }
    }

    private static void acknowledgeInitBinding(final InitBindingCommandAck ack) {
        ack.onCommandResult(0);
    }

    public void askBindSensor(final int sensorNumber) {
        BindingCommandAck bindingCommandAck = new BindingCommandAck(mListener, sensorNumber);
        if(DEBUG_MSG) {
            acknowledgeBindSensor(sensorNumber, bindingCommandAck);
        } else {
            mTransmitter.sendBindSensorCommand(sensorNumber, bindingCommandAck);
        }
    }

    /**
     * Simulated reply: sensors 0 and 1, and any negative number, get result 0 and are reported
     * bound; sensor 2 and above get result 1 and are reported as failed.
     */
    private static void acknowledgeBindSensor(final int sensorNumber, final BindingCommandAck ack) {
        int result = 1;
        if(sensorNumber < 2) {
            result = 0;
        }
        ack.onCommandResult(result);
    }

    /**
     * Maps -1 to UNKNOWN, 0 to BOUND, 1 to UNBOUND, 2 to BROKEN and 3 to DAMAGED; any other value,
     * such as 4 or -2, becomes LOADING.
     */
    private OptFluxState getOptFluxState(int state) {
        OptFluxState fState;
        switch (state) {
            case -1:
                fState = OptFluxState.UNKNOWN;
                break;
            case 0:
                fState = OptFluxState.BOUND;
                break;
            case 1:
                fState = OptFluxState.UNBOUND;
                break;
            case 2:
                fState = OptFluxState.BROKEN;
                break;
            case 3:
                fState = OptFluxState.DAMAGED;
                break;
            default:
                fState = OptFluxState.LOADING;
        }

        return fState;
    }

}
