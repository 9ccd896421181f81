/*
 * Polls the drone's battery management system once per second and fans each result out to
 * registered handlers, turning the raw temperature and charge codes into enums. Adding a handler
 * schedules the polling runnable on the Handler, which sends a battery-info request and then
 * reposts itself; the transmitter answers through onGetBatteryInfoCommandResult. Removing the last
 * handler cancels pending runs. On handshake completion, handlers are told data is unavailable
 * when no robot is assigned or its model has no BMS info.
 */
package com.fenvara.GroundStation.usecases;

import android.os.Handler;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.util.ArrayList;

public class BatteryBmsStatusUseCase implements Handshaker.OnHandshakeStatusChangeListener, FlinkCommandTransmitter.OnGetBatteryInfoCommandResultCallback {
    private static final boolean DEBUG_MSG = false;

    /**
     * Status values are single-bit flags that can be combined in statusFlags; for example 8 | 16 =
     * 24 carries both STATUS_BMS_TIMEOUT and STATUS_LOW_VOLTAGE.
     */
    public static final int STATUS_OK                    = 0;
    public static final int STATUS_DAMAGED               = 1 << 0;
    public static final int STATUS_HIGH_RES              = 1 << 1;
    public static final int STATUS_DAMAGED_LOW_VOLTAGE   = 1 << 2;
    public static final int STATUS_BMS_TIMEOUT           = 1 << 3;
    public static final int STATUS_LOW_VOLTAGE           = 1 << 4;
    public static final int STATUS_HIGH_CYCLE_COUNT      = 1 << 5;
    public static final int STATUS_IMBALANCE             = 1 << 6;

    public static final int E2_BATTERY_MAXIMUM_CYCLES               = 60;
    public static final int E2_BATTERY_CYCLES_40_CYCLES_THRESHOLD   = 40;
    public static final int E2_BATTERY_CYCLES_35_CYCLES_THRESHOLD   = 35;

    public interface BatteryBmsStatusHandler {
        void bmsDataAvailable(boolean available);
        void bmsStatusData(float soc, int voltage, int current, int temperature, int cycleCount,
                           int internalResistance, int statusFlags, TemperatureStatus temperatureStatus, SocStatus socStatus,
                           int[] cellVoltages, String serialNumber, String firmwareVersion);
    }

    public enum TemperatureStatus {
        UNKNOWN,
        COLD_CRITICAL,
        COLD,
        OK,
        HOT,
        HOT_CRITICAL,
    }

    public enum SocStatus {
        UNKNOWN,
        OK,
        LOW,
        CRITICAL,
    }

    /**
     * Delay in milliseconds, used both for the first run after addListener and between consecutive
     * polls.
     */
    private static final int BMS_INFO_POLLING_PERIOD = 1000;

    /**
     * Each run sends the request first and then reposts itself, so polling continues until
     * removeCallbacks is called; the reply arrives asynchronously and is not awaited.
     */
    private Runnable mGetBatteryBmsInfoFromDroneRunnable = new Runnable() {
        @Override
        public void run() {
            getBatteryBmsInfoFromDrone();
            mHandler.postDelayed(this, BMS_INFO_POLLING_PERIOD);
        }
    };

    private Handler mHandler;
    private FlinkCommandTransmitter mTransmitter;
    private ArrayList<BatteryBmsStatusHandler> mBatteryBmsStatusListeners;

    public BatteryBmsStatusUseCase() {
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the use case must be created on a thread that has one, and polling runs on that thread.
        mHandler = new Handler();
        mTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        mBatteryBmsStatusListeners = new ArrayList<>();
    }

    /**
     * Duplicate handlers are ignored, but the runnable is posted on every call, whether or not the
     * handler was new.
     */
    public void addListener(BatteryBmsStatusHandler handler) {
        if (!mBatteryBmsStatusListeners.contains(handler)) {
            mBatteryBmsStatusListeners.add(handler);
        }
        mHandler.postDelayed(mGetBatteryBmsInfoFromDroneRunnable, BMS_INFO_POLLING_PERIOD);
    }

    public void removeListener(BatteryBmsStatusHandler handler) {
        if (mBatteryBmsStatusListeners.contains(handler)) {
            mBatteryBmsStatusListeners.remove(handler);
        }
        // removeCallbacks drops every pending post of this runnable, so polling stops only once no
        // handlers remain.
        if (mBatteryBmsStatusListeners.isEmpty()) {
            mHandler.removeCallbacks(mGetBatteryBmsInfoFromDroneRunnable);
        }
    }

    // Feeds a fixed sample result into the battery info callback
    private void simulateBatteryInfoResult() {
        onGetBatteryInfoCommandResult(0, 92.0f, 23543, 1543, 25, 12, 100, 0, 0, 0,
                new int[]{3100, 3500, 3800, 3950, 4350}, "ABCDEFGHIJKLM", "SN10.9.8.7.6.5_2019_05_10");
    }

    public void getBatteryBmsInfoFromDrone() {
        mTransmitter.sendGetBatteryInfoCommand(this);
    }

    @Override
    public void onGetBatteryInfoCommandResult(int error, float soc, int voltage, int current,
                                              int temperature, int cycleCount, int internalResistance,
                                              int statusFlags, int tempStatus, int socStatus,
                                              int[] cellVoltages, String serialNumber, String firmwareVersion) {
        // On success each handler gets the full data set followed by an availability flag; on any
        // nonzero error code handlers only receive bmsDataAvailable(false).
        if (error == 0) {
            TemperatureStatus temperatureStatus = getBatteryTemperatureStatus(tempStatus);
            SocStatus socStatusLevel = getBatterySocStatus(socStatus, soc);

            boolean available = true;
            // A BMS timeout flag still delivers the values but marks them unavailable: with
            // statusFlags 9 (damaged plus timeout), available becomes false.
            if ((statusFlags & STATUS_BMS_TIMEOUT) != 0)
                    available = false;

            // A copy: a listener may remove itself once it has the data (PilotingPresenter does).
            for (BatteryBmsStatusHandler handler : new ArrayList<>(mBatteryBmsStatusListeners)) {
                handler.bmsStatusData(soc, voltage, current, temperature, cycleCount,
                        internalResistance, statusFlags, temperatureStatus, socStatusLevel, cellVoltages, serialNumber, firmwareVersion);
                handler.bmsDataAvailable(available);
            }
        } else {
            for (BatteryBmsStatusHandler handler : mBatteryBmsStatusListeners) {
                handler.bmsDataAvailable(false);
            }
        }
    }

    @Override
    public void onHandshakeComplete(Handshaker.HandshakeData data) {
        // Only the negative case is reported here; when the model does have BMS info, availability
        // is left to the next poll result.
        if (!RobotModelHolder.isRobotAssigned() || !RobotModelHolder.getRobotModel().hasBatteryBmsInfo()) {
            for (BatteryBmsStatusHandler handler : mBatteryBmsStatusListeners) {
                handler.bmsDataAvailable(false);
            }
        }
    }

    @Override
    public void onHandshakeAttempt(int attempt) {

    }

    @Override
    public void onHandshakeStep(int step) {

    }

    @Override
    public void onTimeout() {

    }

    private TemperatureStatus getBatteryTemperatureStatus(int temperatureStatus) {
        TemperatureStatus temperature;

        // Codes -2 to 2 map from coldest to hottest; anything outside that range, such as 3,
        // yields UNKNOWN.
        switch (temperatureStatus) {
            case -2: // temperature too cold
                temperature = TemperatureStatus.COLD_CRITICAL;
                break;
            case -1: // temperature is cold
                temperature = TemperatureStatus.COLD;
                break;
            case 0: // temperature is ok
                temperature = TemperatureStatus.OK;
                break;
            case 1: // temperature is hot
                temperature = TemperatureStatus.HOT;
                break;
            case 2: // temperature is too hot
                temperature = TemperatureStatus.HOT_CRITICAL;
                break;
            default:
                temperature = TemperatureStatus.UNKNOWN;
                break;
        }
        return temperature;
    }

    private SocStatus getBatterySocStatus(int socStatus, float soc) {
        SocStatus level;

        // A charge of 101 or more overrides the status code: soc 101 with socStatus 0 gives
        // UNKNOWN, while soc 92 with socStatus 1 gives LOW.
        if (soc >= 101) {
            level = SocStatus.UNKNOWN;
        } else {
            switch (socStatus) {
                case 0: // state of charge is ok
                    level = SocStatus.OK;
                    break;
                case 1: // state of charge is low
                    level = SocStatus.LOW;
                    break;
                case 2: // state of charge is critical
                    level = SocStatus.CRITICAL;
                    break;
                default:
                    level = SocStatus.UNKNOWN;
                    break;
            }
        }
        return level;
    }
}
