/*
 * Turns the drone's video streams on or off through the local command transmitter, and retries
 * with a growing delay when the command fails with certain status codes. Each retry is scheduled
 * on the Handler and calls sendStreamStateToDrone again with the same requested state.
 */
package com.fenvara.GroundStation.usecases;

import android.os.Handler;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import timber.log.Timber;

public class CameraStreamControlUseCase {

    private static final String TAG = "CameraStreamControlUseCase";

    public enum CamStreamState {
        STREAM_OFF,
        STREAM_ON;
    }

    private Handler mHandler;
    /**
     * Delay in milliseconds before the next retry, shared by on and off requests and doubled each
     * time a retry is scheduled.
     */
    private int mRetryTimeout = 500;
    private FlinkCommandTransmitter mCommandTransmitter;

    public CameraStreamControlUseCase() {
        mCommandTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        mHandler = new Handler();
    }

    public void enableVideoStreams() {
        sendStreamStateToDrone(CamStreamState.STREAM_ON);
    }

    public void disableVideoStreams() {
        sendStreamStateToDrone(CamStreamState.STREAM_OFF);
    }

    private void sendStreamStateToDrone(CamStreamState streamState) {
        int param = mapStreamState(streamState);
        mCommandTransmitter.sendSetCameraStreamStateCommand(param, (status) -> {
            if (status != 0) {
                Timber.tag(TAG).d("sendStreamStateToDrone: " + streamState + ", ERROR: " + status + ", -> retry in " + mRetryTimeout + "ms.");
                // We have communication issue, retry later
                if (status == 5 || status == 6 || status == 1) {
                    mHandler.postDelayed(() -> {
                        sendStreamStateToDrone(streamState);
                    }, mRetryTimeout);
                    // The current delay is used before doubling, so successive retries wait 500,
                    // 1000, 2000, 4000, 8000 and 16000 ms, and then 30000 ms for every later
                    // attempt.
                    mRetryTimeout *= 2;
                    if (mRetryTimeout > 30000) { // We won't wait more than 30sec to retry to set stream state
                        mRetryTimeout = 30000;
                    }
                }
            }
        });
    }

    private int mapStreamState(CamStreamState state) {
        switch (state) {
            case STREAM_ON: {
                return 1;
            }
            case STREAM_OFF: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

}
