/*
 * Sets and reads the drone's auto-land mode over the local command transmitter, and reports the
 * confirmed mode to a single listener. Each set is followed by a get, so the listener receives the
 * value the drone reports back rather than the one requested.
 */
package com.fenvara.GroundStation.usecases;

import android.util.Log;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class AutoLandModeUseCase {

    public enum AutoLandMode {
        PERCENT_0,
        PERCENT_10
    }

    private FlinkCommandTransmitter mTransmitter;
    private AutoLandModeListener mListener;

    public AutoLandModeUseCase() {
        mListener = null;
        mTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
    }


    public void setAutoLandModeListener(AutoLandModeListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
        mTransmitter = null;
    }

    public void sendAutoLandMode(AutoLandMode mode) {
        // The wire value is inverted relative to the enum order: PERCENT_0 is sent as 1 and
        // PERCENT_10 as 0.
        int param = mode == AutoLandMode.PERCENT_0 ? 1 : 0;
        mTransmitter.sendSetAutoLandModeCommand(param, (status) -> {
            if (status != 0) {
                Log.d("AutoLandModeUseCase", "Set auto land mode command error - " + mode);
            }
            // destroy clears the transmitter, so this check skips the follow-up read when the use
            // case was torn down while the set was in flight.
            if (mTransmitter != null) {
                getAutoLandMode();
            }
        });
    }

    public void getAutoLandMode() {
        mTransmitter.sendGetAutoLandModeCommand((status, param) -> {
            // Decoding mirrors sendAutoLandMode: 0 becomes PERCENT_10, and any other value, such
            // as 1 or 7, becomes PERCENT_0.
            AutoLandMode landMode = param == 0 ? AutoLandMode.PERCENT_10 : AutoLandMode.PERCENT_0;

            AutoLandModeListener listener = mListener;
            if( status != 0 || listener == null ) {
                Log.d("AutoLandModeUseCase", "Get auto land mode command error - " + landMode );
                return;
            }
            listener.updateAutoLandMode(landMode);
        });
    }

    public interface AutoLandModeListener {
        void updateAutoLandMode(AutoLandMode mode);
    }
}
