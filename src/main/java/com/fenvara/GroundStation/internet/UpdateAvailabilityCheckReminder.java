package com.fenvara.GroundStation.internet;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.PreferencesAccessor;

/**
 * Decides when to remind the user to check for app updates: once the last check is older than a
 * week, at most once a day.
 */
public class UpdateAvailabilityCheckReminder {

    private static final long CHECK_MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L;
    private static final long REMINDER_PERIOD_MS = 24L * 60L * 60L * 1000L;

    public void updateLastUpdateAvailabilityCheckTime() {
        GroundStationManager.getPreferencesAccessor().updateLastUpdateAvailabilityCheckTime(System.currentTimeMillis());
    }

    /**
     * A true answer counts as the day's reminder shown.
     */
    public boolean hasToRemindUserToCheckForUpdates() {
        PreferencesAccessor preferences = GroundStationManager.getPreferencesAccessor();
        long now = System.currentTimeMillis();
        if (now - preferences.getLastUpdateAvailabilityCheckTime() < CHECK_MAX_AGE_MS
                || now - preferences.getLastDailyReminderToCheckForUpdateAvailabilityTime() < REMINDER_PERIOD_MS) {
            return false;
        }
        preferences.updateLastDailyReminderToCheckForUpdateAvailabilityTime(now);
        return true;
    }
}
