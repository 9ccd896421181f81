/*
 * Requests an altitude reset through the shared flight params updater and passes the integer
 * result to an optional completion listener, which may be null; nothing is registered, so destroy
 * has nothing to release.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.flight.FlightParamsUpdater;

public class ResetAircraftAltitudeUseCase {

    private FlightParamsUpdater mFlightParamsUpdater;

    public ResetAircraftAltitudeUseCase() {
        mFlightParamsUpdater = GroundStationManager.getFlightParamsUpdater();
    }

    public void resetAltitude(OnCompleteListener onCompleteListener) {
        mFlightParamsUpdater.resetAltitude(result -> {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(result);
            }
        });
    }

    public void destroy() {}

    public interface OnCompleteListener {
        void onComplete(int result);
    }
}
