/*
 * Requests a heading reset through the shared flight params updater and passes the integer result
 * to an optional completion listener, which may be null; nothing is registered, so destroy has
 * nothing to release.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.flight.FlightParamsUpdater;

public class ResetAircraftHeadingUseCase {

    private FlightParamsUpdater mFlightParamsUpdater;

    public ResetAircraftHeadingUseCase() {
        mFlightParamsUpdater = GroundStationManager.getFlightParamsUpdater();
    }

    public void resetHeading(OnCompleteListener onCompleteListener) {
        mFlightParamsUpdater.resetHeading(result -> {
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
