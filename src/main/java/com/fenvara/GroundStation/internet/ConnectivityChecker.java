/*
 * Uses the application context from GroundStationManager, so callers pass none.
 */
package com.fenvara.GroundStation.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvara.GroundStation.GroundStationManager;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectivityChecker {

    public static boolean isConnectionAvailable() {
        ConnectivityManager manager = (ConnectivityManager) GroundStationManager.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which counts as offline. A missing active network, or
        // one not connected, also gives false.
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
