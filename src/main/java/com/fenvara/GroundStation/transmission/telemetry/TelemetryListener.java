package com.fenvara.GroundStation.transmission.telemetry;

/**
 * Implementations must accept a null argument as well as real data.
 */
public interface TelemetryListener {

    /**
     * Notification when telemetry data is updated
     *
     * @param telemetry the new telemetry data, null in case of connection loss
     */
    void onTelemetryUpdate(TelemetryData telemetry);
}
