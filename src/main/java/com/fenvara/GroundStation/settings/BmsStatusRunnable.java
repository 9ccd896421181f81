package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.contracts.BatteryStatusContract;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

/**
 * Snapshot of one battery status update. Lets it be posted as a Runnable and applied to the view
 * later.
 */
public final class BmsStatusRunnable implements Runnable {
    private final BatteryStatusContract.TheView view;
    private final int intValue1;
    private final float floatValue;
    private final int intValue2;
    private final int intValue3;
    private final int intValue4;
    private final int[] intValues;
    private final int intValue5;
    private final BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus;
    private final BatteryBmsStatusUseCase.SocStatus socStatus;
    private final int intValue6;
    private final String text1;
    private final String text2;

    public BmsStatusRunnable(BatteryStatusContract.TheView view, int intValue1, float floatValue, int intValue2, int intValue3, int intValue4, int[] intValues, int intValue5, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus, int intValue6, String text1, String text2) {
        this.view = view;
        this.intValue1 = intValue1;
        this.floatValue = floatValue;
        this.intValue2 = intValue2;
        this.intValue3 = intValue3;
        this.intValue4 = intValue4;
        // The array is stored by reference, not copied. Changes the caller makes to it before
        // run() are visible when it runs.
        this.intValues = intValues;
        this.intValue5 = intValue5;
        this.temperatureStatus = temperatureStatus;
        this.socStatus = socStatus;
        this.intValue6 = intValue6;
        this.text1 = text1;
        this.text2 = text2;
    }

    @Override
    public final void run() {
        // The body of the lambda in BatteryStatusPresenter.bmsStatusData, with the values in
        // constructor order: percentage, voltage, min, max, cell count, cells, cycle count,
        // temperature and SOC status, remaining, firmware, serial number.
        view.setE2MeasurementValues(intValue1, floatValue, intValue2, intValue3, intValue4, intValues, intValue5, temperatureStatus, socStatus);
        view.setE2BmsInfoValues(intValue1, intValue6, text1, text2, intValue5);
        view.setE2BmsStatus(true, intValue5, temperatureStatus, socStatus);
    }
}
