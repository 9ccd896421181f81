/*
 * Relays temperature readings from the shared temperature reader to at most one
 * TemperatureListener, passing the three integer readings in the order they arrive. The
 * constructor registers this object with the reader, and updates are dropped while no listener is
 * set.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.sensing.TemperatureReader;

public class TemperatureReadingUseCase implements TemperatureReader.OnTemperatureUpdateListener {

    private TemperatureListener mTemperatureListener;

    private TemperatureReader mTemperatureReader = GroundStationManager.getTemperatureReader();

    public TemperatureReadingUseCase() {
        mTemperatureReader.addOnTemperatureUpdateListener(this);
        mTemperatureListener = null;
    }

    @Override
    public void onTemperatureUpdate(int temp_droneCenter, int temp_droneExhaust, int temp_droneLeft) {
        triggerTemperatureListener(temp_droneCenter, temp_droneExhaust, temp_droneLeft);
    }

    public interface TemperatureListener {
        void onTemperatureUpdate(int temp_droneCenter, int temp_droneExhaust, int temp_droneLeft);
    }

    /**
     * A listener is accepted only when none is set; to switch listeners, call
     * removeTemperatureListener first, which empties the slot.
     */
    public void setTemperatureListener(TemperatureListener listener) {
        if(mTemperatureListener == null) {
            mTemperatureListener = listener;
        }
    }

    public void removeTemperatureListener(TemperatureListener listener) {
        mTemperatureListener = null;
    }

    private void triggerTemperatureListener(int temp_droneCenter, int temp_droneExhaust, int temp_droneLeft) {
        if(mTemperatureListener != null) {
            mTemperatureListener.onTemperatureUpdate(temp_droneCenter, temp_droneExhaust, temp_droneLeft);
        }
    }
}
