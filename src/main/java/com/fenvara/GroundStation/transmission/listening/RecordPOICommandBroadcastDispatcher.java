/*
 * Relays point-of-interest recording responses from a FlinkCommandTransmitter to the callbacks
 * held by the CommandBroadcastDispatcher base. DefaultCommandAcknowledgementCallback has two roles
 * here: this dispatcher's own onCommandResult is the broadcast fan-out for recording responses,
 * while the anonymous instances in the start and stop methods only handle the replies to listen
 * and unlisten commands.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class RecordPOICommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback> implements FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback {

    @Override
    public void onCommandResult(final int result) {
        // Only an integer result is carried, so each registered callback receives just that code.
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback callback) {
                callback.onCommandResult(result);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        // This object, not the anonymous acknowledgement callbacks below, is what the transmitter
        // calls for each recording response.
        commandTransmitter.setBroadcastRecordPOIResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.setBroadcastRecordPOIResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendListenRecordPOICommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // This anonymous callback is separate from the dispatcher itself, so a listen
                // reply triggers the acknowledgement and is not broadcast to the registered
                // callbacks.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendUnlistenRecordPOICommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The unlisten reply is acknowledged without looking at its result code.
                acknowledgeListeningStopped();
            }
        });
    }
}
