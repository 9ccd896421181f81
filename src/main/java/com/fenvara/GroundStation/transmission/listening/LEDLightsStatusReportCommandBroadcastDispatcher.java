/*
 * Relays LED lights status reports from a FlinkCommandTransmitter to the callbacks held by the
 * CommandBroadcastDispatcher base. While bound, the transmitter calls
 * onGetLEDLightsStatusReportCommandResult, and the result, mode and power are passed to every
 * registered callback. startListeningUpward and stopListeningUpward send listen and unlisten
 * commands and acknowledge to the base when the reply comes back.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

public class LEDLightsStatusReportCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback> implements FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback {

    @Override
    public void onGetLEDLightsStatusReportCommandResult(final int result, final int mode, final int power) {
        // result, mode and power are final so the ApplyRunnable can capture them; the base class
        // applies it to each registered callback.
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetLEDLightsStatusReportCommandResultCallback callback) {
                callback.onGetLEDLightsStatusReportCommandResult(result, mode, power);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        // This registration routes LED status responses into this dispatcher; the matching unbind
        // passes null to detach it.
        commandTransmitter.setBroadcastLEDLightsStatusReportResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.setBroadcastLEDLightsStatusReportResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendListenLEDLightsStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The result code is ignored, so even an error reply marks the listen request as
                // answered.
                acknowledgeListeningStarted();
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter commandTransmitter) {
        commandTransmitter.sendUnlistenLEDLightsStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Unlisten replies are likewise acknowledged whatever their result code.
                acknowledgeListeningStopped();
            }
        });
    }
}
