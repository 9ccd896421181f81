/*
 * Passes Flink telemetry results on to generic telemetry listeners and ties a dispatcher listening
 * session to the connection state. A session is started once the state is STATE_ROBOT_READY and a
 * dispatcher is set, whichever of setDispatcher and the state change comes last. Any other state
 * stops the session and, if telemetry was forwarded since the last loss, sends listeners a single
 * null to mark the loss. Each Flink result is translated and forwarded.
 */
package com.fenvara.GroundStation.transmission.telemetry;

import com.fenvara.GroundStation.transmission.CommandListeningSession;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;
import com.fenvara.GroundStation.transmission.listening.FullTelemetryCommandBroadcastDispatcher;

public class FlinkTelemetryFeeder extends BaseTelemetryFeeder implements FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback, ConnectionStateChangeListener {

    // Member variables
    protected FullTelemetryCommandBroadcastDispatcher mDispatcher;
    /**
     * Non-null only while listening; the null checks keep startListening from being called a
     * second time for one ready connection.
     */
    protected CommandListeningSession mDispatcherListeningSession;
    private int mConnectionState;
    /**
     * Set when telemetry is forwarded and cleared after the null notice, so a run of non-ready
     * states sends null only once.
     */
    private boolean mHasPendingTelemetry;

    public void setDispatcher(FullTelemetryCommandBroadcastDispatcher dispatcher) {
        mDispatcher = dispatcher;

        // State 4 is the connected state
        if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_READY &&
                mDispatcher != null && mDispatcherListeningSession == null)
        {
            // Covers a dispatcher supplied after the connection is already ready, which
            // onConnectionStateChange alone would not start.
            mDispatcherListeningSession = mDispatcher.startListening();
        }
    }

    // ----------------------------------
    // FlinkCommandTransmitter response handling
    // ----------------------------------

    @Override
    public void onGetFullTelemetryCommandResult(int responseCode, FlinkTelemetryData telemetry) {
        // responseCode is not inspected; every result goes straight to processFlinkTelemetry.
        processFlinkTelemetry(telemetry);
    }

    private void processFlinkTelemetry(FlinkTelemetryData telemetry) {
        mHasPendingTelemetry = true;
        // Translate to the drone-agnostic telemetry data
        TelemetryData parsedTelemetry = FlinkTelemetryToTelemetryTranslater.translate(telemetry);
        fireTelemetryListenersTelemetryUpdate(parsedTelemetry);
    }
    // ----------------------------------
    // ConnectionStateChangeListener responses
    // ----------------------------------

    @Override
    public void onConnectionStateChange(int newState) {
        // Stored so a later setDispatcher can tell whether to start listening at once.
        mConnectionState = newState;
        if (newState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            if (mDispatcher != null && mDispatcherListeningSession == null) {
                mDispatcherListeningSession = mDispatcher.startListening();
            }
        }
        else {
            if (mDispatcher != null && mDispatcherListeningSession != null) {
                mDispatcher.stopListening(mDispatcherListeningSession);
                mDispatcherListeningSession = null;
            }
            if (mHasPendingTelemetry) {
                fireTelemetryListenersTelemetryUpdate(null);
                mHasPendingTelemetry = false;
            }
        }
    }

    @Override
    public void onConnectionReset() { }

}
