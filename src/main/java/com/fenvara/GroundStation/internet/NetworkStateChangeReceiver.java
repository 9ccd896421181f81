package com.fenvara.GroundStation.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvara.GroundStation.data.stats.AircraftStatsSyncService;

import timber.log.Timber;

/**
 * When the connection comes back, starts the sync of the aircraft stats not yet uploaded.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityChecker.isConnectionAvailable()) {
            Timber.tag("InternetCheck").v("Connection back, starting the stats sync");
            context.startService(new Intent(context, AircraftStatsSyncService.class));
        }
    }
}
