/*
 * Keeps the camera recording resolution in sync with the drone and drives handlers that show,
 * enable and update a resolution control. After a handshake, models that support changing the
 * resolution trigger a read from the drone. The read's status decides visibility, enabled state
 * and the reported value, and the last successful value is cached for getCamRecRes. Every write
 * ends with a fresh read, so handlers only see resolutions the drone reports.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.util.ArrayList;

public class CameraRecResolutionUseCase implements Handshaker.OnHandshakeStatusChangeListener {
    public enum CamRecResolution {
        RES_4K,
        RES_FHD;
    }
    private CamRecResolution mCurrentResolution;
    private FlinkCommandTransmitter mTransmitter;
    private ArrayList<CameraRecResolutionHandler> mCamRecResListener;

    public interface CameraRecResolutionHandler {
        void cameraRecResolutionVisibility(boolean visibility);
        void cameraRecResolutionEnabled(boolean enabled);
        void cameraRecResolutionChanged(CamRecResolution value);
    }

    public CameraRecResolutionUseCase() {
        mTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        mCamRecResListener = new ArrayList<>();
        // RES_4K is the assumed value until the first successful read replaces it.
        mCurrentResolution = CamRecResolution.RES_4K;
    }

    public void addListener(CameraRecResolutionHandler listener) {
        if (!mCamRecResListener.contains(listener)) {
            mCamRecResListener.add(listener);
        }
    }

    public void removeListener(CameraRecResolutionHandler listener) {
        if (mCamRecResListener.contains(listener)) {
            mCamRecResListener.remove(listener);
        }
    }

    /**
     * Only forwards the enabled flag to handlers; it neither contacts the drone nor changes the
     * cached resolution.
     */
    public void setCamRecResEnabled(boolean enabled) {
        for (CameraRecResolutionHandler listener : mCamRecResListener) {
            listener.cameraRecResolutionEnabled(enabled);
        }
    }

    public CamRecResolution getCamRecRes() {
        return mCurrentResolution;
    }

    public void getResolutionFromDrone() {
        mTransmitter.sendGetCameraRecResolutionCommand((status, param) -> {
            // Status 0 shows, enables and reports the new value; 2 hides and disables the control;
            // any other status, such as 1, keeps it visible but disabled and leaves the cached
            // value unchanged.
            if (status == 0) {
                mCurrentResolution = mapResolution(param);
                for (CameraRecResolutionHandler listener : mCamRecResListener) {
                    listener.cameraRecResolutionVisibility(true);
                    listener.cameraRecResolutionEnabled(true);
                    listener.cameraRecResolutionChanged(mCurrentResolution);
                }
            } else if (status == 2) {
                for (CameraRecResolutionHandler listener : mCamRecResListener) {
                    listener.cameraRecResolutionVisibility(false);
                    listener.cameraRecResolutionEnabled(false);
                }
            } else {
                for (CameraRecResolutionHandler listener : mCamRecResListener) {
                    listener.cameraRecResolutionVisibility(true);
                    listener.cameraRecResolutionEnabled(false);
                }
            }
        });
    }

    public void sendResolutionToDrone(CamRecResolution resolution) {
        int param = mapResolution(resolution);
        // The set's status is ignored: the read that follows reports the drone's actual setting,
        // so a rejected change shows up as the old value.
        mTransmitter.sendSetCameraRecResolutionCommand(param, (status) -> {
            getResolutionFromDrone();
        });
    }

    /**
     * Encodes RES_4K as 0 and RES_FHD as 1, the inverse of the int overload below.
     */
    private int mapResolution(CamRecResolution resolution) {
        switch (resolution) {
            case RES_4K: {
                return 0;
            }
            case RES_FHD: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Any code other than 0 or 1, for example 5, falls back to RES_4K.
     */
    private CamRecResolution mapResolution(int resolution) {
        switch (resolution) {
            case 0: {
                return CamRecResolution.RES_4K;
            }
            case 1: {
                return CamRecResolution.RES_FHD;
            }
            default: {
                return CamRecResolution.RES_4K;
            }
        }
    }

    @Override
    public void onHandshakeComplete(Handshaker.HandshakeData data) {
        // Unsupported or unknown models only get a hide call; enabled state and value are left
        // untouched.
        if (!RobotModelHolder.isRobotAssigned() || !RobotModelHolder.getRobotModel().canChangeCameraRecordingResolution()) {
            for (CameraRecResolutionHandler listener : mCamRecResListener) {
                listener.cameraRecResolutionVisibility(false);
            }
        } else {
            getResolutionFromDrone();
        }
    }

    @Override
    public void onHandshakeAttempt(int attempt) {

    }

    @Override
    public void onHandshakeStep(int step) {

    }

    @Override
    public void onTimeout() {

    }
}
