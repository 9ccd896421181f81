/*
 * Watches tablet temperatures and classifies them as OK, high or critical. On each broadcast,
 * onReceive stores the battery temperature from the intent and starts a background task that reads
 * the CPU thermal zone. When the task finishes on the main thread, it compares both readings with
 * four limits read once in the constructor. It then notifies every listener with the two
 * temperatures and the status.
 */
package com.fenvara.GroundStation.sensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.fenvara.GroundStation.utils.AndroidDeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemperatureReader extends BroadcastReceiver {

    /**
     * Status codes passed as temperatureStatus to listeners.
     */
    public static int TABLET_TEMPERATURE_OK = 0;
    public static int TABLET_TEMPERATURE_HIGH = 1;
    public static int TABLET_TEMPERATURE_CRITICAL = 2;

    /**
     * Whole degrees Celsius from the latest broadcast, read when a CPU task completes.
     */
    private int mTempertaureBattery;
    private int mTempertaureCPU;

    private int mBatteryWarningTemperature;
    private int mBatteryCriticalTemperature;

    private int mCPUWarningTemperature;
    private int mCPUCriticalTemperature;

    public interface OnTemperatureUpdateListener {
        void onTemperatureUpdate (int temperatureCPU, int temperatureBattery, int temperatureStatus);
    }

    /**
     * Copy-on-write, so listeners can be added or removed during a notification loop without a
     * ConcurrentModificationException.
     */
    private List<OnTemperatureUpdateListener> mTemperatureUpdateListeners = new CopyOnWriteArrayList<>();

    public TemperatureReader () {
        // Array order: battery warning, battery critical, CPU warning, CPU critical.
        int[] alarmTemperatures = AndroidDeviceUtils.getTemperatureLimits();
        this.mBatteryWarningTemperature = alarmTemperatures[0];
        this.mBatteryCriticalTemperature = alarmTemperatures[1];
        this.mCPUWarningTemperature = alarmTemperatures[2];
        this.mCPUCriticalTemperature = alarmTemperatures[3];
    }

    public void addOnTemperatureUpdateListener (OnTemperatureUpdateListener listener) {
        // A listener already registered is not added again, so it is notified once per update.
        if (!this.mTemperatureUpdateListeners.contains(listener)) {
            this.mTemperatureUpdateListeners.add(listener);
        }
    }

    public void removeOnTemperatureReceivedListener (OnTemperatureUpdateListener listener) {
        this.mTemperatureUpdateListeners.remove(listener);
    }

    private void triggerTemperatureUpdateListeners (int temperatureCPU,
                                                    int temperatureBattery,
                                                    int temperatureStatus) {
        for (OnTemperatureUpdateListener listener : this.mTemperatureUpdateListeners) {
            listener.onTemperatureUpdate(temperatureCPU, temperatureBattery, temperatureStatus);
        }
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 372 becomes 37 by integer
        // division; a missing extra gives 0.
        this.mTempertaureBattery = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

        // Each broadcast starts its own task, keeping the process call and its wait off the main
        // thread.
        new CpuTemperatureTask().execute();
    }

    /** 
     * Get the system temperature in Celsius
     * @return float system temperature
     */ 
    private float getCpuTemp() {
        Process process = null;
        BufferedReader reader = null;
        try {
            // Reads the first thermal zone in millidegrees, so 45000 becomes 45.0; any failure,
            // including empty or non-numeric output, yields 0.
            process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            float temp = Float.parseFloat(line);
            return temp / 1000.0f;
        }
        catch (Exception e) {
            return 0.0f;
        }
        finally {
            // The reader is closed and the process destroyed on every path, including after an
            // exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private class CpuTemperatureTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground (Void... voids) {
            // The cast truncates toward zero, so 45.9 becomes 45.
            return (int)getCpuTemp();
        }

        @Override
        protected void onPostExecute (Integer temperature) {
            mTempertaureCPU = temperature;
            // A level applies only when battery and CPU are both at or above its limits, critical
            // checked first. With warning limits of 40 and 60, for example, a battery at 45 and a
            // CPU at 55 still report OK.
            if ((mTempertaureBattery >= mBatteryCriticalTemperature)
                    && (mTempertaureCPU >= mCPUCriticalTemperature)) {
                triggerTemperatureUpdateListeners(mTempertaureCPU, mTempertaureBattery,
                        TABLET_TEMPERATURE_CRITICAL);
            }
            else if ((mTempertaureBattery >= mBatteryWarningTemperature)
                    && (mTempertaureCPU >= mCPUWarningTemperature)) {
                triggerTemperatureUpdateListeners(mTempertaureCPU, mTempertaureBattery,
                        TABLET_TEMPERATURE_HIGH);
            }
            else {
                triggerTemperatureUpdateListeners(mTempertaureCPU, mTempertaureBattery,
                        TABLET_TEMPERATURE_OK);
            }
        }
    }

}
