package com.fenvara.GroundStation.utils;

/**
 * Turns raw values into the texts shown on screen and in logs: hex dumps, radiation doses, feet
 * and durations. It holds static methods only.
 */
public class DisplayUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private DisplayUtils() { }

    /**
     * Upper-case hex digits, two per byte and no separator, the same digits the packet test keypad
     * types: {0xF1, 0x0A} becomes "F10A".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hexChars[i * 2] = HEX_DIGITS[(bytes[i] & 0xFF) >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reverse of bytesToHex, either case. An empty string gives an empty array. An odd length or a
     * character that is not a hex digit throws NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        if (s.length() % 2 != 0) {
            throw new NumberFormatException("Odd number of hex digits: " + s);
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * The unit of a rad value; isRate adds "/h" for a dose rate. The sensor reports micro-sieverts
     * (per hour), and 1 µSv is 0.1 mrem, so REM is shown in millirem.
     */
    public static String radUnitText(AppPreferences.RadUnit unit, boolean isRate) {
        String text = (unit == AppPreferences.RadUnit.REM) ? "mrem" : "µSv";
        return isRate ? text + "/h" : text;
    }

    /**
     * value is in µSv (µSv/h for a rate) and is shown with two decimals in the chosen unit:
     * 12.5 gives "12.50 µSv/h" or "1.25 mrem/h".
     */
    public static String formatRadValue(AppPreferences.RadUnit unit, float value, boolean isRate) {
        float shown = (unit == AppPreferences.RadUnit.REM) ? value / 10f : value;
        return String.format("%.2f %s", shown, radUnitText(unit, isRate));
    }

    public static float metersToFeet(float meters) {
        return meters / 0.3048f;
    }

    /**
     * Same look as the motor hours: 125 minutes gives "02h05m".
     */
    public static String minutesToHHMMEx(long minutes) {
        return String.format("%02dh%02dm", minutes / 60, minutes % 60);
    }

    /**
     * Seconds left out: 7530 s gives "02h05m".
     */
    public static String secondsToHHMMEx(long seconds) {
        return minutesToHHMMEx(seconds / 60);
    }

    /**
     * Shorter form for the warning lines, hours not padded: 7530 s gives "2h05m".
     */
    public static String secondsToHHMMEx2(long seconds) {
        return String.format("%dh%02dm", seconds / 3600, (seconds / 60) % 60);
    }

    /**
     * Clock form: 3723 s gives "01:02:03". Hours do not wrap at 24.
     */
    public static String secondsToHHMMSS(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Same look as the motor hours: 90061 s gives "25h01m01s".
     */
    public static String secondsToHHMMSSEx(long seconds) {
        return String.format("%02dh%02dm%02ds", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
