/*
 * Calls through which the maintenance presenter pushes diagnostic results to its screen. They
 * cover motor, optical flux sensor, payload sensor and camera state, resetting all sensors to
 * unbound, and reporting a failed sensor request. Each motor report carries a state, a temperature
 * and a seconds count.
 */
package com.fenvara.GroundStation.views;

import com.fenvara.GroundStation.settings.MaintenancePresenter;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;

/**
 * @brief MVP View interface for maintenance
 */

public interface MaintenanceInterface {

    // ------------------------------------------------------------------------
    // Motors items
    // ------------------------------------------------------------------------

    void setMotorsStatus(MotorStatusUseCase.MotorState motorState1, int temperature1,
                         long seconds1, MotorStatusUseCase.MotorState motorState2, int temperature2, long seconds2,
                         MotorStatusUseCase.MotorState motorState3, int temperature3, long seconds3,
                         MotorStatusUseCase.MotorState motorState4, int temperature4, long seconds4);

    /**
     * Updates one motor panel, where setMotorsStatus carries all four motors in one call; note
     * that here seconds come before temperature, unlike the bulk call.
     */
    void setMotorPanelState(MaintenancePresenter.MotorPosition motor, MotorStatusUseCase.MotorState motorState,
                            long seconds, int temperature);

    // ------------------------------------------------------------------------
    // Optical flux items
    // ------------------------------------------------------------------------

    void setSensorsStatus(SensorsDiagnosisUseCase.OptFluxState state1, SensorsDiagnosisUseCase.OptFluxState state2,
                          SensorsDiagnosisUseCase.OptFluxState state3, SensorsDiagnosisUseCase.OptFluxState state4);

    /**
     * Single-sensor counterpart of setSensorsStatus, addressed by sensor position.
     */
    void setOptFluxPanelState(MaintenancePresenter.OptFluxSensor sensor, SensorsDiagnosisUseCase.OptFluxState state);

    /**
     * The payload entries reuse the OptFluxState type for the left and right sensors and the gyro
     * alike.
     */
    void setPayloadSensorsStatus(SensorsDiagnosisUseCase.OptFluxState stateOFSLeft,
                                 SensorsDiagnosisUseCase.OptFluxState stateOFSRight,
                                 SensorsDiagnosisUseCase.OptFluxState stateGYRO);

    // ------------------------------------------------------------------------
    // Camera items
    // ------------------------------------------------------------------------

    void setCameraStatus(CameraStatusUseCase.CameraState state, CameraStatusUseCase.HDMIState hdmiState,
                         CameraStatusUseCase.SDCardState sdCardState, CameraStatusUseCase.SDCardSizeState sizeState,
                         long totalSpace, long remainingSpace);

    // ------------------------------------------------------------------------
    // Common items
    // ------------------------------------------------------------------------

    void setUnboundStatusForAll();

    /**
     * Receives the reason a sensor diagnosis request failed, as a DiagnosisError value.
     */
    void requestSensorsStatusFailed(SensorsDiagnosisUseCase.DiagnosisError error);
}
