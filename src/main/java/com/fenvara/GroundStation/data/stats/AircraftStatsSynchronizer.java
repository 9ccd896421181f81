/*
 * Pushes stored aircraft stats not yet marked uploaded to the server, unless the user opted out or
 * chose offline mode, no connection exists, or an attempt began less than THROTTLE_TIME ms
 * earlier. Pending rows are read on an I/O thread and posted one by one, and each accepted row is
 * marked uploaded so later runs skip it.
 */
package com.fenvara.GroundStation.data.stats;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.internet.AircraftStatsUploader;
import com.fenvara.GroundStation.internet.ConnectivityChecker;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * This class will be called to check for and push unpublished aircraft stats
 * up to the server
 */
public class AircraftStatsSynchronizer {

	private long mLastUploadTime;

	private static final long THROTTLE_TIME = 5000;


	public AircraftStatsSynchronizer() {
		mLastUploadTime = -1;
	}

	public void checkAndSync() {
		if(GroundStationManager.getPreferencesAccessor().getUserOptedOutStatsCollection()) return;
		if(GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode()) return;
		if(!ConnectivityChecker.isConnectionAvailable()) {
			Timber.tag("InternetCheck").v("No connection available, stop here");
			return;
		}
		Timber.tag("InternetCheck").v("Connection available, let's continue");

		long curTime = System.currentTimeMillis();
		// Suppose the last start was at 10000 ms. A call at 14000 is skipped (9000 < 10000) and
		// one at 15000 proceeds. The initial -1 lets the first call through, and the time is
		// recorded before uploading, so a failed upload still waits out the window.
		if(curTime - THROTTLE_TIME < mLastUploadTime) {
			Timber.tag("Throttle").v("Ignored sync for throttling calls");
			return;
		}
		Timber.tag("Throttle").v("Last update time " + mLastUploadTime);
		mLastUploadTime = curTime;

		new AircraftStatsUploader();
		final AircraftStatsStorage storage = GroundStationManager.getAircraftStatsStorage();
		storage.getUnpublishedStatsObservable()
				.subscribeOn(Schedulers.io())
				.toObservable()
				.flatMap(Observable::fromIterable)
				.map(stats -> {
					Timber.v("Pushing stats for hw id " + stats.getHardwareId());
					if(new AircraftStatsUploader().postStats(stats)) {
						storage.markAsUploaded(stats);
						return true;
					}
					return false;
				})
				.subscribe(result -> Timber.v("Completed with " + (result ? "success" : "failure")));
	}
}
