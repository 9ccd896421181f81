/*
 * Shares one data-transfer status subscription among many listeners through the
 * CommandBroadcastDispatcher base. Binding makes this object the transmitter's data-transfer
 * status listener, and unbinding clears it. Each status result is replayed on listeners through
 * triggerListeners. Starting and stopping send listen and unlisten commands and acknowledge to the
 * base when the command callback returns.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class DataTransferStatusCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback>
    implements FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback {
    @Override
    public void onGetDataTransferStatusCommandResult(final int result, final int status, final int nextExpectedFrameIndex) {
        Timber.tag("Dispatcher").v("Altitude broadcast dispatcher triggered");
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback listener) {
                listener.onGetDataTransferStatusCommandResult(result, status, nextExpectedFrameIndex);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastDataTransferStatusResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastDataTransferStatusResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendListenDataTransferStatusCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Listening counts as started whatever result comes back, and nothing is logged
                // for this step.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendUnlistenDataTransferStatusCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The stop is acknowledged without checking the result code.
                acknowledgeListeningStopped();
            }
        });
    }
}
