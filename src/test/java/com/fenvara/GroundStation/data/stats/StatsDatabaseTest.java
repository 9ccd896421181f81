/*
 * This test drives AircraftStatsStorage over the stats database. It writes two rows, marks one
 * uploaded, then writes the same hardware ID again with a new flight time. The asserts show that
 * rows are kept one per hardware ID and listed in insertion order, and that a changed row becomes
 * unpublished again.
 */
package com.fenvara.GroundStation.data.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stats database through the generated DAO, as AircraftStatsStorage drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsDatabaseTest {

    private static AircraftStats stats(String hardwareId, long totalFlightTime) {
        AircraftStats stats = new AircraftStats();
        stats.setFirmwareVersion("2.1.0");
        stats.setHardwareId(hardwareId);
        stats.setTotalFlightTime(totalFlightTime);
        stats.setLastServiceTime(1000L);
        return stats;
    }

    private static List<String> hardwareIdsAndFlightTimes(List<AircraftStats> statsList) {
        List<String> ids = new ArrayList<>();
        for (AircraftStats stats : statsList) {
            ids.add(stats.getHardwareId() + "/" + stats.getTotalFlightTime());
        }
        return ids;
    }

    @Test
    public void uploadedStatsLeaveTheUnpublishedListUntilTheyChange() {
        AircraftStatsStorage storage = new AircraftStatsStorage(RuntimeEnvironment.getApplication());
        storage.updateAircraftStats(stats("HW-A", 60L));
        storage.updateAircraftStats(stats("HW-B", 120L));
        assertEquals(List.of("HW-A/60", "HW-B/120"), hardwareIdsAndFlightTimes(storage.getUnpublishedStats()));

        // Index 0 is HW-A, as the list just asserted shows. The observable form is then read with
        // blockingGet, so both query paths are checked.
        storage.markAsUploaded(storage.getUnpublishedStats().get(0));
        assertEquals(List.of("HW-B/120"), hardwareIdsAndFlightTimes(storage.getUnpublishedStatsObservable().blockingGet()));

        // A new flight time for HW-A updates its row and makes it unpublished again.
        storage.updateAircraftStats(stats("HW-A", 90L));
        // Still two rows after the rewrite, so HW-A's row was updated rather than added.
        assertEquals(List.of("HW-A/90", "HW-B/120"), hardwareIdsAndFlightTimes(storage.getAllStats()));
        // Both are unpublished: HW-B was never uploaded, and HW-A's change reset its flag.
        assertEquals(2, storage.getUnpublishedStats().size());
    }
}
