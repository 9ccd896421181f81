/*
 * Declares the callbacks a view implements to show OptFlux sensor results: a reset of every
 * status, bulk and per-sensor state updates as SensorsDiagnosisUseCase.OptFluxState values, and
 * separate diagnosis and binding failures.
 */
package com.fenvara.GroundStation.views;

import com.fenvara.GroundStation.settings.MaintenancePresenter;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;

public interface OptFluxSensorInterface {
    void setUnboundStatusForAll();

    /**
     * Takes the payload's current state together with its min and max states in one call.
     */
    void setPayloadSensorsStatus(SensorsDiagnosisUseCase.OptFluxState status, SensorsDiagnosisUseCase.OptFluxState min, SensorsDiagnosisUseCase.OptFluxState max);

    void setSensorsStatus(SensorsDiagnosisUseCase.OptFluxState front, SensorsDiagnosisUseCase.OptFluxState back, SensorsDiagnosisUseCase.OptFluxState bottom, SensorsDiagnosisUseCase.OptFluxState down);

    /**
     * Updates one panel chosen by MaintenancePresenter.OptFluxSensor.
     */
    void setOptFluxPanelState(MaintenancePresenter.OptFluxSensor sensor, SensorsDiagnosisUseCase.OptFluxState state);

    void requestSensorsStatusFailed(SensorsDiagnosisUseCase.DiagnosisError error);

    void bindingSensorFailed(SensorsDiagnosisUseCase.BindingError error);
}
