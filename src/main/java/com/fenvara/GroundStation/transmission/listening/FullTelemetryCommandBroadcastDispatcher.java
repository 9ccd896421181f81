/*
 * Relays full-telemetry responses from a FlinkCommandTransmitter to the callbacks held by the
 * CommandBroadcastDispatcher base, and runs the listen/unlisten exchange with the remote side.
 * Once bound, the transmitter calls onGetFullTelemetryCommandResult, which passes the result and
 * data to each registered callback through triggerListeners. startListeningUpward and
 * stopListeningUpward send the listen and unlisten commands, then report back to the base through
 * acknowledgeListeningStarted or acknowledgeListeningStopped when the reply arrives.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;

import timber.log.Timber;

public class FullTelemetryCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback> implements FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback {

    @Override
    public void onGetFullTelemetryCommandResult(final int result, final FlinkTelemetryData data) {
        // The base class applies this ApplyRunnable to each registered callback; result and data
        // are final so the anonymous class can capture them.
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetFullTelemetryCommandResultCallback callback) {
                callback.onGetFullTelemetryCommandResult(result, data);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        // Setting this object as the broadcast listener routes telemetry responses into
        // onGetFullTelemetryCommandResult; unbind clears the hook by passing null.
        commandTransmitter.setBroadcastFullTelemetryResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.setBroadcastFullTelemetryResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        Timber.tag("CommandDispatcher").v("Telemetry start listening sending");
        commandTransmitter.sendListenFullTelemetryCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The acknowledgement is made whatever the result code, so a listen reply with a
                // non-zero result still counts as an answer for the base class.
                acknowledgeListeningStarted();
                Timber.tag("CommandDispatcher").v("Telemetry start listening result " + result);
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        Timber.tag("CommandDispatcher").v("Telemetry stop listening sending");
        commandTransmitter.sendUnlistenFullTelemetryCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // As with starting, the stop acknowledgement does not depend on the result code;
                // the code is only logged.
                acknowledgeListeningStopped();
                Timber.tag("CommandDispatcher").v("Telemetry stop listening result " + result);
            }
        });
    }
}
