/*
 * Declares what a battery status view must display: tablet and remote controller charge,
 * controller mode, drone connection and uptime, auto-land mode, and detailed battery data grouped
 * as E1 and E2. Several setters take a visible flag, so one call can both show or hide a section
 * and set its values.
 */
package com.fenvara.GroundStation.views;

import com.fenvara.GroundStation.settings.BatteryStatusPresenter;
import com.fenvara.GroundStation.usecases.AutoLandModeUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

import dji.common.remotecontroller.RCMode;

public interface BatteryStatusInterface {

    public void setTabletBattery(float percent);
    public void setRcBattery(boolean visible, int percent);
    public void setControllerMode(RCMode mode);
    public void setDroneConnection(int status, BatteryStatusPresenter.DroneType type);
    public void setDroneUpTime(boolean visible, int upTime);

    public void setAutoLandMode(AutoLandModeUseCase.AutoLandMode mode);
    public void setE2AutoLandVisibility(boolean visible);

    /**
     * BMS identity values such as chemistry, manufacturer and firmware version are set apart from
     * the live measurements in the next method.
     */
    public void setE2BmsInfoValues(int chemistry, int cycles, String manufacturer, String firmwareVersion, int nbCells);
    public void setE2MeasurementValues(float batteryVoltage, float batteryCurrent, float batteryTemperature, int chargeRemaining, int[] cellsVoltages, int chargeCycleMAh, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus);
    public void setE2BmsStatus(boolean visible, int event, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus);

    public void setE1Measurements(boolean visible, int status, float temperature, float voltage);
    public void setE1InternalResistance(boolean visible, int status);

    /**
     * These two calls only change whether the E2 sections are visible. The setters above carry the
     * values.
     */
    public void setE2MeasurementVisibility(boolean visible);
    public void setE2BmsInfoVisibility(boolean visible);

}
