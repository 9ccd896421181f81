/*
 * Shares one altitude broadcast subscription among many listeners through the
 * CommandBroadcastDispatcher base. Binding registers this object as the transmitter's altitude
 * broadcast listener, and unbinding clears it. Each broadcast result is wrapped in a runnable and
 * passed to triggerListeners, which replays it on each listener. Starting and stopping send listen
 * and unlisten commands, and report back to the base when the command is acknowledged.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class AltitudeCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback>
        implements FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback {
    @Override
    public void onGetAltitudeCommandResult(final int result, final int altitude) {
        Timber.tag("Dispatcher").v("Altitude broadcast dispatcher triggered");
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback listener) {
                listener.onGetAltitudeCommandResult(result, altitude);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastAltitudeResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastAltitudeResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("Dispatcher").v("Altitude start listening upward");
        transmitter.sendListenAltitudeCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The base is told listening started whatever result code comes back, so a
                // rejected listen command still counts as started.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("Dispatcher").v("Altitude stop listening upward");
        transmitter.sendUnlistenAltitudeCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // As with starting, the stop is acknowledged to the base without checking the
                // result code.
                acknowledgeListeningStopped();
            }
        });
    }
}
