/*
 * Stopwatch that adds up running time over several start and stop calls, plus an optional one-shot
 * alarm. While running, it checks itself through a Handler every 60 s, or sooner when the alarm is
 * due, and calls the listener once when total running time reaches the alarm time. mAlarmWentOff
 * gates that call. setAlarm and setAlarmListener re-arm it only when a listener is set and the
 * alarm time is positive. The Handler is bound to the Looper of the constructing thread.
 */
package com.fenvara.GroundStation.utils;

import android.content.Context;
import android.os.Handler;

import com.fenvara.GroundStation.GroundStationManager;

public class SimpleTimer {

    public interface AlarmListener {
        void alarmGoingOff(int alarmSeconds);
    }

    private long mLatestStartTime;
    private long mAccumulatedTime;
    private long mAlarmTime;
    private boolean mIsRunning;
    /**
     * Longest gap between checks, in ms.
     */
    private static final int TIMEOUT = 1000 * 60;
    // The listener is only called once when mAlarmWentOff becomes true, which happens when the alarm goes off
    private boolean mAlarmWentOff = true;

    private AlarmListener mListener;

    private Runnable mIncrementalRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips a check that was already queued when the timer stopped.
            if(mIsRunning) {
                runCheckTime();
            }
        }
    };

    private Context mContext;
    private Handler mHandler;

    public SimpleTimer() {
        mContext = GroundStationManager.getAppContext();
        mHandler = new Handler();
    }

    public void startCounting() {
        long now = System.currentTimeMillis();
        // A repeated start is ignored, so the current run's start time is not reset.
        if (!mIsRunning) {
            mLatestStartTime = now;
            mIsRunning = true;
            mHandler.post(mIncrementalRunnable);
        }
    }

    public void stopCounting() {
        long now = System.currentTimeMillis();
        if (mIsRunning) {
            // Adds the current run to the total before pausing.
            long currentStopwatchTime = now - mLatestStartTime;
            mAccumulatedTime += currentStopwatchTime;
            mIsRunning = false;
            mHandler.removeCallbacks(mIncrementalRunnable);
        }
    }

    private void runCheckTime() {
        long now = System.currentTimeMillis();
        long currentStopwatchTime = now - mLatestStartTime;
        long totalStopwatchTime = mAccumulatedTime + currentStopwatchTime;
        long nextEvent = TIMEOUT;

        // Example: an alarm at 100 s with 70 s elapsed gives dt 30000, so the next check lands
        // when the alarm is due and fires it.
        if (mAlarmTime > totalStopwatchTime) {
            long dt = mAlarmTime - totalStopwatchTime;
            // Make sure the next runCheckTime is called when the alarm goes off
            if (dt < TIMEOUT) {
                nextEvent = dt;
            }
        } else if (!mAlarmWentOff) {
            mAlarmWentOff = true;
            if (mListener != null) {
                // The alarm time is stored in ms and reported in whole seconds.
                mListener.alarmGoingOff((int) (mAlarmTime / 1000));
            }
        }

        if (mIsRunning) {
            //Re-run this to make sure the time is updated. Only needed sparsely
            mHandler.postDelayed(mIncrementalRunnable, (int) nextEvent);
        }
    }

    public void setAlarm(int seconds_alarm) {
        // Setting the alarm does not reschedule the check, so a running timer only notices it at
        // its next scheduled check, up to 60 s later.
        mAlarmTime = 1000 * seconds_alarm;
        // Zero or negative seconds leave the gate as it is.
        if (mListener != null && mAlarmTime > 0) {
            mAlarmWentOff = false;
        }
    }

    public void setAlarmListener(AlarmListener alarm_listener) {
        mListener = alarm_listener;
        if (mListener != null && mAlarmTime > 0) {
            mAlarmWentOff = false;
        }
    }

    /**
     * Total includes the current run only while running, and is compared against the given seconds in
     * ms.
     */
    public boolean hasTimeElapsed(int seconds_elapsed) {
        long now = System.currentTimeMillis();
        // While stopped, mLatestStartTime belongs to a finished run, so only the accumulated total
        // counts. Before any start, the total is 0.
        long currentStopwatchTime = now - mLatestStartTime;
        long totalStopwatchTime = mAccumulatedTime;
        if (mIsRunning) {
            totalStopwatchTime += currentStopwatchTime;
        }
        return totalStopwatchTime >= 1000L * seconds_elapsed;
    }
}
