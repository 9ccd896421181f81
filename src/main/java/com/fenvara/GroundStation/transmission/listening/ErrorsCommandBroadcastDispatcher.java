/*
 * Shares one error-report subscription among many listeners through the CommandBroadcastDispatcher
 * base. Binding makes this object the transmitter's errors listener, and unbinding clears it. Each
 * error result is replayed on listeners through triggerListeners. Starting and stopping send
 * listen and unlisten commands and acknowledge to the base once the command callback fires.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class ErrorsCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetErrorsCommandResultCallback>
    implements FlinkCommandTransmitter.OnGetErrorsCommandResultCallback {
    @Override
    public void onGetErrorsCommandResult(final int result, final int[] errors) {
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetErrorsCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetErrorsCommandResultCallback listener) {
                listener.onGetErrorsCommandResult(result, errors);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastErrorsResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastErrorsResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendListenErrorsCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Acknowledged regardless of the result code, so a rejected listen command still
                // marks listening as started.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendUnlistenErrorsCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The stop is acknowledged without looking at the result.
                acknowledgeListeningStopped();
            }
        });
    }
}
