/*
 * Shares one battery status report subscription among many listeners through the
 * CommandBroadcastDispatcher base. Binding makes this object the transmitter's battery report
 * listener, and unbinding clears it. Each report is replayed on listeners through
 * triggerListeners. Starting and stopping send listen and unlisten commands and acknowledge to the
 * base when the command callback returns.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class BatteryStatusReportCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback>
    implements FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback {

    /**
     * All seven report values are captured as finals and handed on unchanged; this class does not
     * read or convert any of them.
     */
    @Override
    public void onGetBatteryStatusReportCommandResult(
            final int result, final float batteryPercent,
            final int voltage, final int current,
            final int remainingFlightTime, final int timeSinceBatteryChange,
            final int timeSinceTakeoff) {
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback listener) {
                // This log call sits inside the runnable, so it runs once per listener call, not
                // once per broadcast.
                Timber.tag("CommandDispatcher").v("Battery broadcast received");
                listener.onGetBatteryStatusReportCommandResult(
                        result, batteryPercent,
                        voltage, current,
                        remainingFlightTime, timeSinceBatteryChange,
                        timeSinceTakeoff);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastBatteryStatusReportResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastBatteryStatusReportResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("CommandDispatcher").v("Battery start listening sending");
        transmitter.sendListenBatteryStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // acknowledgeListeningStarted runs before the log line and regardless of the
                // result value, so the base treats listening as started even if the command
                // reported a failure.
                acknowledgeListeningStarted();
                Timber.tag("CommandDispatcher").v("Battery start listening result " + result);
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("CommandDispatcher").v("Battery stop listening sending");
        transmitter.sendUnlistenBatteryStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // As with starting, the stop acknowledgement does not depend on the result code;
                // the code is only logged.
                acknowledgeListeningStopped();
                Timber.tag("CommandDispatcher").v("Battery stop listening result " + result);
            }
        });
    }
}
