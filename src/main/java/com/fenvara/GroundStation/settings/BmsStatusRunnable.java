/*
 * Holds one snapshot of battery BMS readings so that it can be posted as a Runnable and applied to
 * the battery status view later. When run, it pushes the snapshot through three view setters in a
 * fixed order: measurements, BMS info, then overall status. Every value is captured at
 * construction and none changes afterwards.
 */
package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.contracts.BatteryStatusContract;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

public final class BmsStatusRunnable implements Runnable {
    private final BatteryStatusContract.TheView view;
    private final int cycleCount;
    private final float soc;
    private final int voltage;
    private final int current;
    private final int temperature;
    /**
     * Only the array reference is stored, not a copy, so writes the caller makes to the array
     * before run executes show up in what the view receives.
     */
    private final int[] cellVoltages;
    private final int statusFlags;
    private final BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus;
    private final BatteryBmsStatusUseCase.SocStatus socStatus;
    private final int internalResistance;
    private final String firmwareVersion;
    private final String serialNumber;

    /**
     * Arguments are stored as given, with no null or range checks, so a null view only fails when
     * run is called.
     */
    public BmsStatusRunnable(BatteryStatusContract.TheView view, int cycleCount, float soc, int voltage, int current, int temperature, int[] cellVoltages, int statusFlags, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus, int internalResistance, String firmwareVersion, String serialNumber) {
        this.view = view;
        this.cycleCount = cycleCount;
        this.soc = soc;
        this.voltage = voltage;
        this.current = current;
        this.temperature = temperature;
        this.cellVoltages = cellVoltages;
        this.statusFlags = statusFlags;
        this.temperatureStatus = temperatureStatus;
        this.socStatus = socStatus;
        this.internalResistance = internalResistance;
        this.firmwareVersion = firmwareVersion;
        this.serialNumber = serialNumber;
    }

    @Override
    public final void run() {
        // The body of the lambda in BatteryStatusPresenter.bmsStatusData, with the values in
        // constructor order: cycle count, SOC, voltage, current, temperature, cell voltages,
        // status flags, temperature and SOC status, internal resistance, firmware version, serial
        // number.
        view.setE2MeasurementValues(cycleCount, soc, voltage, current, temperature, cellVoltages, statusFlags, temperatureStatus, socStatus);
        // Cycle count and status flags are passed here a second time, alongside the identity data,
        // so this setter does not depend on the measurement call that came before it.
        view.setE2BmsInfoValues(cycleCount, internalResistance, firmwareVersion, serialNumber, statusFlags);
        // The first argument is always the constant true, so every run of this snapshot reports
        // the same value for it whatever the readings are.
        view.setE2BmsStatus(true, statusFlags, temperatureStatus, socStatus);
    }
}
