/*
 * Sends flight parameter commands (controls mode, speed control mode, magnetometer status, time
 * unlock code) through the shared flight params updater and reports each command's integer result
 * to an optional completion listener. No state is kept between calls and nothing is registered, so
 * destroy has nothing to release.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.flight.FlightParamsUpdater;

public class FlightParamsUpdateUseCase {

    private FlightParamsUpdater mFlightParamsUpdater;

    public  FlightParamsUpdateUseCase(){
        mFlightParamsUpdater = GroundStationManager.getFlightParamsUpdater();
    }

    public void setControlsMode(int controlMode,OnCompleteListener onCompleteListener){
        // Each wrapper lambda checks for a null completion listener, so callers may pass null when
        // they do not need the result.
        mFlightParamsUpdater.setFlightControlsMode(controlMode, result -> {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(result);
            }
        });
    }

    /**
     * isVirtual is an int, not a boolean, and is forwarded unchanged together with
     * speedControlMode.
     */
    public void setSpeedControlMode(int speedControlMode,int isVirtual,OnCompleteListener onCompleteListener){
        mFlightParamsUpdater.setFlightSpeedControlMode(speedControlMode,isVirtual, result -> {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(result);
            }
        });
    }

    public void setMagnetometerStatus(boolean enable,OnCompleteListener onCompleteListener){
        mFlightParamsUpdater.setMagnetometerStatus(enable, result -> {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(result);
            }
        });
    }

    public void sendTimeUnlockCode(byte[] timeUnlockCode,OnCompleteListener onCompleteListener){
        mFlightParamsUpdater.sendTimeUnlockCode(timeUnlockCode, result -> {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(result);
            }
        });
    }

    public void destroy(){

    }

    public interface OnCompleteListener {
        void onComplete(int result);
    }
}
