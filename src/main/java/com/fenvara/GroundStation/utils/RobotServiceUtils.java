/*
 * Service-interval checks on flight time in seconds. Each method takes the difference of its two
 * arguments as the time flown since the last service and compares it with a 50-hour interval, with
 * a reminder from 45 hours on.
 */
package com.fenvara.GroundStation.utils;

public class RobotServiceUtils {

    // Make constructor private to avoid this class being instantiated
    private RobotServiceUtils() { }

    public static final int FLIGHT_HOURS_TO_SERVICE = 50;
    public static final int SERVICE_WARNING_REMAINING_HOURS = 5;

    // Times are in seconds
    public static boolean robotNeedsService(long totalFlightTime, long accumulatedTimeSinceLastService) {
        // 60 * 60 * 50 = 180000 s. With 170000 and 0 this is false, while shouldRemindNextService
        // is true because 170000 is at least 162000.
        return (totalFlightTime - accumulatedTimeSinceLastService) >= 60L * 60 * FLIGHT_HOURS_TO_SERVICE;
    }

    public static boolean shouldRemindNextService(long totalFlightTime, long accumulatedTimeSinceLastService) {
        return (totalFlightTime - accumulatedTimeSinceLastService) >= 60L * 60 * (FLIGHT_HOURS_TO_SERVICE - SERVICE_WARNING_REMAINING_HOURS);
    }

    public static long timeBeforeNextService(long totalFlightTime, long accumulatedTimeSinceLastService) {
        // Seconds left, which go negative once overdue: arguments 190000 and 0 give -10000.
        return 60L * 60 * FLIGHT_HOURS_TO_SERVICE + accumulatedTimeSinceLastService - totalFlightTime;
    }
}
