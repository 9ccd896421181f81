/*
 * Tracks how far a DJI remote controller and aircraft are connected as a state from 1 to 4, and
 * drives a handshake once the aircraft is present. Each product change and each completed
 * handshake runs updateStateMachine. That reads presence from the application's product instance,
 * derives the state from the presence flags and mHandshakeDone, and then fires a hook for each
 * level crossed. Handshaker events are relayed to registered listeners. A lost or reset handshake
 * schedules a retry one second later on mHandler, and shutdown cancels both the attempt and the
 * pending retry.
 */
package com.fenvara.GroundStation.transmission.connection;

import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.BroadcastDispatchersManager;
import com.fenvara.GroundStation.utils.DJIProductUtils;

import dji.common.error.DJIError;
import dji.common.remotecontroller.RCMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class DJIConnectionStateManager extends BaseConnectionStateManager {

    private static final String TAG = DJIConnectionStateManager.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private Handshaker mHandshaker;
    //Control status
    private int mState = -1;
    /**
     * Starts at -1, below every real state, so the constructor's first update always counts as a
     * change; e.g. -1 to 3 runs controllerConnected, then robotConnected.
     */
    private int mPrevState = -1;
    private RCMode mControllerMode = RCMode.UNKNOWN;
    //Presence status
    private boolean mControllerIsPresent = false;
    private boolean mRobotIsPresent = false;
    /**
     * Set true only by the handshake completion callback and cleared when the robot is absent or a
     * reset is forced; it alone separates state 3 from state 4.
     */
    private boolean mHandshakeDone = false;
    private Handshaker.HandshakeData mHandshakeData;
    /**
     * A copy-on-write list lets listeners be added or removed while a callback loop is iterating
     * over it.
     */
    private List<Handshaker.OnHandshakeStatusChangeListener> mHandshakeListenerList;

    public DJIConnectionStateManager(final Context context) {
        super();
        Timber.tag(TAG).i("State manager init");
        mContext = context;
        mHandshaker = new Handshaker();
        // A Handler made with no looper argument binds to the constructing thread's looper, so
        // delayed handshake retries run on that thread.
        mHandler = new Handler();
        mHandshakeListenerList = new CopyOnWriteArrayList<>();

        // The listener is attached before the first update so that a handshake started by that
        // update reports back.
        mHandshaker.setListener(mHandshakeCompleteListener);
        updateStateMachine();
    }

    public Handshaker getHandshaker() {
        return mHandshaker;
    }

    public void shutdown() {
        mHandshaker.stopHandshakingAttempt();
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
    }

    //State Machine
    // States: 1 = disconnected, 2 = controller connected, 3 = robot connected, 4 = handshake done
    private void applyNewState() {
        // No change means no hooks and no listener notification.
        if (mPrevState == mState) {
            return;
        }

        // The threshold checks are independent, so a jump fires every hook it crosses, in
        // ascending order; e.g. 1 to 3 runs controllerConnected and then robotConnected.
        if (mPrevState < mState) {
            //Incrementing
            if (mPrevState <= 1
                    && mState > 1) {
                controllerConnected();
            }
            if (mPrevState <= 2
                    && mState > 2) {
                robotConnected();
            }
            if (mPrevState <= 3
                    && mState > 3) {

            }
        } else if (mPrevState > mState) {
            //Decrementing
            if (mPrevState >= 4
                    && mState < 4) {
                handshakeReset();
            }
            if (mPrevState >= 3
                    && mState < 3) {
                robotDisconnected();
            }
            if (mPrevState >= 2
                    && mState < 2) {
                controllerDisconnected();
            }
            if (mPrevState >= 1) {

            }
        }
        // Listeners receive the new state only after the transition hooks have run.
        fireListenersStateChanged(mState);
    }

    /**
     * The controller mode is queried asynchronously and the Handshaker is told whether it is
     * MASTER; if no controller is available or the query fails, setControllerMode is not called.
     */
    public void controllerConnected() {
        getControllerMode(new Runnable() {
            @Override
            public void run() {
                mHandshaker.setControllerMode(mControllerMode == RCMode.MASTER);
            }
        });
    }

    /**
     * Resetting to UNKNOWN keeps a stale mode from carrying over into the next connection.
     */
    private void controllerDisconnected() {
        mControllerMode = RCMode.UNKNOWN;
    }

    private void robotConnected() {
        Timber.tag(TAG).v("Will handshake");
        mHandshaker.handshake();
    }

    private void robotDisconnected() {
        mHandshaker.stopHandshakingAttempt();
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
        resetBroadcastDispatchers();
    }

    /**
     * Removing first keeps at most one retry queued; the next attempt starts 1000 ms later.
     */
    private void handshakeReset() {
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
        mHandler.postDelayed(mRetryHandshakeRunnable, 1000);
        resetBroadcastDispatchers();
    }

    /**
     * At state 4, clearing the flag and recomputing drops to 3 if both devices remain, and
     * handshakeReset schedules a retry. mState is then 3, so the second check also runs and
     * re-posts that same single retry.
     */
    private void forceResetHandshake() {
        if (mState == 4) {
            mHandshakeDone = false;
            updateStateMachine();
        }
        if (mState == 3) {
            mHandler.removeCallbacks(mRetryHandshakeRunnable);
            mHandler.postDelayed(mRetryHandshakeRunnable, 1000);
        }
    }

    /**
     * onFailure leaves mControllerMode unchanged and never runs onResult.
     */
    private void getControllerMode(final Runnable onResult) {
        if (DJIProductUtils.isRemoteControllerAvailable()) {
            DJIProductUtils.getRemoteController().getMode(new CommonCallbacks.CompletionCallbackWith<RCMode>() {
                @Override
                public void onSuccess(RCMode rcMode) {
                    mControllerMode = rcMode;
                    Crashlytics.setString("controller_mode", mControllerMode.toString());
                    onControllerModeResponse(onResult);
                }

                @Override
                public void onFailure(DJIError djiError) {
                }
            });
        }
    }

    private void onControllerModeResponse(Runnable onResult) {
        onResult.run();
    }

    /**
     * The application may have no dispatcher manager, in which case nothing is reset.
     */
    private void resetBroadcastDispatchers() {
        BroadcastDispatchersManager dispatchersManager = GroundStationApplication.getLocalPipelineBroadcastDispatchersManagerInstance();
        if (dispatchersManager != null) {
            dispatchersManager.resetAll();
        }
    }

    private void onProductChange() {
        updateStateMachine();
    }

    //Interface
    public void resetHandshakeStatus() {
        forceResetHandshake();
    }

    public int getConnectionState() {
        return mState;
    }

    @Override
    public Handshaker.HandshakeData getHandshakeData() {
        return mHandshakeData;
    }

    /**
     * The state is recomputed from GroundStationApplication.getProductInstance().
     */
    public void notifyProductChanged(BaseProduct product) {
        Timber.tag(TAG).i("STATE - Product changed / status changed");
        onProductChange();
    }

    /**
     * Null listeners and duplicates are ignored.
     */
    public void addHandshakeListener(Handshaker.OnHandshakeStatusChangeListener listener) {
        if (!mHandshakeListenerList.contains(listener) && listener != null) {
            mHandshakeListenerList.add(listener);
        }
    }

    public void removeHandshakeListener(Handshaker.OnHandshakeStatusChangeListener listener) {
        if (mHandshakeListenerList.contains(listener)) {
            mHandshakeListenerList.remove(listener);
        }
    }

    //State detection
    private void updateStateMachine() {
        // The order is required: status first, then computeNewState saves the previous state, then
        // applyNewState compares the two.
        updateStatus();
        computeNewState();
        applyNewState();
    }

    /**
     * A connected product that reports a model counts as both present. A non-connected Aircraft
     * whose remote controller is connected counts as controller only. Anything else, including a
     * null product, counts as neither.
     */
    private void updateStatus() {
        boolean controllerPresent = false;
        boolean drivePresent = false;

        final BaseProduct product = GroundStationApplication.getProductInstance();
        if (product != null) {
            if (product.isConnected() && product.getModel() != null) {
                controllerPresent = true;
                drivePresent = true;
            } else if (product instanceof Aircraft) {
                final Aircraft aircraft = (Aircraft) product;
                if (aircraft.getRemoteController() != null && aircraft.getRemoteController().isConnected()) {
                    controllerPresent = true;
                    drivePresent = false;
                } else {
                    controllerPresent = false;
                    drivePresent = false;
                }
            }
        }
        mRobotIsPresent = drivePresent;
        mControllerIsPresent = controllerPresent;

        // Losing the robot clears the handshake, so a reconnection lands in state 3 and handshakes
        // again.
        if (!mRobotIsPresent) {
            mHandshakeDone = false;
        }

        Timber.tag(TAG).i("New status / Robot " + (mRobotIsPresent ? "YES" : "NO") + " / Controller " + (mControllerIsPresent ? "YES" : "NO"));
    }

    private void computeNewState() {
        // Saving the previous state before overwriting it is what lets applyNewState see the
        // transition.
        mPrevState = mState;

        // Example: controller and robot present with no handshake yet gives 3.
        if (mControllerIsPresent) {
            if (mRobotIsPresent) {
                if (mHandshakeDone) {
                    mState = 4;
                } else {
                    mState = 3;
                }
            } else {
                mState = 2;
            }
        } else {
            mState = 1;
        }
    }

    @Override
    public int getCurrentConnectionState() {
        return mState;
    }

    //HANDSHAKE
    private Runnable mRetryHandshakeRunnable = new Runnable() {
        // A single shared instance lets removeCallbacks cancel exactly the retry that was posted.
        @Override
        public void run() {
            mHandshaker.handshake();
        }
    };

    /**
     * Forwards each Handshaker event to every registered listener; completion also updates this
     * manager's own state.
     */
    private Handshaker.OnHandshakeStatusChangeListener mHandshakeCompleteListener = new Handshaker.OnHandshakeStatusChangeListener() {
        @Override
        public void onHandshakeAttempt(int count) {
            for (Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList) {
                listener.onHandshakeAttempt(count);
            }
        }

        @Override
        public void onHandshakeComplete(Handshaker.HandshakeData data) {
            // The flag and data are stored before notifying, so listeners calling getHandshakeData
            // see the new data; updateStateMachine then moves to 4 if both devices are still
            // present.
            mHandshakeDone = true;
            mHandshakeData = data;
            for (Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList) {
                listener.onHandshakeComplete(data);
            }

            updateStateMachine();
        }

        @Override
        public void onHandshakeStep(int step) {
            for (Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList) {
                listener.onHandshakeStep(step);
            }

        }

        @Override
        public void onTimeout() {
            for (Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList) {
                listener.onTimeout();
            }
        }
    };


}
