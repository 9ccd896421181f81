/*
 * Keeps a cached copy of the remote controller's secondary video output format, refreshed from the
 * settings object whenever the robot becomes present or ready, and tells an optional listener
 * whether each read succeeded. Any other connection state goes to an optional robot disconnection
 * listener instead. Selecting a new format writes it to the settings but leaves the cached value
 * unchanged until the next read.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SwitchingConnectionStateManager;
import com.fenvara.GroundStation.transmission.controller.RemoteControllerVideoOutputListener;
import com.fenvara.GroundStation.transmission.controller.RemoteControllerVideoOutputSettings;

/**
 * Tracks the remote controller's secondary video output format and rereads it on connection state
 * changes, until destroy.
 */
public class RemoteControllerVideoOutputUseCase implements ConnectionStateChangeListener {

    private RemoteControllerVideoOutputSettings mRemoteControllerVideoOutputSettings;
    private RemoteControllerVideoOutputListener mRemoteControllerVideoOutputListener;
    /**
     * Value returned by getSecondaryVideoOutputFormat until the first read completes.
     */
    private int mSecondaryVideoOutputFormat = 7;
    private SwitchingConnectionStateManager mStateManager;
    private RobotDisconnectionListener mRobotDisconnectionListener;

    public RemoteControllerVideoOutputUseCase() {

        mRemoteControllerVideoOutputSettings = GroundStationManager.getRemoteControllerHDSettings();
        mStateManager = GroundStationManager.getSwitchingConnectionStateManagerInstance();
        mStateManager.addOnConnectionStateChangeListener(this);
    }

    @Override
    public void onConnectionStateChange(int state) {
        // Only these two states trigger a read; every other state value is treated as a
        // disconnection.
        if ((state == BaseConnectionStateManager.STATE_ROBOT_PRESENT) || (state == BaseConnectionStateManager.STATE_ROBOT_READY)) {
            updateSecondaryVideoOutputFormat();
        } else if (mRobotDisconnectionListener != null) {
            mRobotDisconnectionListener.onRobotDisconnected();
        }
    }

    @Override
    public void onConnectionReset() {
    }

    public void updateSecondaryVideoOutputFormat() {
        mRemoteControllerVideoOutputSettings.readSecondaryVideoOutputFormat(success -> {
            // The cached format is copied from the settings even when success is false, and before
            // the listener runs, so the listener can read the new value through
            // getSecondaryVideoOutputFormat.
            mSecondaryVideoOutputFormat = mRemoteControllerVideoOutputSettings.getSecondaryVideoOutputFormat();
            if (mRemoteControllerVideoOutputListener != null) {
                mRemoteControllerVideoOutputListener.onResult(success);
            }
        });
    }

    public void setSecondaryVideoOutputFormatListener(RemoteControllerVideoOutputListener listener) {
        this.mRemoteControllerVideoOutputListener = listener;
    }

    public void secondaryVideoOutputFormatSelected(int outputResolution) {
        // The second argument 12 is passed unchanged and the write result is ignored; call
        // updateSecondaryVideoOutputFormat to refresh the cached value.
        mRemoteControllerVideoOutputSettings.setSecondaryVideoOutputFormat(outputResolution, 12,
                success -> {
                });
    }

    public int getSecondaryVideoOutputFormat() {
        return mSecondaryVideoOutputFormat;
    }

    public void setRobotDisconnectionListener(RobotDisconnectionListener listener) {
        this.mRobotDisconnectionListener = listener;
    }

    /**
     * Stops the connection state changes, which the constructor asked for.
     */
    public void destroy() {
        mStateManager.removeConnectionStateChangeListener(this);
    }

    public interface RobotDisconnectionListener {
        void onRobotDisconnected();
    }
}
