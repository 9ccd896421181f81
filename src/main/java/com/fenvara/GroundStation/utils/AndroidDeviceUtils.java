package com.fenvara.GroundStation.utils;

/**
 * Facts about the tablet the app runs on. It holds static methods only.
 */
public class AndroidDeviceUtils {

    private AndroidDeviceUtils() { }

    /**
     * Alarm temperatures in degrees Celsius, in the order TemperatureReader reads them: battery
     * warning, battery critical, CPU warning, CPU critical. A battery charges and runs safely up
     * to about 45 °C and a tablet shuts down near 60 °C; a CPU throttles from about 70 °C.
     */
    public static int[] getTemperatureLimits() {
        return new int[]{45, 55, 70, 85};
    }
}
