/*
 * Relays HMI value-selection responses from a FlinkCommandTransmitter to the callbacks held by the
 * CommandBroadcastDispatcher base. While bound, the transmitter calls
 * onGetHMIValueSelectionCommandResult, which passes the result and active parameter to every
 * registered callback. The start and stop methods send listen and unlisten commands and tell the
 * base when each reply has arrived.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class HMIValueSelectionCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback> implements FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback {

    @Override
    public void onGetHMIValueSelectionCommandResult(final int result, final int activeParameter) {
        // Both values are final so the ApplyRunnable can capture them; the base class runs it once
        // per registered callback.
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback callback) {
                callback.onGetHMIValueSelectionCommandResult(result, activeParameter);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        // Registering this object is what makes the transmitter deliver HMI value-selection
        // responses here; passing null on unbind stops delivery.
        commandTransmitter.setBroadcastHMIValueSelectionResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.setBroadcastHMIValueSelectionResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendListenHMIValueSelectionCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Called for any result code, so the base class is told the listen request was
                // answered even when it reports an error.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendUnlistenHMIValueSelectionCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The unlisten reply is acknowledged unconditionally as well, and its result code
                // is not used.
                acknowledgeListeningStopped();
            }
        });
    }
}
