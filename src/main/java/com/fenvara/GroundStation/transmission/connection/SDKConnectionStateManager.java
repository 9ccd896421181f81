package com.fenvara.GroundStation.transmission.connection;

import android.os.Handler;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.transmission.BroadcastDispatchersManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The singleton state manager used when the SDK is the source of connection
 *
 * It tracks the product/controller connection-related properties reported by the SDK
 * (such as the connectivity states).
 *
 * It also depends on the Handshaker implementation for operations
 * such as the retrieval of aircraft configuration (based on the mandatory handshake).
 * Refer to {@link Handshaker} for more detials
 *
 * The product connection can usually be in one of four states.
 * There are :
 *
 * - STATE_ALL_DISCONNECTED : Local controller and robot are disconnected, or there is a connection lost.
 * - STATE_CONTROLLER_PRESENT_ONLY : The local vehicle controller is connected, but the robot is not.
 * - STATE_ROBOT_PRESENT : The robot is connected but the handshake has not occured yet.
 * - STATE_ROBOT_READY : Both local controller and robot are connected, and the robot has proper handshake data.
 *
 */

public class SDKConnectionStateManager extends BaseConnectionStateManager {

    private static final String TAG = "SDKConnectionStateManager";

    private static SDKConnectionStateManager sInstance;

    private Handler mHandler;

    // Current product connection state
    private int mState = -1;

    // Product connection state at last computation
    private int mPrevState = -1;

    // The remoter controller forward data mode (slave / master)
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);

    // Whether the local vehicle controller is present or not
    private boolean mControllerIsPresent = false;

    // Whether the remote vehicle controller is present or not
    private boolean mRobotIsPresent = false;

    // Whether a successful handshake has occured and communication is possible
    private boolean mHandshakeDone = false;

    // The Handshaker instance used here
    private Handshaker mHandshaker;

    // The data retrieved after a successful handshake
    private Handshaker.HandshakeData mHandshakeData;

    // List of listeners for the handshake progress
    private List<Handshaker.OnHandshakeStatusChangeListener> mHandshakeListenerList;

    /**
     * Posted with a 1000 ms delay by handshakeReset and forceResetHandshake. Each post is preceded
     * by removeCallbacks, so at most one retry is pending.
     */
    private Runnable mRetryHandshakeRunnable = () -> mHandshaker.handshake();

    // Internal listener for handshake complete, actual handling
    private Handshaker.OnHandshakeStatusChangeListener mHandshakeCompleteListener
            = new Handshaker.OnHandshakeStatusChangeListener() {

        @Override
        public void onHandshakeAttempt(int times) {
            for(Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList)
                listener.onHandshakeAttempt(times);

        }

        @Override
        public void onHandshakeStep(int times) {
            for(Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList)
                listener.onHandshakeStep(times);
        }

        @Override
        public void onTimeout() {
            for(Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList)
                listener.onTimeout();
        }

        @Override
        public void onHandshakeComplete(Handshaker.HandshakeData data) {
            // The flag and data are set before listeners and the state machine run. This lets
            // computeNewState reach STATE_ROBOT_READY and lets listeners read getHandshakeData.
            mHandshakeDone = true;
            mHandshakeData = data;
            for(Handshaker.OnHandshakeStatusChangeListener listener : mHandshakeListenerList)
                listener.onHandshakeComplete(data);
            updateStateMachine();
        }

    };

    private SDKConnectionStateManager() {
        Timber.tag(TAG).i("State manager init");
        mHandshaker = new Handshaker();
        // new Handler() binds to the Looper of the constructing thread. The first getInstance call
        // therefore needs a Looper thread, and delayed handshake retries run on that thread.
        mHandler = new Handler();
        mHandshakeListenerList = new CopyOnWriteArrayList<>();
        mHandshaker.setListener(mHandshakeCompleteListener);
        // mState starts at -1, below every state, so the first computation counts as a gain. For
        // example, -1 to STATE_ROBOT_PRESENT (3) calls both controllerConnected and
        // robotConnected.
        updateStateMachine();
    }

    /**
     * Get access to the handshaker instance
     */
    public Handshaker getHandshaker() {
        return mHandshaker;
    }

    /**
     * Get a reference to the singleton
     *
     * @return the unique instance
     */
    public static SDKConnectionStateManager getInstance() {
        // Lazily created on first use; later calls return the same instance.
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new SDKConnectionStateManager();
        return sInstance;
    }

    /**
     * Stop any ongoing handshaking attempt
     */
    public void shutdown() {
        mHandshaker.stopHandshakingAttempt();
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
    }

    /**
     * Read the current and previous states and notify
     * listeners on a change in connection state.
     *
     */
    private void applyNewState() {
        //Nothing to do if state did not change
        if (mPrevState == mState) return;

        //If any connection state was established, check intermediary steps
        if (mPrevState < mState) {
            // A jump of several states runs every intermediate step. For example, 1 to 4 calls
            // controllerConnected and then robotConnected. Reaching STATE_ROBOT_READY itself
            // triggers nothing extra.
            if (mPrevState <= STATE_ALL_DISCONNECTED && mState > STATE_ALL_DISCONNECTED) {
                controllerConnected();
            }
            if (mPrevState <= STATE_CONTROLLER_PRESENT_ONLY && mState > STATE_CONTROLLER_PRESENT_ONLY) {
                robotConnected();
            }
        }

        //If any connection state was lost, check intermediary steps
        if (mPrevState > mState) {
            // Teardown runs from the top down. For example, 4 to 1 calls handshakeReset,
            // robotDisconnected, then controllerDisconnected. robotDisconnected thus cancels the
            // retry that handshakeReset has just posted.
            if (mPrevState >= STATE_ROBOT_READY && mState < STATE_ROBOT_READY) {
                handshakeReset();
            }
            if (mPrevState >= STATE_ROBOT_PRESENT && mState < STATE_ROBOT_PRESENT) {
                robotDisconnected();
            }
            if (mPrevState >= STATE_CONTROLLER_PRESENT_ONLY && mState < STATE_CONTROLLER_PRESENT_ONLY) {
                controllerDisconnected();
            }
        }
        // Listeners hear of the new state only after the transition handlers ran, and only when
        // the state actually changed.
        fireListenersStateChanged(mState);
    }

    /**
     * Called when the local vehicle controller connects
     */
    public void controllerConnected() {
        //When the controller is connected,
        //check if controller mode is master or slave and
        //notify the Handshaker instance accordingly
        getControllerMode(() -> mHandshaker.setControllerMode(
                mControllerMode.getReturnType() == RCControllerMode.MASTER
        ));
    }

    /**
     * Called when the controller is disconnected
     * Reset controller mode
     */
    private void controllerDisconnected() {
        // Until getControllerMode answers after the next connection, the mode reads UNKNOWN.
        mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);
    }

    /**
     * Called when communication with the vehicle becomes available
     */
    private void robotConnected() {
        //When the robot is connected, initiate the handshaking process
        Timber.tag(TAG).v("Will handshake");
        // Runs on the step to STATE_ROBOT_PRESENT; success comes back through
        // mHandshakeCompleteListener.
        mHandshaker.handshake();
    }

    /**
     * Called when the vehicle becomes disconnected
     */
    private void robotDisconnected() {
        //stop handshaking and reset all dispatchers
        mHandshaker.stopHandshakingAttempt();
        // Cancels a pending retry so no handshake starts once the robot is gone.
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
        resetBroadcastDispatchers();
    }

    /**
     * Called when the communication was established but
     * the handshake was reset
     */
    private void handshakeReset() {
        //retry the handshake after a delay and reset all dispatchers
        mHandler.removeCallbacks(mRetryHandshakeRunnable);
        // Waits 1000 ms before attempting a new handshake.
        mHandler.postDelayed(mRetryHandshakeRunnable, 1000);
        resetBroadcastDispatchers();
    }

    /**
     * Downgrade the state by one step and
     * retry the handshake if it is currently orbiting around `ROBOT_PRESENT`
     */
    private void forceResetHandshake() {
        // Setting mState directly makes the next computeNewState record STATE_ROBOT_PRESENT as the
        // previous state, so the downward handlers in applyNewState do not run for this step.
        if (mState == STATE_ROBOT_READY) {
            mState = STATE_ROBOT_PRESENT;
            mHandshakeDone = false;
            updateStateMachine();
        }

        // A retry is scheduled only if the recomputed state is STATE_ROBOT_PRESENT.
        if (mState == STATE_ROBOT_PRESENT) {
            mHandler.removeCallbacks(mRetryHandshakeRunnable);
            mHandler.postDelayed(mRetryHandshakeRunnable, 1000);
        }
    }

    /**
     * Event when a change in product (robot or controller) connection has been captured
     */
    private void onProductChange() {
        updateStateMachine();
    }

    // WRAPPERS

    /**
     * Request a reset to an uninitialised state
     */
    public void resetHandshakeStatus() {
        forceResetHandshake();
    }

    /**
     * Get the current connection state
     *
     * @return the connection state
     */
    public int getConnectionState() {
        return mState;
    }

    /**
     * Get the data retrieved after a successful handshake with the vehicle
     *
     * @return the HandshakeData instance or null
     */
    @Override
    public Handshaker.HandshakeData getHandshakeData() {
        return mHandshakeData;
    }

    /**
     * Transmit product change notification, for
     * communications capabilities discovery and
     * status updates.
     */
    public void notifyProductChanged() {
        //transmission capabilities rely on product presence
        Timber.tag(TAG).i("STATE - Product changed / status changed");
        onProductChange();
    }

    /**
     * Register a listener for the handshake progress
     *
     * @param listener the handshake progress lisener
     */
    public void addHandshakeListener(Handshaker.OnHandshakeStatusChangeListener listener) {
        // Duplicate and null listeners are ignored.
        if (mHandshakeListenerList.contains(listener))
            return;
        if (listener == null)
            return;
        mHandshakeListenerList.add(listener);
    }

    /**
     * Remove the handshake progress listener
     *
     * @param listener the handshake progress lisener
     */
    public void removeHandshakeListener(Handshaker.OnHandshakeStatusChangeListener listener) {
        if (mHandshakeListenerList.contains(listener))
            mHandshakeListenerList.remove(listener);
    }

    // INTERNAL STATE UPDATES

    /**
     * Proxy for the successive calls required to
     * synchronize with the internal connection state
     */
    private void updateStateMachine() {
        // The order matters: presence flags first, then the state derived from them, then the
        // handlers comparing it with the previous state.
        updateStatus();
        computeNewState();
        applyNewState();
    }

    /**
     * Update product availability status from SDK
     */
    private void updateStatus() {
        SDKManager sdkUtil = SDKFactory.INSTANCE.getSDKManager();
        boolean robotStatus = false;
        boolean controllerStatus = false;

        // A connected product with a known model counts as both robot and controller present.
        // Failing that, a connected remote controller alone gives controller only. Without an SDK
        // manager, nothing is present.
        if (sdkUtil != null && sdkUtil.isProductConnected() && sdkUtil.getModel() != null && sdkUtil.getModel().getReturnType() != null) {
            robotStatus = true;
            controllerStatus = true;
        } else if (sdkUtil != null && sdkUtil.getRemoteController() != null && sdkUtil.getRemoteController().getReturnType() != null && sdkUtil.isRemoteControllerConnected()) {
            robotStatus = false;
            controllerStatus = true;
        }

        mRobotIsPresent = robotStatus;
        mControllerIsPresent = controllerStatus;

        // Losing the robot clears the handshake flag, so after a reconnect a new handshake is
        // required before STATE_ROBOT_READY.
        if (!mRobotIsPresent) mHandshakeDone = false;

        Timber.tag(TAG).i("New status / Robot " + (mRobotIsPresent ? "YES" : "NO") + " / Controller " + (mControllerIsPresent ? "YES" : "NO"));
    }

    /**
     * Compute the new connection state from the contextual flags
     */
    private void computeNewState() {
        // The previous state is saved before recomputing, because applyNewState compares the two.
        // The result is never STATE_OFFLINE; the lowest value produced is STATE_ALL_DISCONNECTED.
        mPrevState = mState;

        if (mControllerIsPresent) {
            if (mRobotIsPresent) {
                if (mHandshakeDone)
                    mState = STATE_ROBOT_READY;
                else
                    mState = STATE_ROBOT_PRESENT;
            } else
                mState = STATE_CONTROLLER_PRESENT_ONLY;
        } else
            mState = STATE_ALL_DISCONNECTED;
    }

    /**
     * Get the SDK remote controller mode and
     * invoke a callback with execution
     *
     * @param onResult callback on success
     */
    private void getControllerMode(Runnable onResult) {
        SDKManager sdkUtil = SDKFactory.INSTANCE.getSDKManager();
        if (sdkUtil != null) {
            // onResult runs only on success. On error, the previous mode stays and the Handshaker
            // is not told.
            sdkUtil.getControllerMode(new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {
                @Override
                public void onSuccess(Wrapper<RCControllerMode> wrapper) {
                    mControllerMode = wrapper;
                    onControllerModeResponse(onResult);
                }

                @Override
                public void onError(SDKError error) {
                    Timber.tag(TAG).e("getControllerMode" + error.getDescription());
                }
            }, null);
        }
    }

    /**
     * Helper for the getControllerMode method
     * Calls the callback once the controller mode was received
     *
     * @param onResult callback on success
     */
    private void onControllerModeResponse(Runnable onResult) {
        onResult.run();
    }

    /**
     * Helper to invoke a method to reset all broadcast dispatchers
     */
    private void resetBroadcastDispatchers() {
        BroadcastDispatchersManager localPipelineBroadcastDispatchersManagerInstance =
                GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance();
        // Does nothing when no dispatcher manager exists.
        if (localPipelineBroadcastDispatchersManagerInstance != null) {
            localPipelineBroadcastDispatchersManagerInstance.resetAll();
        }
    }

    @Override
    public int getCurrentConnectionState(){
        // After construction this is always between STATE_ALL_DISCONNECTED and STATE_ROBOT_READY,
        // since the constructor already computed a state.
        return mState;
    }

}
