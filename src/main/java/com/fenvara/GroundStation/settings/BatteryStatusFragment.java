package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.BatteryStatusContract;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.usecases.AutoLandModeUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.views.BatteryBmsView;
import com.fenvara.GroundStation.views.BatteryStandardView;

/**
 * Shows either the standard (E1) or the BMS (E2) battery layout in one ViewSwitcher and forwards
 * presenter callbacks to the matching view. Every setter checks its view for null because
 * onDestroyView clears the views while presenter callbacks may still be queued.
 */
public class BatteryStatusFragment extends Fragment
                                   implements BatteryStatusContract.TheView {

    private ViewSwitcher                mViewSwitcher;
    private BatteryStandardView         mE1Battery;
    private BatteryBmsView              mE2Battery;
    private BatteryStatusPresenter      mPresenter;

    BatteryStatusPresenter.DroneType    mDroneType;

    private Unbinder                    mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation. Until setDroneConnection reports a type, RC and tablet
        // levels go to the standard view.
        mDroneType = BatteryStatusPresenter.DroneType.UNKOWN;

        View rootView = inflater.inflate(R.layout.battery_pane, container, false);

        mViewSwitcher = rootView.findViewById(R.id.viewSwitcher);
        View e1View = rootView.findViewById(R.id.battery_fragment_standard_view);
        View e2View = rootView.findViewById(R.id.battery_fragment_bms_view);

        // The presenter must exist before the BMS view, which is given it. Its constructor's
        // visibility updates run at once and find no view, so onViewCreated sets them.
        mPresenter = new BatteryStatusPresenter(this);
        mE1Battery = new BatteryStandardView(e1View);
        mE2Battery = new BatteryBmsView(e2View, mPresenter);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Cancel default values drawn by the xml layout.
        mE1Battery.updateRCBattLevelDisplay(false, 0);

        // Init E1 measurements
        mE1Battery.updateDroneBatteryMeasurements(false, 0, 0, 0);
        mE1Battery.updateDroneBatteryInternalResistance(false, 0);
        mE1Battery.updateDroneUpTime(false, 0);

        // Init E2 panels hidden, as the presenter's constructor asks before the views exist.
        mE2Battery.setBmsMeasurementVisibility(false);
        mE2Battery.setBmsInfoVisibility(false);
        mE2Battery.setAutoLandVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mPresenter is null once onDestroyView has run.
        if (null != mPresenter) {
            mPresenter.viewWillAppear();
        }
    }

    @Override
    public void onDestroyView() {
        // viewWillDisappear must run before detach. It unregisters the tablet battery receiver
        // through the view reference that detach clears, and skips the unregister if that
        // reference is already gone.
        mPresenter.viewWillDisappear();
        mPresenter.detach();
        mPresenter = null;
        mViewSwitcher = null;
        mE1Battery = null;
        mE2Battery = null;
        // The fields are cleared before super, so callbacks already queued on the UI thread hit
        // the null checks instead of a destroyed layout.
        super.onDestroyView();
    }

    /**
     * Called to update connection state.
     *
     * @param state      Connection state of the robot.
     * @param droneType  Type of the connected drone
     */
    @Override
    public void setDroneConnection(int state, BatteryStatusPresenter.DroneType droneType) {

        mDroneType = droneType;

        // Null once onDestroyView has run.
        if (mViewSwitcher != null) {
            if (mDroneType == BatteryStatusPresenter.DroneType.ELIOS2) {
                // Child 1 is taken as the BMS layout. ELIOS1 and UNKOWN both get child 0.
                mViewSwitcher.setDisplayedChild(1);
            } else {
                mViewSwitcher.setDisplayedChild(0);
            }
        }
    }

    /**
     * Callback for RC's battery level
     *
     * @param valid true is the value is valid, false otherwise
     * @param level value of RC's battery level, from 0 to 100
     */
    @Override
    public void setRcBattery(boolean valid, int level) {

        // RC and tablet levels go to whichever layout the drone type selects.
        if (mDroneType == BatteryStatusPresenter.DroneType.ELIOS2 && mE2Battery != null) {
            mE2Battery.updateRCBattLevelDisplay(valid, level);
            return;
        }

        // Otherwise fall back to the Elios 1 view.
        if (mE1Battery != null) {
            mE1Battery.updateRCBattLevelDisplay(valid, level);
        }
    }

    /**
     * Called to update battery level of tablet.
     *
     * @param battLevel  Battery level of tablet, from 0 to 100.
     */
    @Override
    public void setTabletBattery(float battLevel) {

        if (mDroneType == BatteryStatusPresenter.DroneType.ELIOS2 && mE2Battery != null) {
            mE2Battery.updateTabletBattLevelDisplay(battLevel);
            return;
        }

        // Otherwise fall back to the Elios 1 view.
        if (mE1Battery != null) {
            mE1Battery.updateTabletBattLevelDisplay(battLevel);
        }
    }

    /**
     * Called to update uptime of powering on drone (power drain on battery).
     *
     * @param battUpTime Time of powering on the drone.
     */
    @Override
    public void setDroneUpTime(boolean valid, int battUpTime) {
        // The standard view gets the uptime whatever the drone type. For ELIOS2 the BMS view gets
        // it too.
        if (mE1Battery != null) {
            mE1Battery.updateDroneUpTime(valid, battUpTime);
        }

        if (mDroneType == BatteryStatusPresenter.DroneType.ELIOS2 && mE2Battery != null) {
            mE2Battery.updateDroneUpTime(valid, battUpTime);
            return;
        }

        // Otherwise fall back to the Elios 1 view.
        if (mE1Battery != null) {
            mE1Battery.updateDroneUpTime(valid, battUpTime);
        }
    }

    /**
     * Callback for updating Elios 1 measurements.
     *
     * @param valid true is the value is valid, false otherwise
     * @param batteryLevel value of the battery level of the drone, from 0 to 100
     * @param batteryVoltage value of the voltage of the battery, in volts
     * @param batteryCurrent value of the current of the battery, in amps
     */
    @Override
    public void setE1Measurements(boolean valid, int batteryLevel, float batteryVoltage, float batteryCurrent) {
        // Not routed by drone type; the presenter sends these only while the type is ELIOS1.
        if (mE1Battery != null) {
            mE1Battery.updateDroneBatteryMeasurements(valid, batteryLevel, batteryVoltage, batteryCurrent);
        }
    }

    /**
     * Callback for updating Elios 1 internal resistance
     *
     * @param valid true is the value is valid, false otherwise
     * @param batteryInternalResistance value of the battery internal resistance of the drone, in mOhm
     */
    @Override
    public void setE1InternalResistance(boolean valid, int batteryInternalResistance) {
        // The presenter sends this for every drone type, so the standard view keeps the value even
        // while the BMS layout is shown.
        if (mE1Battery != null) {
            mE1Battery.updateDroneBatteryInternalResistance(valid, batteryInternalResistance);
        }
    }

    /**
     * Callback for updating Elios 2 BMS status
     *
     * @param valid true is the value is valid, false otherwise
     * @param statusFlags status bits of the battery (BatteryBmsStatusUseCase.STATUS_*)
     * @param temperatureStatus level of the temperature
     * @param socStatus level of the state of charge
     */
    @Override
    public void setE2BmsStatus(
        boolean valid,
        int statusFlags,
        BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus,
        BatteryBmsStatusUseCase.SocStatus socStatus) {
        if (mE2Battery != null) {
            mE2Battery.setBmsStatus(valid, statusFlags, temperatureStatus, socStatus);
        }
    }

    /**
     * Callback for updating Elios 2 BMS measurement visiblity
     *
     * @param visible previous dataAvailable boolean
     */
    @Override
    public void setE2MeasurementVisibility(boolean visible) {
        if (mE2Battery != null) {
            mE2Battery.setBmsMeasurementVisibility(visible);
        }
    }

    /**
     * Callback for updating Elios 2 BMS measurement values
     *
     * @param cycleCount value of the cycle count of the battery
     * @param soc percentage value of the battery level
     * @param voltage voltage value of the entire battery (mV)
     * @param current current value of the battery (mA)
     * @param temperature temperature of the battery
     * @param cellVoltages voltage per cell of the battery
     * @param statusFlags status bits of the battery (BatteryBmsStatusUseCase.STATUS_*)
     * @param temperatureStatus level of the battery temperature
     * @param socStatus level of the state of charge
     */
    @Override
    public void setE2MeasurementValues(
        int cycleCount,
        float soc,
        float voltage,
        float current,
        int temperature,
        int[] cellVoltages,
        int statusFlags,
        BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus,
        BatteryBmsStatusUseCase.SocStatus socStatus) {
        if (mE2Battery != null) {
            mE2Battery.updateBmsMeasurements(
                cycleCount,
                soc,
                voltage,
                current,
                temperature,
                cellVoltages,
                statusFlags,
                temperatureStatus,
                socStatus);
        }
    }

    /**
     * Callback for changing Elios 2 infotab visiblity
     *
     * @param visible previous dataAvailable boolean
     */
    @Override
    public void setE2BmsInfoVisibility(boolean visible) {
        if (mE2Battery != null) {
            mE2Battery.setBmsInfoVisibility(visible);
        }
    }

    /**
     * Callback for changing Elios 2 infotab value
     *
     * @param cycleCount value of the cycle count of the battery
     * @param internalResistance internal resistance of the battery, in mOhm
     * @param firmwareVersion firmware version of the battery
     * @param serialNumber serial number of the battery
     * @param statusFlags status bits of the battery (BatteryBmsStatusUseCase.STATUS_*)
     */
    @Override
    public void setE2BmsInfoValues(int cycleCount, int internalResistance, String firmwareVersion, String serialNumber, int statusFlags) {
        if (mE2Battery != null) {
            mE2Battery.updateBmsInfo(cycleCount, internalResistance, firmwareVersion, serialNumber, statusFlags);
        }
    }

    /**
     * Callback for auto land mode threshold changes
     *
     * @param autoLandMode current RC auto land threshold
     */
    @Override
    public void setAutoLandMode(AutoLandModeUseCase.AutoLandMode autoLandMode) {
        if (mE2Battery != null) {
            mE2Battery.setAutoLandThr(autoLandMode);
        }
    }

    /**
     * Callback for RC auto land threshold visibility
     *
     * @param visible previous RC auto land threshold display visibility setting
     */
    @Override
    public void setE2AutoLandVisibility(boolean visible) {
        if (mE2Battery != null) {
            mE2Battery.setAutoLandVisibility(visible);
        }
    }

    /**
     * Callback giving RC controller mode
     *
     * @param mode RC controller mode
     */
    @Override
    public void setControllerMode(RCControllerMode mode) {
        if (mE2Battery != null) {
            // The controller mode only reaches the BMS view's auto land battery level display.
            mE2Battery.setAutoLandBatteryLevelVisibility(mode);
        }
    }

    /**
     * Callback used for UI update propagation
     *
     * @return  current activity
     */
    @Override
    public Activity getTheContext() {
        // The presenter posts every UI update through this activity's runOnUiThread and registers
        // the tablet battery receiver on it.
        return getActivity();
    }
}
