package com.fenvara.GroundStation.data.stats;

import android.app.IntentService;
import android.content.Intent;

import com.fenvara.GroundStation.GroundStationManager;

/**
 * Runs the sync off the main thread; IntentService handles queued intents one at a time on its
 * worker thread.
 */
public class AircraftStatsSyncService extends IntentService {

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public AircraftStatsSyncService() {
		super("AircraftStatsSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AircraftStatsSynchronizer synchronizer = GroundStationManager.getAircraftStatsSynchronizer();
		synchronizer.checkAndSync();
	}
}
