/*
 * Abstract capability profile that each robot model subclass fills in with fixed answers about its
 * hardware, storage thresholds, firmware and video. Its only state is the rad-sensor flag, which
 * is set at run time through setHasRadSensor and is false until then; a subclass may override
 * hasRadSensor and ignore the flag.
 */
package com.fenvara.GroundStation.transmission.data;

public abstract class RobotModelBase {

    private boolean mHasRadSensorAttached = false;

    /**
     * Stream codes returned by getVideoStream; -1 lies outside the 0 and 1 values that the
     * subclasses return.
     */
    public static final int NO_VIDEO_STREAM = -1;
    public static final int HDMI_VIDEO_STREAM = 0;
    public static final int AV_VIDEO_STREAM = 1;

    public static final int FRONT_LED_BLOCK_CTRL = 0;
    public static final int FRONT_LED_INDEPENDENT_CTRL = 1;

    public void setHasRadSensor(boolean hasRadSensor) {
        mHasRadSensorAttached = hasRadSensor;
    }

    public boolean hasRadSensor() {
        return mHasRadSensorAttached;
    }


    public abstract boolean hasBatteryBmsInfo();

    /**
     * Storage checks take sizes in KB, and subclasses multiply GB figures by 1024 * 1024 before
     * comparing.
     */
    public abstract boolean hasSmallCameraSDCard(long cardCapacityKB);
    public abstract boolean hasLowCameraStorageSpace(long freeSpaceKB);
    public abstract boolean hasCriticallyLowCameraStorageSpace(long freeSpaceKB);

    public abstract boolean hasManualCameraIsoMode();

    public abstract boolean canAutoCloseUpActivation();

    public abstract boolean canStrobeLight();

    public abstract boolean hasMagnetometer();

    public abstract boolean canUpdateFirmwareOverTheAir();

    public abstract String getFirmwareAssetPath();
    public abstract String getLatestAvionicsVersion();
    /**
     * A whole number of GB, since the subclasses' low-storage checks scale it by 1024 * 1024 to
     * get KB.
     */
    public abstract int getRecommendedFreeCameraSpace();

    public abstract boolean hasOpticalFlowSensors();

    public abstract boolean hasMultipleVideoSourceEnterlaced();

    public abstract int getVideoStream();

    public abstract boolean canChangeCameraStreamState();

    public abstract boolean canChangeCameraRecordingResolution();

    public abstract boolean canLimitCameraPitchAngle();

    public abstract int getFrontLedCtrl();

    public abstract float getDefaultHdmiBandwidth();

    public abstract boolean hasCameraSdCardCapacityInfo();

    public abstract boolean hasLowVoltageFlag();

    public abstract boolean canSwitchVideoFeedSource();

    public abstract boolean hasServiceDueTime();

    public abstract boolean canChangeDroneSpeedProfile();

}
