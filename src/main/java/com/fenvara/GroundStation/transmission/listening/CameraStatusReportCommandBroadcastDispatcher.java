/*
 * Shares one camera status report subscription among many listeners through the
 * CommandBroadcastDispatcher base. Binding makes this object the transmitter's camera report
 * listener, and unbinding clears it. Each report is wrapped in a runnable and replayed on
 * listeners through triggerListeners. Starting and stopping send listen and unlisten commands, and
 * tell the base once the command callback fires.
 */
package com.fenvara.GroundStation.transmission.listening;

import com.fenvara.GroundStation.transmission.CommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class CameraStatusReportCommandBroadcastDispatcher extends CommandBroadcastDispatcher<FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback>
        implements FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback {


    /**
     * Receives the whole camera report as nineteen values, all final so the runnable below can
     * capture them.
     */
    @Override
    public void onGetCameraStatusReportCommandResult(final int result, final int iso, final int exp, final int mode,
                                                     final int pitch, final boolean texp, final int wbMode, final int wbRedGain,
                                                     final int wbGreenGain, final int wbBlueGain, final int evCorrection, final int source,
                                                     final int thermalStatus, final int thermalFrameTemp, final int thermalSensorTemp,
                                                     final int recStatus, final int recTime, final int droneCardStatus,
                                                     final int cameraCardStatus) {
        // This log call is outside the runnable, so it prints once per broadcast no matter how
        // many listeners there are.
        Timber.tag("CommandDispatcher").v("Camera broadcast received");
        triggerListeners(new ApplyRunnable<FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback>() {
            @Override
            public void run(FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback listener) {
                // Arguments are passed by position in the same order as the parameter list. Since
                // most of them are ints, swapping two during an edit would still compile and would
                // silently mislabel the values.
                listener.onGetCameraStatusReportCommandResult(result, iso,
                        exp, mode, pitch, texp,
                        wbMode, wbRedGain, wbGreenGain,
                        wbBlueGain, evCorrection, source,
                        thermalStatus, thermalFrameTemp, thermalSensorTemp,
                        recStatus, recTime, droneCardStatus,
                        cameraCardStatus);
            }
        });
    }

    @Override
    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastCameraStatusReportResponseListener(this);
    }

    @Override
    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {
        transmitter.setBroadcastCameraStatusReportResponseListener(null);
    }

    @Override
    protected void startListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("CommandDispatcher").v("Camera start listening sending");
        transmitter.sendListenCameraStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // Acknowledged whatever the result code is; the code is only logged afterwards.
                acknowledgeListeningStarted();
                Timber.tag("CommandDispatcher").v("Camera start listening result " + result);
            }
        });
    }

    @Override
    protected void stopListeningUpward(FlinkCommandTransmitter transmitter) {
        Timber.tag("CommandDispatcher").v("Camera stop listening sending");
        transmitter.sendUnlistenCameraStatusReportCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int result) {
                // The stop is likewise acknowledged before logging and without checking the
                // result.
                acknowledgeListeningStopped();
                Timber.tag("CommandDispatcher").v("Camera stop listening result " + result);
            }
        });
    }
}
