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

        // The presenter must exist before the BMS view, which is given it. Its constructor already
        // posts visibility updates to this fragment.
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
     * @param cycle_count value of the cycle count of the battery
     * @param tempLevel level of the temperature
     * @param remainingTimeLevel level of the remaining flight time
     */
    @Override
    public void setE2BmsStatus(
        boolean valid,
        int cycle_count,
        BatteryBmsStatusUseCase.TemperatureStatus tempLevel,
        BatteryBmsStatusUseCase.SocStatus remainingTimeLevel) {
        if (mE2Battery != null) {
            mE2Battery.setBmsStatus(valid, cycle_count, tempLevel, remainingTimeLevel);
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
     * @param percentage percentage value of the battery level
     * @param voltage voltage value of the entire battery
     * @param min_voltage voltage value of the lowest cell
     * @param max_voltage voltage value of the highest cell
     * @param cellCount number of cells in the battery
     * @param cellArray voltage per cell of the battery
     * @param cycle_count value of the cycle count of the battery
     * @param tempLevel level of the battery temperature
     * @param remainingTimeLevel level of the remaining flight time
     */
    @Override
    public void setE2MeasurementValues(
        int percentage,
        float voltage,
        float min_voltage,
        float max_voltage,
        int cellCount,
        int[] cellArray,
        int cycle_count,
        BatteryBmsStatusUseCase.TemperatureStatus tempLevel,
        BatteryBmsStatusUseCase.SocStatus remainingTimeLevel) {
        if (mE2Battery != null) {
            mE2Battery.updateBmsMeasurements(
                percentage,
                voltage,
                min_voltage,
                max_voltage,
                cellCount,
                cellArray,
                cycle_count,
                tempLevel,
                remainingTimeLevel);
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
     * @param percentage percentage value of the battery level
     * @param voltage voltage value of the battery
     * @param capacity capacity of the battery
     * @param status state of the battery
     * @param cycle_count value of the cycle count of the battery
     */
    @Override
    public void setE2BmsInfoValues(int percentage, int voltage, String capacity, String status, int cycle_count) {
        if (mE2Battery != null) {
            mE2Battery.updateBmsInfo(percentage, voltage, capacity, status, cycle_count);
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
