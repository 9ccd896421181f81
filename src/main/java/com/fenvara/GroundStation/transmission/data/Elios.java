/*
 * Capability profile of one robot model, answering each question declared in RobotModelBase with a
 * fixed value. The low-storage check is the only one computed from its argument, using the
 * recommended free space of 1 returned below. This model reports an AV video stream, block
 * front-LED control and an HDMI bandwidth default of 0.
 */
package com.fenvara.GroundStation.transmission.data;

public class Elios extends RobotModelBase {

    @Override
    public boolean hasBatteryBmsInfo() {
        return false;
    }

    /**
     * Always false whatever the capacity, so no small-card warning arises for this model.
     */
    @Override
    public boolean hasSmallCameraSDCard(long cardCapacity) {
        return false;
    }

    @Override
    public boolean hasLowCameraStorageSpace(long freeSpaceKB) {
        // The threshold is 1 GB = 1024 * 1024 KB. The long cast keeps the multiplication out of int
        // overflow.
        return freeSpaceKB < ((long)getRecommendedFreeCameraSpace()) * 1024 * 1024;
    }

    /**
     * Always false, so this model has no critical level below the low-storage threshold.
     */
    @Override
    public boolean hasCriticallyLowCameraStorageSpace(long freeSpaceKB) {
        return false;
    }

    @Override
    public boolean hasManualCameraIsoMode() {
        return true;
    }

    @Override
    public boolean canAutoCloseUpActivation() {
        return false;
    }

    @Override
    public boolean canStrobeLight() {
        return false;
    }

    @Override
    public boolean hasMagnetometer() {
        return true;
    }

    @Override
    public boolean canUpdateFirmwareOverTheAir() {
        return true;
    }

    @Override
    public String getFirmwareAssetPath() {
        return "Firmware/FIRMWARE-ELIOS.BIN";
    }

    @Override
    public String getLatestAvionicsVersion() {
        return "V1.2.0";
    }

    @Override
    public int getRecommendedFreeCameraSpace() {
        return 1;
    }

    @Override
    public boolean hasOpticalFlowSensors() {
        return false;
    }

    /**
     * Overrides the base flag with a constant false, so calling setHasRadSensor(true) on this
     * model does not change this answer.
     */
    @Override
    public boolean hasRadSensor() {
        return false;
    }

    @Override
    public boolean hasMultipleVideoSourceEnterlaced() {
        return false;
    }

    @Override
    public int getVideoStream() {
        return AV_VIDEO_STREAM;
    }

    @Override
    public boolean canChangeCameraStreamState() {
        return false;
    }

    @Override
    public boolean canChangeCameraRecordingResolution() {
        return false;
    }

    @Override
    public boolean canLimitCameraPitchAngle() {
        return false;
    }

    @Override
    public int getFrontLedCtrl() {
        return FRONT_LED_BLOCK_CTRL;
    }

    /**
     * 0 is what setBandwidthAllocationForHDMIVideoInputPort sends for this model, the same value
     * it uses when no robot is assigned.
     */
    @Override
    public float getDefaultHdmiBandwidth() {
        return 0;
    }

    @Override
    public boolean hasCameraSdCardCapacityInfo() {
        return false;
    }

    @Override
    public boolean hasLowVoltageFlag() {
        return true;
    }

    @Override
    public boolean canSwitchVideoFeedSource() {
        return false;
    }

    @Override
    public boolean hasServiceDueTime() {
        return true;
    }

    @Override
    public boolean canChangeDroneSpeedProfile() {
        return true;
    }
}
