/*
 * Configures the remote controller's secondary video output and video input bandwidth through the
 * SDK manager from SDKFactory, and caches the output format read back from the controller. Callers
 * pass plain int codes, which are mapped to SDK enum values before each call: formats through
 * mHashMap and ports through a switch. Each SDK outcome is reduced to one boolean callback. The
 * cached format changes only after readSecondaryVideoOutputFormat succeeds, so
 * getSecondaryVideoOutputFormat reflects the controller only after that read has reported true.
 */
package com.fenvara.GroundStation.transmission.controller;

import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SDKSecondaryVideoDisplayMode;
import com.fenvara.GroundStation.sdk.SDKSecondaryVideoFormat;
import com.fenvara.GroundStation.sdk.SDKSecondaryVideoOutputPort;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.util.HashMap;

import timber.log.Timber;

public class RemoteControllerVideoOutputSettings {

    /**
     * Resolution codes 0 to 11 are the keys of mHashMap; setSecondaryVideoOutputFormat sends
     * UNKNOWN for any int outside this range.
     */
    public static final int SECONDARY_VIDEO_RESOLUTION_1080I_60FPS = 0;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080I_50FPS = 1;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080P_60FPS = 2;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080P_50FPS = 3;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080P_30FPS = 4;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080P_25FPS = 5;
    public static final int SECONDARY_VIDEO_RESOLUTION_1080P_24FPS = 6;
    public static final int SECONDARY_VIDEO_RESOLUTION_720P_60FPS = 7;
    public static final int SECONDARY_VIDEO_RESOLUTION_720P_50FPS = 8;
    public static final int SECONDARY_VIDEO_RESOLUTION_720P_30FPS = 9;
    public static final int SECONDARY_VIDEO_RESOLUTION_720P_25FPS = 10;
    public static final int SECONDARY_VIDEO_RESOLUTION_720P_24FPS = 11;

    // Port identifiers, continuing after the resolution constants
    public static final int SECONDARY_PORT_HDMI = 12;
    /**
     * Port codes do not overlap resolution codes, so a code passed in the wrong argument falls
     * through to Unknown or UNKNOWN rather than selecting a real value.
     */
    public static final int SECONDARY_PORT_SDI = 13;
    // Port configuration is unknown
    public static final int SECONDARY_PORT_UNKNOWN = 14;


    /**
     * This callback indicates whether the HD settings applying operation was successful or not.
     *
     */
    public interface HDSettingsCallback {
        /**
         * Not invoked at all when SDKFactory returns no manager, because each method then returns
         * without sending anything.
         */
        void onResult(boolean success);
    }

    // Setting 7 as default value for secondary video output format
    private int mSecondaryVideoOutputFormat = 7;


    // A hash map relationship between the constants and the actual format
    HashMap<Integer, SDKSecondaryVideoFormat> mHashMap = new HashMap<>();

    /**
     * Fills the twelve code-to-format pairs; each SDK format appears once, so the reverse scan in
     * readSecondaryVideoOutputFormat matches at most one key.
     */
    public RemoteControllerVideoOutputSettings() {
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080I_60FPS, SDKSecondaryVideoFormat.RESOLUTION_1080I_60FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080I_50FPS, SDKSecondaryVideoFormat.RESOLUTION_1080I_50FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080P_60FPS, SDKSecondaryVideoFormat.RESOLUTION_1080P_60FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080P_50FPS, SDKSecondaryVideoFormat.RESOLUTION_1080P_50FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080P_30FPS, SDKSecondaryVideoFormat.RESOLUTION_1080P_30FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080P_25FPS, SDKSecondaryVideoFormat.RESOLUTION_1080P_25FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_1080P_24FPS, SDKSecondaryVideoFormat.RESOLUTION_1080P_24FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_720P_60FPS, SDKSecondaryVideoFormat.RESOLUTION_720P_60FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_720P_50FPS, SDKSecondaryVideoFormat.RESOLUTION_720P_50FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_720P_30FPS, SDKSecondaryVideoFormat.RESOLUTION_720P_30FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_720P_25FPS, SDKSecondaryVideoFormat.RESOLUTION_720P_25FPS);
        mHashMap.put(SECONDARY_VIDEO_RESOLUTION_720P_24FPS, SDKSecondaryVideoFormat.RESOLUTION_720P_24FPS);

    }



    /**
     * Sends the given share without any range check, and the SDK result goes straight to
     * callback.onResult.
     */
    public void setBandwidthAllocationForLBVideoInputPort(float value, HDSettingsCallback callback) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setBandwidthAllocationForVideoInputPort(value, callback::onResult);
        }
    }

    /**
     * Uses the assigned robot model's default HDMI bandwidth, or 0 when no robot is assigned;
     * Elios2 yields 0.9, while Elios yields 0, the same as having no robot.
     */
    public void setBandwidthAllocationForHDMIVideoInputPort(HDSettingsCallback callback) {
        float value = 0;
        if (RobotModelHolder.isRobotAssigned()) {
            value = RobotModelHolder.getRobotModel().getDefaultHdmiBandwidth();
        }

        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setBandwidthAllocationForHDMIVideoInputPort(value, callback::onResult);
        }
    }

    /**
     * Always requests SOURCE_1_ONLY, since there is no parameter for another display mode.
     */
    public void setSecondaryVideoDisplay(HDSettingsCallback callback) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setSecondaryVideoDisplay(SDKSecondaryVideoDisplayMode.SOURCE_1_ONLY, callback::onResult);
        }
    }

    /**
     * Passes value straight through; as with the other setters, nothing is sent and no callback
     * fires when the manager is null.
     */
    public void setSecondaryVideoOutputEnabled(Boolean value, HDSettingsCallback callback) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setSecondaryVideoOutputEnabled(value, callback::onResult);
        }
    }

    public void setEXTVideoInputPortEnabled(Boolean value, HDSettingsCallback callback) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setEXTVideoInputPortEnabled(value, callback::onResult);
        }
    }

    /**
     * Any code other than 12 or 13 becomes Unknown instead of failing; for example, resolution
     * code 7 passed here selects Unknown.
     */
    public void setSecondaryVideoOutputPort(int portValue, HDSettingsCallback callback) {

        SDKSecondaryVideoOutputPort port;
        switch (portValue) {
            case SECONDARY_PORT_HDMI:
                port = SDKSecondaryVideoOutputPort.HDMI;
                break;
            case SECONDARY_PORT_SDI:
                port = SDKSecondaryVideoOutputPort.SDI;
                break;
            case SECONDARY_PORT_UNKNOWN:
                port = SDKSecondaryVideoOutputPort.Unknown;
                break;
            default:
                port = SDKSecondaryVideoOutputPort.Unknown;
        }

        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setSecondaryVideoOutputPort(port, callback::onResult);

        }
    }

    public void setSecondaryVideoOutputFormat(int formatValue, int portValue, HDSettingsCallback callback) {

        SDKSecondaryVideoFormat format;
        // A key with no entry, such as port code 12, yields null; the next line replaces it with
        // UNKNOWN, so the SDK never receives null.
        format = mHashMap.get(formatValue);
        if (format == null) {
            format = SDKSecondaryVideoFormat.UNKNOWN;
        }

        SDKSecondaryVideoOutputPort port;
        switch (portValue) {
            case SECONDARY_PORT_HDMI:
                port = SDKSecondaryVideoOutputPort.HDMI;
                break;
            case SECONDARY_PORT_SDI:
                port = SDKSecondaryVideoOutputPort.SDI;
                break;
            case SECONDARY_PORT_UNKNOWN:
                port = SDKSecondaryVideoOutputPort.Unknown;
                break;
            default:
                port = SDKSecondaryVideoOutputPort.Unknown;
        }
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            // The fourth argument is a second failure path from the SDK, and it reports false
            // through the same callback as a failed result.
            manager.setSecondaryVideoOutputFormat(format, port, callback::onResult, () -> callback.onResult(false));
        }
    }

    public void setSecondaryVideoOSDEnabled(Boolean value, HDSettingsCallback callback) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.setSecondaryVideoOSDEnabled(value, callback::onResult);
        }
    }

    /**
     * Always asks for the HDMI port's format, regardless of which port was last set, and turns the
     * result into the cached int code.
     */
    public void readSecondaryVideoOutputFormat(HDSettingsCallback listener) {
        Timber.tag("RCSettings").d("Inside read fromat");

        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();

        if (manager != null) {

            manager.getSecondaryVideoOutputFormatForPort(SDKSecondaryVideoOutputPort.HDMI,
                    new CallbackTwoParams<Wrapper<SDKSecondaryVideoFormat>, SDKError>() {

                @Override public void onSuccess(Wrapper<SDKSecondaryVideoFormat> result) {

                    // Reverse lookup by a linear scan over the twelve entries. If the returned
                    // format matches no entry (UNKNOWN, for example), the cached code keeps its
                    // previous value, yet true is still reported.
                    for (HashMap.Entry<Integer, SDKSecondaryVideoFormat> set : mHashMap.entrySet()) {
                        if (set.getValue().equals(result.getReturnType())) {
                            mSecondaryVideoOutputFormat = set.getKey();
                        }
                    }
                    // The listener is notified before the log line runs, so it can call
                    // getSecondaryVideoOutputFormat at once and see the updated code.
                    listener.onResult(true);
                    Timber.tag("RCSettings").d("Item read is: " + result.getReturnType());
                }

                // Both this error path and the extra lambda passed after this object report false,
                // and both leave the cached format unchanged.
                @Override public void onError(SDKError error) {
                    listener.onResult(false);

                }
            }, () -> listener.onResult(false));

        }
    }

    /**
     * Returns the cached code, not a live value; before any successful read it is 7.
     */
    public int getSecondaryVideoOutputFormat() {
        Timber.tag("RCSettings").d("Item in the getter is: " + mSecondaryVideoOutputFormat);
        return mSecondaryVideoOutputFormat;
    }
}
