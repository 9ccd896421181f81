/*
 * Capability profile of a second robot model. Unlike the other model, it computes three storage
 * checks from KB values. It does not override hasRadSensor, so the base class flag set through
 * setHasRadSensor decides that answer. It reports an HDMI video stream with independent front-LED
 * control.
 */
package com.fenvara.GroundStation.transmission.data;

public class Elios2 extends RobotModelBase {

    @Override
    public boolean hasBatteryBmsInfo() {
        return true;
    }

    @Override
    public boolean hasSmallCameraSDCard(long cardCapacity) {
        // 32 * 1024 * 1024 = 33,554,432, which fits in an int; with capacity in KB, as the base
        // declaration names it, any card under 32 GB counts as small.
        return cardCapacity < 32*1024*1024;
    }

    @Override
    public boolean hasLowCameraStorageSpace(long freeSpaceKB) {
        // With a recommended space of 8, the threshold is 8 * 1024 * 1024 = 8,388,608 KB, or 8 GB;
        // the long cast does the product in long arithmetic.
        return freeSpaceKB < ((long)getRecommendedFreeCameraSpace()) * 1024 * 1024;
    }

    @Override
    public boolean hasCriticallyLowCameraStorageSpace(long freeSpaceKB) {
        // 1,048,576 KB (1 GB) lies below the low threshold, so anything critically low is also
        // low; for example, 500,000 KB triggers both checks.
        return freeSpaceKB < 1024 * 1024;
    }

    @Override
    public boolean hasManualCameraIsoMode() {
        return false;
    }

    @Override
    public boolean canAutoCloseUpActivation() {
        return true;
    }

    @Override
    public boolean canStrobeLight() {
        return true;
    }

    @Override
    public boolean hasMagnetometer() {
        return false;
    }

    @Override
    public boolean canUpdateFirmwareOverTheAir() {
        return false;
    }

    @Override
    public String getFirmwareAssetPath() {
        return "Firmware/FIRMWARE-ELIOS2.BIN";
    }

    @Override
    public String getLatestAvionicsVersion() {
        return "V1.7.0";
    }

    @Override
    public int getRecommendedFreeCameraSpace() {
        return 8;
    }

    @Override
    public boolean hasOpticalFlowSensors() {
        return true;
    }

    @Override
    public boolean hasMultipleVideoSourceEnterlaced() {
        return true;
    }

    @Override
    public int getVideoStream() {
        return HDMI_VIDEO_STREAM;
    }

    @Override
    public boolean canChangeCameraStreamState() {
        return true;
    }

    @Override
    public boolean canChangeCameraRecordingResolution() {
        return true;
    }

    @Override
    public boolean canLimitCameraPitchAngle() {
        return true;
    }

    @Override
    public int getFrontLedCtrl() {
        return FRONT_LED_INDEPENDENT_CTRL;
    }

    @Override
    public float getDefaultHdmiBandwidth() {
        // setBandwidthAllocationForHDMIVideoInputPort sends this as the HDMI input bandwidth share
        // when this model is assigned.
        return 0.9f;
    }

    @Override
    public boolean hasCameraSdCardCapacityInfo() {
        return true;
    }

    @Override
    public boolean hasLowVoltageFlag() {
        return false;
    }

    @Override
    public boolean canSwitchVideoFeedSource() {
        return true;
    }

    @Override
    public boolean hasServiceDueTime() {
        return false;
    }

    @Override
    public boolean canChangeDroneSpeedProfile() {
        return false;
    }
}
