package com.fenvara.GroundStation.utils;

import android.content.Context;
import android.content.Intent;

import com.fenvara.GroundStation.FirmwareTransferActivity;

/**
 * Centralized router used to switch between {@link android.app.Activity}.
 */
public class Router {

    // Make constructor private to avoid this class being instantiated
    private Router() { }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
     */
    public static void goToFirmwareTransferScreen(Context context) {
        Intent intent = new Intent(context, FirmwareTransferActivity.class);
        context.startActivity(intent);
    }

}
