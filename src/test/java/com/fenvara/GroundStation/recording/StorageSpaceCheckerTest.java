/*
 * These tests set the free space on the external storage directory through ShadowStatFs. They
 * check how StorageSpaceChecker classifies that space against FREE_INTERNAL_STORAGE_LIMIT and
 * which statuses its listeners receive.
 */
package com.fenvara.GroundStation.recording;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StorageSpaceCheckerTest {

    private static void setAvailableBytes(long bytes) {
        // Bytes are converted to whole blocks, rounding down. Free and available are both that
        // count and the total is four times it; the count must fit in an int.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 4, blocks, blocks);
    }

    @Test
    public void storageIsLowOnlyBelowTheLimit() {
        StorageSpaceChecker checker = new StorageSpaceChecker(RuntimeEnvironment.getApplication());

        // One block under the limit is LOW, while exactly the limit is OK, so the limit itself
        // counts as enough space.
        setAvailableBytes(StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT - ShadowStatFs.BLOCK_SIZE);
        assertEquals(StorageSpaceChecker.INTERNAL_STORAGE_LOW, checker.getInternalStorageStatus());

        setAvailableBytes(StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT);
        assertEquals(StorageSpaceChecker.INTERNAL_STORAGE_OK, checker.getInternalStorageStatus());
    }

    @Test
    public void listenersHearTheStatusAndItsChanges() {
        setAvailableBytes(StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT * 2);
        StorageSpaceChecker checker = new StorageSpaceChecker(RuntimeEnvironment.getApplication());
        List<Integer> statuses = new ArrayList<>();
        // The listener first hears the current status, OK, since free space is twice the limit,
        // before any change happens.
        checker.addOnLimitedInternalStorageListener((bytes, status) -> statuses.add(status));

        setAvailableBytes(StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT / 2);
        // Advancing the main looper by 10 seconds runs any check scheduled within that time, which
        // sees half the limit and reports LOW.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(List.of(StorageSpaceChecker.INTERNAL_STORAGE_OK, StorageSpaceChecker.INTERNAL_STORAGE_LOW), statuses);
    }
}
