/*
 * The preferences hold the naming; nothing is cached here, and each read goes back to them. This
 * object listens to both connection state and telemetry, keeping only the latest state and a
 * flying flag. recordFlightNaming is the one write path: save, notify listeners, then try to send.
 * The manager and transmitter arrive by setters and may be null, in which case sending is skipped.
 */
package com.fenvara.GroundStation.recording;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.telemetry.BaseTelemetryFeeder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Keeps the mission name, flight name and flight number in the preferences and tells its
 * listeners when they change. The handshake sends them to the drone on connection; a change made
 * while the drone is ready is sent at once. When a flight ends, the flight number goes up by one.
 */
public class FlightNamingRecorder implements ConnectionStateChangeListener, TelemetryListener {

    private static final String TAG = "FlightNamingRecorder";

    /**
     * Plain mutable holder, and the shape stored in the preferences. isFlightNumberEtEmpty marks
     * that the user left the number field empty.
     */
    public static class FlightNaming {
        public String missionName;
        public String flightName;
        public int flightNumber;
        public boolean isFlightNumberEtEmpty;
    }

    public interface FlightNamingChangeListener {
        void onFlightNamingChange(String missionName, String flightName, int flightNumber, boolean isFlightNumberEtEmpty);
    }

    /**
     * Copy-on-write lets a listener remove itself during notification without a
     * ConcurrentModificationException.
     */
    private final List<FlightNamingChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private BaseConnectionStateManager mConnectionStateManager;
    private BaseTelemetryFeeder mTelemetryFeeder;
    private FlinkCommandTransmitter mCommandTransmitter;
    /**
     * Starts offline, so nothing is sent before the first state change arrives.
     */
    private int mConnectionState = BaseConnectionStateManager.STATE_OFFLINE;
    private boolean mIsFlying = false;

    public void recordFlightNaming(String missionName, String flightName, int flightNumber, boolean isFlightNumberEtEmpty) {
        FlightNaming naming = new FlightNaming();
        naming.missionName = missionName;
        naming.flightName = flightName;
        naming.flightNumber = flightNumber;
        naming.isFlightNumberEtEmpty = isFlightNumberEtEmpty;
        // Saved before listeners run, so a listener calling getCurrentFlightNaming already sees
        // the new values.
        GroundStationManager.getPreferencesAccessor().updateCurrentFlightNaming(naming);

        for (FlightNamingChangeListener listener : mListeners) {
            listener.onFlightNamingChange(missionName, flightName, flightNumber, isFlightNumberEtEmpty);
        }
        // Sending comes last, so a skipped send still leaves the new values saved.
        sendToAircraft(naming);
    }

    public FlightNaming getCurrentFlightNaming() {
        return GroundStationManager.getPreferencesAccessor().getCurrentFlightNaming();
    }

    public void addFlightNamingChangeListener(FlightNamingChangeListener listener) {
        // Null and duplicate listeners are ignored, so each one is called at most once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeFlightNamingChangeListener(FlightNamingChangeListener listener) {
        mListeners.remove(listener);
    }

    public void setConnectionStateManager(BaseConnectionStateManager connectionStateManager) {
        mConnectionStateManager = connectionStateManager;
    }

    public void setTelemetryFeeder(BaseTelemetryFeeder telemetryFeeder) {
        mTelemetryFeeder = telemetryFeeder;
    }

    public void setCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        mCommandTransmitter = commandTransmitter;
    }

    @Override
    public void onConnectionStateChange(int newState) {
        // Only the latest state is kept; it is the state that sendToAircraft compares with
        // STATE_ROBOT_READY.
        mConnectionState = newState;
    }

    @Override
    public void onConnectionReset() {
    }

    /**
     * Any flight state other than 1 counts as flying; the return to 1 ends the flight.
     */
    @Override
    public void onTelemetryUpdate(TelemetryData telemetry) {
        if (telemetry == null) {
            return;
        }
        // Example: states 1, 3, 3, 1 with number 5. The first 3 sets the flag, and the last 1 ends
        // the flight and records 6. A further 1 does nothing, because the flag is already false.
        if (telemetry.flightState != 1) {
            mIsFlying = true;
        } else if (mIsFlying) {
            mIsFlying = false;
            FlightNaming naming = getCurrentFlightNaming();
            // No number is used while the user leaves the field empty.
            if (!naming.isFlightNumberEtEmpty) {
                // Going through recordFlightNaming means the new number is saved, announced and,
                // if the drone is ready, sent. false is passed because the field is known not to
                // be empty.
                recordFlightNaming(naming.missionName, naming.flightName, naming.flightNumber + 1, false);
            }
        }
    }

    /**
     * Sent only to a ready drone whose protocol has flight naming (1.1.0, as the handshake checks).
     */
    private void sendToAircraft(FlightNaming naming) {
        if (mCommandTransmitter == null || mConnectionStateManager == null
                || mConnectionState != BaseConnectionStateManager.STATE_ROBOT_READY) {
            return;
        }
        Handshaker.HandshakeData data = mConnectionStateManager.getHandshakeData();
        // Passes when the major version is above 1, or is 1 with minor 1 or more. For example 1.0
        // is skipped, while 1.1 and 2.0 are sent; missing handshake data also skips.
        if (data == null || !(data.protocolMajorVersion > 1
                || (data.protocolMajorVersion == 1 && data.protocolMinorVersion >= 1))) {
            return;
        }
        // The callback only logs the status, and a failed send is not retried.
        mCommandTransmitter.sendSetFlightNamingDataCommand(naming.flightNumber, naming.missionName, naming.flightName,
                status -> Timber.tag(TAG).v("Flight naming sent, result " + status));
    }
}
