/*
 * Requests a diagnosis of four motors over the local pipeline command transmitter and hands the
 * decoded result to one optional listener. askMotorsDiagnosis passes this object as the callback.
 * The result code then chooses one of two paths. On success each raw state code becomes a
 * MotorState and the state, temperature and seconds of use are forwarded for every motor; on
 * failure only onMotorsStatusFailed is signalled. destroy clears both the listener and the
 * transmitter.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class MotorStatusUseCase implements FlinkCommandTransmitter.OnGetMotorsDiagnosisCommandResultCallback {

    /**
     * Motor use thresholds in seconds, matching the long seconds-of-use values: 23 * 3600 = 82800,
     * 20 * 3600 = 72000 for the warning level, and 25 * 3600 = 90000 for the maximum.
     */
    public static final int E2_MOTOR_HOURS_23H_THRESHOLD = 23 * 3600;
    public static final int E2_MOTOR_HOURS_WARNING_THRESHOLD = 20 * 3600;
    public static final int E2_MOTOR_HOURS_MAX_THRESHOLD = 25 * 3600;

    private static final String TAG = "MotorStatusUseCase";

    private MotorsStatusUpdateListener mListener;
    private FlinkCommandTransmitter mTransmitter;
    private static final boolean DEBUG_MSG = false;

    public MotorStatusUseCase() {
        mListener = null;

        mTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
    }

    public void setMotorsDiagnoseListener(MotorsStatusUpdateListener mListener) {
        this.mListener = mListener;
    }

    public void destroy() {
        mListener = null;
        mTransmitter = null;
    }

    @Override
    public void onGetMotorsDiagnosisCommandResult(int result,
                                                  int[] motorStates,
                                                  int[] motorTemperatures,
                                                  long[] motorsSecondsOfUse) {
        Timber.tag(TAG).v("onGetMotorsDiagnosisCommandResult, result: " + result);

        // Only a result of 0 counts as success; any other value takes the failure path, and the
        // arrays are not read.
        if (result == 0) {
            // The success path reads indexes 0 to 3 of all three arrays, so each must hold at
            // least four entries, or an ArrayIndexOutOfBoundsException is thrown before the
            // listener is reached.
            Timber.tag(TAG).v(
                    "onGetMotorsDiagnosisCommandResult: " +
                            "[" + motorStates[0] + ", " + motorTemperatures[0] + ", " + motorsSecondsOfUse[0] + "; " +
                            motorStates[1] + ", " + motorTemperatures[1] + ", " + motorsSecondsOfUse[1] + "; " +
                            motorStates[2] + ", " + motorTemperatures[2] + ", " + motorsSecondsOfUse[2] + "; " +
                            motorStates[3] + ", " + motorTemperatures[3] + ", " + motorsSecondsOfUse[3] + "]");

            MotorState motorState0 = getMotorState(motorStates[0]);
            MotorState motorState1 = getMotorState(motorStates[1]);
            MotorState motorState2 = getMotorState(motorStates[2]);
            MotorState motorState3 = getMotorState(motorStates[3]);

            int motor0Temperature = motorTemperatures[0];
            int motor1Temperature = motorTemperatures[1];
            int motor2Temperature = motorTemperatures[2];
            int motor3Temperature = motorTemperatures[3];

            long motorsSecondsOfUse0 = motorsSecondsOfUse[0];
            long motorsSecondsOfUse1 = motorsSecondsOfUse[1];
            long motorsSecondsOfUse2 = motorsSecondsOfUse[2];
            long motorsSecondsOfUse3 = motorsSecondsOfUse[3];

            // Without a listener the result is only logged.
            if (mListener != null) {
                mListener.onMotorsStatusReceived(motorState0, motor0Temperature, motorsSecondsOfUse0,
                        motorState1, motor1Temperature, motorsSecondsOfUse1,
                        motorState2, motor2Temperature, motorsSecondsOfUse2,
                        motorState3, motor3Temperature, motorsSecondsOfUse3);
            }

        } else {
            Timber.tag(TAG).w("onGetMotorsDiagnosisCommandResult: " +
                    "Failed to diagnose motors status; result: " + result);

            if (mListener != null) {
                mListener.onMotorsStatusFailed();
            }
        }
    }

    /**
     * Feeds fixed sample values through the success path. The times in use sit around the
     * thresholds: 20 * 3600 - 1 is one second under the warning level, and 25 * 3600 + 61 is past
     * the max.
     */
    private void simulateMotorsDiagnosisResult() {
        int[] mMotorStates = {0x00, 0x01, 0x02, 0x00};
        long[] mMotorsSecondsOfUse = {25 * 3600L, 20 * 3600L - 1, 25 * 3600 + 61, 25 * 3600 - 1};
        int[] mMotorTemperatures = {0x2D, 0x2E, 0x32, 0x34};

        onGetMotorsDiagnosisCommandResult(
                0,
                mMotorStates,
                mMotorTemperatures,
                mMotorsSecondsOfUse
        );
    }

    public void askMotorsDiagnosis() {
        // The transmitter calls back into onGetMotorsDiagnosisCommandResult. This must not run
        // after destroy, which sets mTransmitter to null.
        mTransmitter.sendGetMotorsDiagnosisCommand(this);
    }

    /**
     * Values a listener receives; LOADING also covers every raw code outside 0 to 6.
     */
    public enum MotorState {
        LOADING,
        READY,
        COM_ERR,
        THERMAL_THROTTLING_COIL,
        THERMAL_THROTTLING_MCU,
        THERMAL_THROTTLING_BOTH,
        MOTORS_OFF,
        NOT_READY
    }

    /**
     * Maps raw codes as follows: 0 is READY; 1, 2 and 3 are coil, MCU and both-sides throttling; 4
     * is COM_ERR; 5 is MOTORS_OFF; 6 is NOT_READY. 7, 8 and any other value, negatives included,
     * become LOADING. For example, the sample state 0x02 maps to THERMAL_THROTTLING_MCU.
     */
    private MotorState getMotorState(int motorState) {
        switch (motorState) {
            case 0:
                return MotorState.READY;
            case 1:
                return MotorState.THERMAL_THROTTLING_COIL;
            case 2:
                return MotorState.THERMAL_THROTTLING_MCU;
            case 3:
                return MotorState.THERMAL_THROTTLING_BOTH;
            case 4:
                return MotorState.COM_ERR;
            case 5:
                return MotorState.MOTORS_OFF;
            case 6:
                return MotorState.NOT_READY;
            case 7:
            case 8:
            default: return MotorState.LOADING;
        }
    }

    /**
     * Motor hour bands named after the 23 and 25 hour thresholds above.
     */
    public enum MotorHoursThreshold {
        HIGHER_THAN_23,
        HIGHER_THAN_25,
        LESS_THAN_23
    }

    /**
     * Receives state, temperature and seconds of use for each motor in index order 0 to 3, or a
     * failure signal; when a listener is set, exactly one of the two methods is called per
     * diagnosis result.
     */
    public interface MotorsStatusUpdateListener {
        void onMotorsStatusReceived(MotorState motor0State, int motor0Temperature, long motor0SecondsUsed,
                                    MotorState motor1State, int motor1Temperature, long motor1SecondsUsed,
                                    MotorState motor2State, int motor2Temperature, long motor2SecondsUsed,
                                    MotorState motor3State, int motor3Temperature, long motor3SecondsUsed);

        void onMotorsStatusFailed();
    }
}
