/*
 * Drives the data test screen by collecting connection, handshake, aircraft, telemetry and
 * registration state from several use cases into one status text. Each use-case callback stores
 * its new value in a field and rebuilds the whole text through updateState, which posts the result
 * to the view on the UI thread. The buttons add sample stats, list the stored stats, start the
 * sync service, or restart SDK registration. Product-change callbacks from registration are
 * debounced on a main-looper handler. init must run before the buttons are used, and detach clears
 * every listener and the view reference.
 */
package com.fenvara.GroundStation.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.DataTestContract;
import com.fenvara.GroundStation.data.stats.AircraftStats;
import com.fenvara.GroundStation.data.stats.AircraftStatsStorage;
import com.fenvara.GroundStation.data.stats.AircraftStatsSyncService;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.CurrentSDKRegistrationStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.CurrentTelemetryReadingUseCase;
import com.fenvara.GroundStation.usecases.HandshakeStatusUseCase;
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

/**
 * Presenter to handle displaying the test data and buttons
 */
public class DataTestPresenter extends BasePresenter<DataTestContract.TheView> implements DataTestContract.ThePresenter {
    private static final String TAG = "DataTestPresenter";

    /**
     * Each handshake status code doubles as an index into H_STATUS_NAMES, so the constants and the
     * names must stay in the same order.
     */
    private static final int H_NOT_DONE = 0;
    private static final int H_STARTED = 1;
    private static final int H_COMPLETE = 2;
    private static final int H_TIMEOUT = 3;
    private static final String[] H_STATUS_NAMES = new String[]{"Not done yet", "Started", "Complete", "Timeout"};

    /**
     * This array is indexed by the step number the handshake reports, and entry 0 matches the
     * starting step of 0. A step of 18 or more makes updateState leave out the handshake lines.
     */
    private static final String[] H_STEP_NAMES = new String[] {
            "Not done yet",
            "Protocol version",
            "Aircraft ID",
            "Clock sync",
            "Bandwidth setting",
            "Secondary video enable",
            "Ext enable",
            "Secondary video port",
            "Secondary video OSD",
            "Service time check",
            "Flight controls mode",
            "Flight speed mode",
            "Magnetometer",
            "Time restriction",
            "Radio settings",
            "Battery resistance",
            "Flight naming",
            "All done"
    };

    /**
     * The view is held weakly so this presenter does not keep the fragment alive, and detach sets
     * the reference itself to null.
     */
    private WeakReference<DataTestContract.TheView> mView;

    private AircraftStatsStorage mStatsStorage;
    /**
     * Counts refresh presses and is reset only in init, so the extra buttons appear from the 21st
     * press onwards.
     */
    private int mButtonHits;

    /**
     * The handler is bound to the main looper, so updateRunnable runs on the UI thread whichever
     * thread the registration callback came from.
     */
    private Handler mProductChangedHandler;

    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private SDKSourceStateUseCase mSDKSourceStateUseCase;
    private CurrentAircraftStateReadingUseCase mCurrentAircraftStateReadingUseCase;
    private CurrentTelemetryReadingUseCase mCurrentTelemetryReadingUseCase;
    private CurrentSDKRegistrationStatusUseCase mCurrentSDKRegistrationUseCase;
    private HandshakeStatusUseCase mHandshakeUseCase;

    private int mSDKState;
    private int mCurrentSourceState;
    private TelemetryData mCurrentTelemetry;
    private AircraftState mCurrentAircraftState;
    private int mCurrentRegistrationStatus;

    /**
     * All three start at 0, so the first text reads attempt 0 "Not done yet" and step 0 "Not done
     * yet" before any handshake event arrives.
     */
    private int mCurrentHandshakeStep = 0;
    private int mCurrentHandshakeStatus = 0;
    private int mCurrentHandshakeAttempt = 0;

    public DataTestPresenter(DataTestContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);

        mProductChangedHandler = new Handler(Looper.getMainLooper());

        // The use cases are created here rather than in init, so detach can clear and destroy them
        // even if init never ran.
        mCurrentSourceStateUseCase = new CurrentSourceStateUseCase();
        mSDKSourceStateUseCase = new SDKSourceStateUseCase();
        mCurrentAircraftStateReadingUseCase = new CurrentAircraftStateReadingUseCase();
        mCurrentTelemetryReadingUseCase = new CurrentTelemetryReadingUseCase();
        mCurrentSDKRegistrationUseCase = new CurrentSDKRegistrationStatusUseCase();
        mHandshakeUseCase = new HandshakeStatusUseCase();
    }

    @Override
    public void init() {
        mButtonHits = 0;

        // Every current value is read before the listeners are registered, so the first
        // updateState shows real state rather than defaults, without waiting for a change event.
        mStatsStorage = GroundStationManager.getAircraftStatsStorage();
        mSDKState = mSDKSourceStateUseCase.getConnectionState();
        mCurrentSourceState = mCurrentSourceStateUseCase.getConnectionState();
        mCurrentTelemetry = mCurrentTelemetryReadingUseCase.getCurrentTelemetry();
        mCurrentAircraftState = mCurrentAircraftStateReadingUseCase.getCurrentAircraftState();
        mCurrentRegistrationStatus = mCurrentSDKRegistrationUseCase.getRegistrationStatus();

        updateState();

        mCurrentSourceStateUseCase.setStateChangeListener(new ConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(int newState) {
                // Updating anything here needs to change the UI
                mSDKState = mSDKSourceStateUseCase.getConnectionState();
                // Both states are read again whichever one changed, so the two lines always come
                // from the same moment.
                mCurrentSourceState = mCurrentSourceStateUseCase.getConnectionState();
                updateState();
            }

            @Override
            public void onConnectionReset() {
                // Nothing
            }
        });
        // This listener repeats the source listener's work, so a change on either connection
        // refreshes both state lines.
        mSDKSourceStateUseCase.setStateChangeListener(new ConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(int newState) {
                mSDKState = mSDKSourceStateUseCase.getConnectionState();
                mCurrentSourceState = mCurrentSourceStateUseCase.getConnectionState();
                updateState();
            }

            @Override
            public void onConnectionReset() {
                // Nothing
            }
        });
        mCurrentAircraftStateReadingUseCase.setAircraftStateListener((aircraftState) -> {
            mCurrentAircraftState = aircraftState;
            updateState();
        });
        mCurrentTelemetryReadingUseCase.setTelemetryListener((telemetry) -> {
            mCurrentTelemetry = telemetry;
            updateState();
        });
        mCurrentSDKRegistrationUseCase.setRegistrationStatusUpdateListener((status) -> {
            mCurrentRegistrationStatus = status;
            updateState();
        });
        // Status and step are tracked separately. Attempts, completion and timeouts set the
        // status, while step events change only the step, so after a timeout the last step reached
        // is still shown.
        mHandshakeUseCase.setHandshakeListener(new Handshaker.OnHandshakeStatusChangeListener() {
            @Override public void onHandshakeAttempt(int attemptCount) {
                mCurrentHandshakeStatus = H_STARTED;
                mCurrentHandshakeAttempt = attemptCount;
                updateState();
            }

            @Override public void onHandshakeComplete(Handshaker.HandshakeData handshakeData) {
                mCurrentHandshakeStatus = H_COMPLETE;
                updateState();
            }

            @Override public void onHandshakeStep(int currentStep) {
                mCurrentHandshakeStep = currentStep;
                updateState();
            }

            @Override public void onTimeout() {
                mCurrentHandshakeStatus = H_TIMEOUT;
                updateState();
            }
        });
    }

    @Override
    public void refreshPressed() {
        mButtonHits++;
        DataTestContract.TheView v = mView.get();
        // Example: on the 21st press mButtonHits becomes 21 and exceeds 20, so the two buttons are
        // made visible. Each later press makes the same call again.
        if (mButtonHits > 20 && v != null) {
            v.getTheContext().runOnUiThread(v::showSecretButtons);
        }

        // Needs init to have set mStatsStorage first.
        List<AircraftStats> stats = mStatsStorage.getAllStats();

        // With three stored records, the text is "Items: 3" followed by one toString line for each
        // record.
        String buildingString = "Items: " + stats.size() + "\n";
        for (int i = 0; i < stats.size(); i++) {
            AircraftStats s = stats.get(i);
            buildingString += (s.toString() + "\n");
        }
        if (v != null) {
            // buildingString is reassigned in the loop, so this final copy is what the lambda can
            // capture.
            String stuffToShow = buildingString;
            v.getTheContext().runOnUiThread(() -> v.updateStatsText(stuffToShow));
        }
    }

    @Override
    public void addDataPressed() {
        DataTestContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        // The dialog uses the activity as its context. Only YES writes data, and NO or cancelling
        // leaves storage unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getTheContext());
        builder
                .setMessage("Are you sure you want to add test data to robot stats?")
                .setCancelable(true)
                .setPositiveButton("YES", (dialog, id) -> {
                    doAddDummyData();
                })
                .setNegativeButton("NO", (dialog, id) -> {
                    // Nothing
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores three sample records with distinct hardware ids and service times 1000, 2000 and -1.
     * Each has a total flight time equal to the current Unix time in seconds and is marked as not
     * uploaded. The stats text is then redisplayed.
     */
    private void doAddDummyData() {
        AircraftStats a1 = new AircraftStats();
        a1.setFirmwareVersion("TEST1");
        a1.setHardwareId("TESTABCDEF111111");
        a1.setLastServiceTime(1000L);
        a1.setTotalFlightTime(System.currentTimeMillis() / 1000L);
        a1.setUploaded(false);
        mStatsStorage.updateAircraftStats(a1);

        AircraftStats a2 = new AircraftStats();
        a2.setFirmwareVersion("TEST2");
        a2.setHardwareId("TESTABCDEF222222");
        a2.setLastServiceTime(2000L);
        a2.setTotalFlightTime(System.currentTimeMillis() / 1000L);
        a2.setUploaded(false);
        mStatsStorage.updateAircraftStats(a2);

        AircraftStats a3 = new AircraftStats();
        a3.setFirmwareVersion("TEST3   ");
        a3.setHardwareId("TESTABCDEF333333");
        a3.setLastServiceTime(-1L);
        a3.setTotalFlightTime(System.currentTimeMillis() / 1000L);
        a3.setUploaded(false);
        mStatsStorage.updateAircraftStats(a3);

        // Refresh display
        refreshPressed();
    }

    @Override
    public void uploadDataPressed() {
        triggerUpload();
    }

    /**
     * The whole text is rebuilt from the stored fields on every call, so a caller only has to
     * update its field before calling.
     */
    private void updateState() {

        String stuffToShow = "";

        stuffToShow += "DJI state: " + mSDKState + "\n";

        stuffToShow += "Current source state: " + mCurrentSourceState + "\n";

        // This guards both array lookups: an out-of-range status or step drops the two handshake
        // lines instead of throwing.
        if (mCurrentHandshakeStatus < H_STATUS_NAMES.length && mCurrentHandshakeStep < H_STEP_NAMES.length) {
            stuffToShow += "Handshake attempt " + mCurrentHandshakeAttempt + ": " + H_STATUS_NAMES[mCurrentHandshakeStatus] + "\n";
            stuffToShow += "Handshake step " + mCurrentHandshakeStep + ": " + H_STEP_NAMES[mCurrentHandshakeStep] + "\n";
        }

        if (mCurrentAircraftState == null) {
            stuffToShow += "Current aircraft state: null\n";
        } else {
            stuffToShow += "Current aircraft state:\n" + mCurrentAircraftState.toString() + "\n";
        }

        if (mCurrentTelemetry == null) {
            stuffToShow += "Current telemetry: null\n";
        } else {
            stuffToShow += "Current telemetry:\n" + mCurrentTelemetry.toString() + "\n";
        }

        // 0: not attempted, 1: success, 2: failed
        switch (mCurrentRegistrationStatus) {
            // Any registration code other than 0, 1 or 2 adds no registration line.
            case 0:
                stuffToShow += "DJI registration: Not attempted";
                break;
            case 1:
                stuffToShow += "DJI registration: Success";
                break;
            case 2:
                stuffToShow += "DJI registration: Failed";
                break;
        }

        DataTestContract.TheView v = mView.get();
        if (v != null) {
            String statusText = stuffToShow;
            // Use-case callbacks may arrive off the UI thread, so the text is handed to the
            // activity to apply on the UI thread.
            v.getTheContext().runOnUiThread(() -> v.updateStatusText(statusText));
        }
    }

    private void triggerUpload() {
        Context c = GroundStationManager.getAppContext();
        // The upload goes to the sync service through the application context, so it does not
        // depend on this screen still existing.
        Intent uploadIntent = new Intent(c, AircraftStatsSyncService.class);
        c.startService(uploadIntent);
    }

    @Override
    public void attemptRegistration() {
        // Restarts SDK manager setup with the current activity and passes notifyStatusChange as
        // the callback.
        SDKFactory.INSTANCE.instantiateAndStartSDKManager(
                mView.get().getTheContext(), TAG, () -> notifyStatusChange());
    }

    private void notifyStatusChange() {
        Timber.tag(TAG).v("-------Will notify status change as product is now:");
        // Removing the pending run first debounces bursts of callbacks. Calls at 0, 200 and 400 ms
        // give a single run at about 900 ms.
        mProductChangedHandler.removeCallbacks(updateRunnable);
        mProductChangedHandler.postDelayed(updateRunnable, 500);
    }

    private Runnable updateRunnable = () -> {
        Timber.tag(TAG).v("-------Notifying change (after delay):");

        // The broadcast goes out only while a view is reachable, and only receivers holding the
        // named permission get it.
        Intent connectionChangeIntent = new Intent("fpv_tutorial_connection_change");
        if (mView != null && mView.get() != null) {
            mView.get().getTheContext().sendBroadcast(connectionChangeIntent, "RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE");
        }

        // Both managers are told about the product change even when the view is gone.
        SDKConnectionStateManager.getInstance().notifyProductChanged();
        SDKCustomPacketTransmitter.getInstance().notifyProductChanged();
    };

    @Override
    public void detach() {
        // Clearing every listener stops callbacks from calling updateState once the fragment is
        // destroyed.
        mCurrentSourceStateUseCase.setStateChangeListener(null);
        mSDKSourceStateUseCase.setStateChangeListener(null);
        mCurrentTelemetryReadingUseCase.setTelemetryListener(null);
        mCurrentAircraftStateReadingUseCase.setAircraftStateListener(null);
        mCurrentSDKRegistrationUseCase.setRegistrationStatusUpdateListener(null);
        mCurrentSDKRegistrationUseCase.onDestroy();
        mHandshakeUseCase.destroy();
        // The reference is set to null rather than cleared, so the null check in updateRunnable
        // skips the broadcast if it fires after detach.
        mView = null;
    }
}
