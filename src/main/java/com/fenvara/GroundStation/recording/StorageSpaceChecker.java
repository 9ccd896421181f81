package com.fenvara.GroundStation.recording;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Watches the free space of the device storage that the recordings are written to, and tells its
 * listeners whenever the space goes below FREE_INTERNAL_STORAGE_LIMIT or back above it.
 */
public class StorageSpaceChecker {

    private static final String TAG = "StorageSpaceChecker";

    /**
     * Below this many free bytes no recording starts and the storage counts as low.
     */
    public static final long FREE_INTERNAL_STORAGE_LIMIT = 500L * 1024L * 1024L;

    public static final int INTERNAL_STORAGE_OK = 0;
    public static final int INTERNAL_STORAGE_LOW = 1;

    private static final long CHECK_PERIOD_MS = 10000;

    public interface OnLimitedInternalStorageListener {
        void onLimitedInternalStorageUpdateReceived(long availableSpaceBytes, int internalStorageStatus);
    }

    private final List<OnLimitedInternalStorageListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLastStatus = -1;

    public StorageSpaceChecker(Context context) {
        mHandler.post(mCheckRunnable);
    }

    /**
     * The new listener is told the current state at once, then on every change.
     */
    public void addOnLimitedInternalStorageListener(OnLimitedInternalStorageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            listener.onLimitedInternalStorageUpdateReceived(getFreeMemoryInternalStorage(), getInternalStorageStatus());
        }
    }

    public long getFreeMemoryInternalStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public int getInternalStorageStatus() {
        return getFreeMemoryInternalStorage() < FREE_INTERNAL_STORAGE_LIMIT ? INTERNAL_STORAGE_LOW : INTERNAL_STORAGE_OK;
    }

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            long freeBytes = getFreeMemoryInternalStorage();
            int status = getInternalStorageStatus();
            if (status != mLastStatus) {
                Timber.tag(TAG).i("Internal storage status " + status + ", " + freeBytes + " bytes free");
                mLastStatus = status;
                for (OnLimitedInternalStorageListener listener : mListeners) {
                    listener.onLimitedInternalStorageUpdateReceived(freeBytes, status);
                }
            }
            mHandler.postDelayed(this, CHECK_PERIOD_MS);
        }
    };
}
