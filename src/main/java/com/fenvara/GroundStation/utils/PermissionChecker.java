package com.fenvara.GroundStation.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.fenvara.GroundStation.GroundStationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app holds the runtime permissions its jobs need: storage for the user guide,
 * recordings and demo picture, and what Wi-Fi Direct discovery and the device name need.
 */
public class PermissionChecker {

    private PermissionChecker() { }

    /**
     * The runtime permissions to ask for on this Android version. Writing to storage is no longer
     * granted from Android 11 on, reading from Android 13 on, where peer discovery needs the
     * nearby-devices permission instead of the location one.
     */
    public static String[] getMandatoryPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return permissions.toArray(new String[0]);
    }

    public static boolean areAllPermissionsGranted() {
        for (String permission : getMandatoryPermissions()) {
            if (ContextCompat.checkSelfPermission(GroundStationManager.getAppContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
