/*
 * Relays limited-internal-storage updates from the shared storage space checker to at most one
 * LimitedInternalStorageListener. The constructor registers this object with the checker. Each
 * update then reaches onLimitedInternalStorageUpdateReceived, which passes the available bytes and
 * percentage unchanged to the listener, or drops them while none is set.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.recording.StorageSpaceChecker;

public class StorageSpaceCheckingUseCase implements StorageSpaceChecker.OnLimitedInternalStorageListener {
    private LimitedInternalStorageListener mLimitedInternalStorageListener;

    private StorageSpaceChecker mStorageSpaceChecker = GroundStationManager.getInternalStorageReader();

    public StorageSpaceCheckingUseCase() {
        mStorageSpaceChecker.addOnLimitedInternalStorageListener(this);
        mLimitedInternalStorageListener = null;
    }

    @Override
    public void onLimitedInternalStorageUpdateReceived(long availableSpaceBytes, int percentageAvailableSpace) {
        triggerLimitedInternalStorageListener(availableSpaceBytes, percentageAvailableSpace);
    }

    public interface LimitedInternalStorageListener {
        void onLimitedInternalStorageUpdate(long availableSpaceBytes, int percentageAvailableSpace);
    }

    /**
     * The first listener wins: while one is set, later calls are ignored, so a new listener takes
     * effect only after removeLimitedInternalStorageListener has emptied the slot.
     */
    public void setLimitedInternalStorageListener(LimitedInternalStorageListener listener) {
        if(mLimitedInternalStorageListener == null) {
            mLimitedInternalStorageListener = listener;
        }
    }

    public void removeLimitedInternalStorageListener(LimitedInternalStorageListener listener) {
        mLimitedInternalStorageListener = null;
    }

    private void triggerLimitedInternalStorageListener(long availableSpaceBytes, int percentageAvailableSpace) {
        if(mLimitedInternalStorageListener != null) {
            mLimitedInternalStorageListener.onLimitedInternalStorageUpdate(availableSpaceBytes, percentageAvailableSpace);
        }
    }
}
