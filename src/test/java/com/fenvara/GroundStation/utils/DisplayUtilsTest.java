/*
 * Checks DisplayUtils by comparing its output with fixed expected text for three jobs: hex
 * conversion both ways, radiation values in the chosen unit, and durations and metres.
 */
package com.fenvara.GroundStation.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Locale;

public class DisplayUtilsTest {

    @Test
    public void hexRoundTripsAndRejectsBadInput() {
        // 0xF1 and 0xFF are negative as Java bytes, so "F10A00FF" shows each byte is printed from
        // its unsigned value. The parse of "f10a00FF" gives the same array, so input may mix
        // letter cases while output is upper case.
        byte[] bytes = {(byte) 0xF1, 0x0A, 0x00, (byte) 0xFF};
        assertEquals("F10A00FF", DisplayUtils.bytesToHex(bytes));
        assertArrayEquals(bytes, DisplayUtils.hexStringToByteArray("f10a00FF"));
        assertEquals(0, DisplayUtils.hexStringToByteArray("").length);

        // "F1A" has an odd number of digits and "G1" holds a non-hex digit. Each must throw
        // NumberFormatException, and fail(bad) names the one that got through.
        for (String bad : new String[]{"F1A", "G1"}) {
            try {
                DisplayUtils.hexStringToByteArray(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void radValuesAreMicroSievertsShownInTheChosenUnit() {
        // The default locale is set to US so that the decimal mark is a point. The finally block
        // puts the previous default back for the tests that follow.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("12.50 µSv/h", DisplayUtils.formatRadValue(AppPreferences.RadUnit.SV, 12.5f, true));
            // The same 12.5 µSv becomes 1.25 mrem, so one mrem counts as 10 µSv. The boolean adds
            // "/h" (true) or leaves it off (false).
            assertEquals("1.25 mrem", DisplayUtils.formatRadValue(AppPreferences.RadUnit.REM, 12.5f, false));
            assertEquals("mrem/h", DisplayUtils.radUnitText(AppPreferences.RadUnit.REM, true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void durationsAndFeet() {
        // 90061 s is 25 h 1 m 1 s, so hours go past 24. 7530 s is 2 h 5 m 30 s: the HHMM forms
        // drop the seconds, "Ex" pads the hour to two digits and "Ex2" does not. 125 minutes gives
        // the same text as 7530 s.
        assertEquals("25h01m01s", DisplayUtils.secondsToHHMMSSEx(90061));
        assertEquals("01:02:03", DisplayUtils.secondsToHHMMSS(3723));
        assertEquals("02h05m", DisplayUtils.secondsToHHMMEx(7530));
        assertEquals("2h05m", DisplayUtils.secondsToHHMMEx2(7530));
        assertEquals("02h05m", DisplayUtils.minutesToHHMMEx(125));
        assertEquals(32.81f, DisplayUtils.metersToFeet(10f), 0.01f);
    }
}
