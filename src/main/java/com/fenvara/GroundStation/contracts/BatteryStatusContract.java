/*
 * Declares the two sides of the battery status screen: the presenter only receives
 * appear/disappear lifecycle calls, while the view exposes setters for tablet, remote controller,
 * drone and battery readings that are pushed into it.
 */
package com.fenvara.GroundStation.contracts;

import android.app.Activity;

import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.settings.BatteryStatusPresenter;
import com.fenvara.GroundStation.usecases.AutoLandModeUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

public interface BatteryStatusContract {
    /**
     * The two calls mark when the screen becomes visible and when it goes away.
     */
    interface ThePresenter {
        void viewWillAppear();
        void viewWillDisappear();
    }

    /**
     * Setters with a hasData flag let the view tell a missing reading apart from a real zero
     * value.
     */
    interface TheView {
        Activity getTheContext();
        void setTabletBattery(float percentage);
        void setDroneUpTime(boolean hasData, int seconds);
        void setRcBattery(boolean hasData, int percentage);
        void setE1InternalResistance(boolean hasData, int intResOhms);
        void setE1Measurements(boolean hasData, int percentage, float voltage, float currentMa);
        void setE2AutoLandVisibility(boolean visible);
        void setE2MeasurementVisibility(boolean visible);
        void setE2BmsInfoVisibility(boolean visible);
        void setE2BmsStatus(boolean hasData, int statusFlags, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus);
        void setE2BmsInfoValues(int cycleCount, int internalResistance, String firmwareVersion, String serialNumber, int statusFlags);
        /**
         * Takes the same status flags and temperature and charge statuses as setE2BmsStatus,
         * alongside the live measurements and per-cell voltages.
         */
        void setE2MeasurementValues(int cycleCount, float soc, float voltage, float current, int temperature, int[] cellVoltages, int statusFlags, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus);
        void setAutoLandMode(AutoLandModeUseCase.AutoLandMode mode);
        void setDroneConnection(int drones, BatteryStatusPresenter.DroneType type);
        void setControllerMode(RCControllerMode mode);
    }
}
