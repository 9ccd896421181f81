/*
 * Checks VersionUtils on fixed version strings. It tests the comparator for app versions, the
 * comparator for avionics versions, and the upgrade advice that combines three protocol numbers
 * with the current and offered avionics versions.
 */
package com.fenvara.GroundStation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Comparator;

/** The version rules behind the update check (app versions) and the firmware advice (avionics versions). */
public class VersionUtilsTest {

    /**
     * The pair is checked in both directions, so a comparator that returns a constant or orders
     * only one way fails. Only the sign of the result is checked.
     */
    private static void assertOrdered(Comparator<String> comparator, String lower, String higher) {
        assertTrue(lower + " < " + higher, comparator.compare(lower, higher) < 0);
        assertTrue(higher + " > " + lower, comparator.compare(higher, lower) > 0);
    }

    @Test
    public void appVersionsCompareByNumberThenSuffix() {
        Comparator<String> app = VersionUtils.appVersionComparator;
        assertEquals(0, app.compare("2.8", "2.8"));
        // "1.10" is above "1.9", so parts compare as numbers, not text. A plain release is above
        // its "-beta", and "rc" is below "rc2". An extra ".0" counts as higher. "-nightly" is
        // below "-dev". Null is lowest, and the empty string equals null.
        assertOrdered(app, "1.9", "1.10");
        assertOrdered(app, "1.2.3-beta", "1.2.3");
        assertOrdered(app, "1.2.3rc", "1.2.3rc2");
        assertOrdered(app, "1.2", "1.2.0");
        assertOrdered(app, "1.2.3-nightly", "1.2.3-dev");
        assertOrdered(app, null, "0.1");
        assertEquals(0, app.compare("", null));
    }

    @Test
    public void avionicsVersionsRankDirtyLowestAndFrmHighest() {
        Comparator<String> avionics = VersionUtils.avionicsVersionComparator;
        // DIRTY builds rank below every V version and FRM builds above it. Dev numbers compare
        // numerically (2 < 12), and an rc is below its release. Beta is below rc, and "+build" is
        // ignored.
        assertOrdered(avionics, "DIRTY-9.9.9", "V1.0.0");
        assertOrdered(avionics, "V2.0.0", "FRM-1.0.0");
        assertOrdered(avionics, "V1.2.0-dev-2", "V1.2.0-dev-12");
        assertOrdered(avionics, "V1.2.0-rc1", "V1.2.0");
        assertOrdered(avionics, "V1.2.0-beta", "V1.2.0-rc");
        assertEquals(0, avionics.compare("V1.2.0+build", "V1.2.0"));
    }

    @Test
    public void upgradeAdviceFollowsVersionsAndProtocol() {
        // With a DIRTY current version the advice is manual SD without a prompt. Equal versions
        // give already-good. An older version gives manual SD when the first three arguments are
        // 0, 9, 0 and over-the-air when they are 1, 3, 0.
        assertEquals(VersionUtils.UPGRADEABILITY_MANUAL_SD_DO_NOT_PROMPT, VersionUtils.getAdvertisableUpgradeability(1, 3, 0, "DIRTY", "V1.4.0"));
        assertEquals(VersionUtils.UPGRADEABILITY_OTA_ALREADY_GOOD_VERSION, VersionUtils.getAdvertisableUpgradeability(1, 3, 0, "V1.4.0", "V1.4.0"));
        assertEquals(VersionUtils.UPGRADEABILITY_MANUAL_SD, VersionUtils.getAdvertisableUpgradeability(0, 9, 0, "V1.1.0", "V1.4.0"));
        assertEquals(VersionUtils.UPGRADEABILITY_OVER_THE_AIR, VersionUtils.getAdvertisableUpgradeability(1, 3, 0, "V1.1.0", "V1.4.0"));
    }
}
