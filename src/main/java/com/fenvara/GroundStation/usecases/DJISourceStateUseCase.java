package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.DJIConnectionStateManager;

/**
 * A UseCase that simplifies the usage of {@link DJIConnectionStateManager} by providing a public listener,
 * set by the UI, instead of needing to access the complete {@link DJIConnectionStateManager} from
 * the UI.
 *
 */

public class DJISourceStateUseCase implements ConnectionStateChangeListener {

    private DJIConnectionStateManager mStateManager;
    private ConnectionStateChangeListener mStateListener;

    public DJISourceStateUseCase() {
        mStateManager = GroundStationApplication.getDJIConnectionStateManagerInstance();
        // Registers with the shared manager on construction. destroy must be called, or the
        // manager keeps a reference to this object.
        mStateManager.addOnConnectionStateChangeListener(this);
    }

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    /**
     * Holds a single listener. Setting one replaces the previous one, and null stops forwarding.
     */
    public void setStateChangeListener(ConnectionStateChangeListener listener) {
        mStateListener = listener;
    }

    @Override
    public void onConnectionStateChange(int connStatus) {
        // Events that arrive before a listener is set are dropped. getConnectionState gives the
        // current state instead.
        if (mStateListener != null) {
            mStateListener.onConnectionStateChange(connStatus);
        }
    }

    @Override
    public void onConnectionReset() {
        if (mStateListener != null) {
            mStateListener.onConnectionReset();
        }
    }

    public void destroy() {
        mStateManager.removeConnectionStateChangeListener(this);
    }
}
