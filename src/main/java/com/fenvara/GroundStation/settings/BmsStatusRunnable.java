package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.contracts.BatteryStatusContract;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

/**
 * Snapshot of one battery status update. Lets it be posted as a Runnable and applied to the view
 * later.
 */
public final class BmsStatusRunnable implements Runnable {
    private final BatteryStatusContract.TheView view;
    private final int percentage;
    private final float voltage;
    private final int minVoltage;
    private final int maxVoltage;
    private final int cellCount;
    private final int[] cells;
    private final int cycleCount;
    private final BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus;
    private final BatteryBmsStatusUseCase.SocStatus socStatus;
    private final int remaining;
    private final String firmware;
    private final String serialNumber;

    public BmsStatusRunnable(BatteryStatusContract.TheView view, int percentage, float voltage, int minVoltage, int maxVoltage, int cellCount, int[] cells, int cycleCount, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus, int remaining, String firmware, String serialNumber) {
        this.view = view;
        this.percentage = percentage;
        this.voltage = voltage;
        this.minVoltage = minVoltage;
        this.maxVoltage = maxVoltage;
        this.cellCount = cellCount;
        // The array is stored by reference, not copied. Changes the caller makes to it before
        // run() are visible when it runs.
        this.cells = cells;
        this.cycleCount = cycleCount;
        this.temperatureStatus = temperatureStatus;
        this.socStatus = socStatus;
        this.remaining = remaining;
        this.firmware = firmware;
        this.serialNumber = serialNumber;
    }

    @Override
    public final void run() {
        // The body of the lambda in BatteryStatusPresenter.bmsStatusData, with the values in
        // constructor order: percentage, voltage, min, max, cell count, cells, cycle count,
        // temperature and SOC status, remaining, firmware, serial number.
        view.setE2MeasurementValues(percentage, voltage, minVoltage, maxVoltage, cellCount, cells, cycleCount, temperatureStatus, socStatus);
        view.setE2BmsInfoValues(percentage, remaining, firmware, serialNumber, cycleCount);
        view.setE2BmsStatus(true, cycleCount, temperatureStatus, socStatus);
    }
}
