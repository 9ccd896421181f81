/*
 * These tests feed the app's shared TemperatureReader a battery-changed broadcast while a CPU
 * temperature file exists under the working directory, and read the resulting status through a
 * listener. statusFor writes the file and notes how many statuses were already heard. It then
 * sends the broadcast and idles the main looper until a new status arrives or 5 seconds pass. The
 * After method deletes the file and its now-empty parent directories.
 */
package com.fenvara.GroundStation.sensing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.fenvara.GroundStation.GroundStationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * R2: the app's temperature reader compares the battery broadcast's temperature and the CPU's
 * (read from sys/class/thermal/thermal_zone0/temp, relative to the working directory as on the
 * device's root) with AndroidDeviceUtils' limits: battery 45/55, CPU 70/85.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureReaderTest {

    private final File mCpuTemperature = new File("sys/class/thermal/thermal_zone0/temp");
    /**
     * A CopyOnWriteArrayList, because the listener may add statuses from a thread other than the
     * polling loop that reads them.
     */
    private final List<Integer> mStatuses = new CopyOnWriteArrayList<>();

    @After
    public void removeCpuTemperature() {
        // The loop walks up from the file, deleting each level. delete does nothing on a directory
        // that is not empty, so directories holding other files are kept.
        for (File file = mCpuTemperature; file != null; file = file.getParentFile()) {
            file.delete();
        }
    }

    /**
     * Battery is in tenths of a degree (550 = 55.0 °C) and CPU in millidegrees (85000 = 85 °C),
     * the units of the broadcast extra and the thermal file.
     */
    private int statusFor(int batteryTenthsOfDegree, int cpuMillidegrees) throws Exception {
        mCpuTemperature.getParentFile().mkdirs();
        Files.write(mCpuTemperature.toPath(), String.valueOf(cpuMillidegrees).getBytes(StandardCharsets.UTF_8));
        int before = mStatuses.size();
        GroundStationManager.getTemperatureReader().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, batteryTenthsOfDegree));
        for (long end = System.currentTimeMillis() + 5000; mStatuses.size() == before && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no status arrived within 5 seconds, get(before) throws IndexOutOfBoundsException and
        // the test fails.
        return mStatuses.get(before);
    }

    @Test
    public void temperaturesPastBothLimitsRaiseTheWarningAndCoolingClearsIt() throws Exception {
        TemperatureReader reader = GroundStationManager.getTemperatureReader();
        TemperatureReader.OnTemperatureUpdateListener listener = (cpu, battery, status) -> mStatuses.add(status);
        reader.addOnTemperatureUpdateListener(listener);
        try {
            // 55.0 and 85 reach both critical limits, giving CRITICAL. 60.0 and 84 give HIGH,
            // because the CPU is under 85. 45.9 and 70.999 give HIGH, since each is just past its
            // high limit.
            assertEquals(TemperatureReader.TABLET_TEMPERATURE_CRITICAL, statusFor(550, 85000));
            assertEquals(TemperatureReader.TABLET_TEMPERATURE_HIGH, statusFor(600, 84000));
            assertEquals(TemperatureReader.TABLET_TEMPERATURE_HIGH, statusFor(459, 70999));
            // Only one of the two past its limit: no warning.
            assertEquals(TemperatureReader.TABLET_TEMPERATURE_OK, statusFor(600, 69000));
            // This is the reverse of the case above: the CPU, at 90, is past both limits, but the
            // battery at 44.9 is under 45, so the status is OK.
            assertEquals(TemperatureReader.TABLET_TEMPERATURE_OK, statusFor(449, 90000));
        } finally {
            // The listener is removed in finally because the reader is shared through
            // GroundStationManager and would otherwise keep it.
            reader.removeOnTemperatureReceivedListener(listener);
        }
    }
}
