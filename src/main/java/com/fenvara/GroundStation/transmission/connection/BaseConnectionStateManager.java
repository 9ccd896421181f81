package com.fenvara.GroundStation.transmission.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for the objects that handle the connection state, and their provenance
 * (instances of this class are referred to as connection managers)
 * Interessted objects can register there listeners to know about status changes.
 * Some of the connection managers have subclasses of their own, while other are a combination of them.
 *
 */

public abstract class BaseConnectionStateManager {

    /**
     * States are ordered by increasing connectivity, and subclasses compare them with < and >. Any
     * new state must keep this numeric order.
     */
    public static final int STATE_OFFLINE = 0;
    public static final int STATE_ALL_DISCONNECTED = 1;
    public static final int STATE_CONTROLLER_PRESENT_ONLY = 2;
    public static final int STATE_ROBOT_PRESENT = 3;
    public static final int STATE_ROBOT_READY = 4;

    // The underlying listener used here
    private List<ConnectionStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Returns an integer ID representing the current state (which is one from the list of static members above)
     * @return
     */
    public abstract int getCurrentConnectionState();

    /**
     * Allows to get a container of data retrieved from the handshake between this device and the remote one
     * in the case the feature is implemented on this architecture.
     * Makes no sense to have this method in a interface/abstract class given that its purpose is very specific to one case
     * (for example, the SwitchingConnectionManager can't have any handshake of its own, but rather must refer to the one of the other connection managers).
     * However, this method is certainly needed to "put" handshake data in a AircraftState object
     * @return HandshakeData instance which wraps variables from the remote device
     */
    public abstract Handshaker.HandshakeData getHandshakeData();

    /**
     * Adds a new listener to the current list of state change listeners
     * @param listener the ConnectionStateChangeListener
     */
    public void addOnConnectionStateChangeListener(ConnectionStateChangeListener listener) {
        // Null and duplicate registrations are ignored, so each listener is called once per event.
        if (listener == null) return;
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Removes an existing listener from the current list of state change listeners
     * @param listener the ConnectionStateChangeListener
     */
    public void removeConnectionStateChangeListener(ConnectionStateChangeListener listener) {
        // Removing a listener that was never added does nothing.
        if (mListeners.contains(listener))
            mListeners.remove(listener);
    }

    /**
     * Utility for subclasses to call the change listeners when the status has changed
     */
    protected void fireListenersStateChanged(int state) {
        // Listeners are called in registration order, on the thread that reports the change.
        for (int i = 0; i < mListeners.size(); i++)
            mListeners.get(i).onConnectionStateChange(state);

    }

    /**
     * Utility for subclasses to call the change listeners when the connection was reset
     */
    protected void fireListenersConnectionReset() {
        // Same order and thread as state change notifications.
        for (int i = 0; i < mListeners.size(); i++)
            mListeners.get(i).onConnectionReset();
    }




}
