/*
 * Fetches the aircraft's restricted flight time status when a state update marks it outdated and
 * the connection is robot-ready, then reports the outcome to the aircraft state manager.
 * mIsFetchingRestrictedStatus prevents overlapping fetches: it is set when a fetch starts and
 * cleared by the reply. Each attempt sends one command and arms a retry on mHandler, which
 * re-sends every RETRY_DELAY until a reply cancels it. The three setters must be called before
 * state updates arrive, because checkAndFetch and the fetch itself use those objects without null
 * checks.
 */
package com.fenvara.GroundStation.flight;

import android.content.Context;
import android.os.Handler;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftStateManager;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;

import timber.log.Timber;

public class FlightDataFetcher implements OnAircraftStateUpdateListener {
    private FlinkCommandTransmitter mCommandTransmitter;
    private SDKConnectionStateManager mConnectionStateManager;
    private Context mContext;

    private Handler mHandler;

    /**
     * True from the first send until any reply arrives. While it is true, further outdated updates
     * start no new fetch.
     */
    private boolean mIsFetchingRestrictedStatus;

    private BaseAircraftStateManager mBaseAircraftStateManager;

    public FlightDataFetcher(Context context) {
        mContext = context;
        // Handler() binds to the looper of the constructing thread, so retries run there.
        // Constructing on a thread without a looper throws.
        mHandler = new Handler();
    }

    public void setCommandTransmitter(FlinkCommandTransmitter commandTransmitter) {
        mCommandTransmitter = commandTransmitter;
    }

    public void setConnectionStateManager(SDKConnectionStateManager connectionStateManager) {
        mConnectionStateManager = connectionStateManager;
    }

    public void setAircraftStateManager(BaseAircraftStateManager aircraftStateManager) {
        mBaseAircraftStateManager = aircraftStateManager;
    }

    @Override
    public void onAircraftStateUpdate(AircraftState state) {
        checkAndFetch(state);
    }

    private void checkAndFetch(AircraftState state) {
        // Outside robot-ready, updates are ignored. The outdated flag stays set, so the next
        // update after the connection becomes ready starts the fetch.
        if (mConnectionStateManager.getCurrentConnectionState() != BaseConnectionStateManager.STATE_ROBOT_READY) {
            return;
        }

        if (state.restrictedStatusOutdated) {
            if (!mIsFetchingRestrictedStatus) {
                Timber.tag("Fetcher").v("Will fetch restricted status");
                mIsFetchingRestrictedStatus = true;
                continueFetchingRestrictedFlightState();
            } else {
                Timber.tag("Fetcher").v("Already fetching restricted status, do not do a second time");
            }
        }
    }

    private void continueFetchingRestrictedFlightState() {
        // Removing first keeps at most one retry pending, whether this is called from
        // checkAndFetch or from the retry itself.
        mHandler.removeCallbacks(mRetryRunnable);

        if (mIsFetchingRestrictedStatus) {
            // Trigger one fetch and retry after a delay until a result arrives
            mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);

            // The retry is armed before sending, so even a reply delivered synchronously inside
            // the send still cancels it.
            fetchRestrictedFlightState();
        }
    }

    private void fetchRestrictedFlightState() {
        Timber.tag("Fetcher").v("Fetch...");
        mCommandTransmitter.sendGetRestrictedFlightTimeStatusCommand((result, value) -> {

            // A reply to any attempt, including a late reply to an earlier retry, ends the fetch.
            // Later replies from other attempts report again.
            mIsFetchingRestrictedStatus = false;
            mHandler.removeCallbacks(mRetryRunnable);

            Timber.tag("Fetcher").v("Fetch result = " + result + " value " + value);

            if (result == 0) {
                // a value of -1 means unrestricted
                boolean shouldRestrict = value != -1;
                mBaseAircraftStateManager.updateRestrictedStatus(shouldRestrict, value);
            } else {
                mBaseAircraftStateManager.updateRestrictedStatusWithError();
            }
        });
    }

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            continueFetchingRestrictedFlightState();
        }
    };

    /**
     * Milliseconds, as expected by postDelayed.
     */
    private static final int RETRY_DELAY = 2000;
}
