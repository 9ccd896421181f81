/*
 * Shares one flight-state subscription among many listeners through the CommandBroadcastDispatcher
 * base. Binding makes this object the transmitter's flight-state listener, and unbinding clears
 * it. Each result is replayed on listeners through triggerListeners. Starting and stopping send
 * listen and unlisten commands and acknowledge to the base when the command callback returns.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class FlightStateCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback>
    implements FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback {
    @Override
    public void onGetFlightStateCommandResult(final int result, final int flightState) {
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetFlightStateCommandResultCallback listener) {
                listener.onGetFlightStateCommandResult(result, flightState);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastFlightStateResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastFlightStateResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendListenFlightStateCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Acknowledged whatever the result code is, so the base cannot tell a failed
                // listen command from a successful one.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        transmitter.sendUnlistenFlightStateCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The stop is acknowledged without checking the result.
                acknowledgeListeningStopped();
            }
        });
    }
}
