package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.transmission.sources.SourceSelector;

/**
 * A connection manager which is a combination of two different ones,
 * and implements a switching behavior between them based on an input state
 */

public class SwitchingConnectionStateManager extends BaseConnectionStateManager implements SourceSelector.OnSourceChangeListener {

    // There can be two different connection sources here so we list their state managers and the associated listeners
    private BaseConnectionStateManager[] mSpecificConnectionManagers;
    /**
     * Per-source cache: mSourcesConnectionStates[i] holds a valid value only while
     * mSourceConnectionStatesSaved[i] is true.
     */
    private boolean[] mSourceConnectionStatesSaved;
    private ConnectionStateChangeListener[] mSpecificListeners;
    private int[] mSourcesConnectionStates;

    // The index of the current source of connection
    private int mCurrentSource = 0;

    public SwitchingConnectionStateManager(){
        // All per-source arrays have a fixed size of 2; valid source indexes are 0 and 1.
        mSpecificListeners = new ConnectionStateChangeListener[2];

        // The "source inner" listener, to be notified by its associated connection state manager when the latter's state changes
        mSpecificListeners[0] = new ConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(int newState) {
                sourceStateChangedInternal(0,newState);
            }

            // Resets from a source are not forwarded; this class fires its own reset when the
            // source is switched.
            @Override
            public void onConnectionReset() {

            }
        };

        mSpecificListeners[1] = new ConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(int newState) {
                sourceStateChangedInternal(1,newState);
            }

            @Override
            public void onConnectionReset() {

            }
        };

        mSpecificConnectionManagers = new BaseConnectionStateManager[2];
        mSpecificConnectionManagers[0] = null;
        mSpecificConnectionManagers[1] = null;
        mSourcesConnectionStates = new int[2];
        mSourceConnectionStatesSaved = new boolean[2];
    }

    @Override
    public int getCurrentConnectionState() {
        // A source without a manager reports STATE_OFFLINE.
        if (mSpecificConnectionManagers[mCurrentSource] != null)
            return mSpecificConnectionManagers[mCurrentSource].getCurrentConnectionState();
        return BaseConnectionStateManager.STATE_OFFLINE;
    }

    @Override
    public Handshaker.HandshakeData getHandshakeData() {
        if (mSpecificConnectionManagers[mCurrentSource] != null)
            return mSpecificConnectionManagers[mCurrentSource].getHandshakeData();
        return null;
    }

    @Override
    public void onSourceChange(int newSource) {
        // newSource must be 0 or 1; other values make the array accesses below throw.
        mCurrentSource = newSource;
        int newStateToApply;

        // Check if this currently selected source has a saved state (and issue a call if we never obtained it)
        if(!mSourceConnectionStatesSaved[mCurrentSource]){
            if(mSpecificConnectionManagers[mCurrentSource] != null){
                mSourcesConnectionStates[mCurrentSource] = mSpecificConnectionManagers[mCurrentSource].getCurrentConnectionState();
                mSourceConnectionStatesSaved[mCurrentSource] = true;
                newStateToApply = mSourcesConnectionStates[mCurrentSource];
            }else{ // current source unusable here
                newStateToApply =  BaseConnectionStateManager.STATE_OFFLINE;
            }
        }else{
            newStateToApply = mSourcesConnectionStates[mCurrentSource]; // apply the saved state for immediate result
        }

        // The reset goes out before the state, so listeners can clear buffers before acting on the
        // new source. The state is fired even if it equals the previous one.
        fireListenersConnectionReset();
        fireListenersStateChanged(newStateToApply);
    }

    /**
     * The caller must register the returned listener with the manager of that source; this class
     * never registers it itself.
     */
    public ConnectionStateChangeListener getSpecificConnectionStateListener(int source){
        if(source < 0 || source >= 2){
            throw   new IllegalArgumentException("Source index invalid");
        }
        return mSpecificListeners[source];
    }

    public void setSpecificConnectionStateManagerForSource(int source, BaseConnectionStateManager manager){
        if(source < 0 || source >= 2){
            throw   new IllegalArgumentException("Source index invalid");
        }
        mSpecificConnectionManagers[source] = manager;
        // Replacing a manager invalidates its cached state, so the next switch reads it fresh.
        mSourceConnectionStatesSaved[source] = false;
    }

    private void sourceStateChangedInternal(int source, int newState){
        // Always save the new state, especially in the case it's not from the source currently being used.

        // NOTE There is no need to check if the state really changed in this method, as it is only called by the
        // wrapped connection managers when their state change

        mSourcesConnectionStates[source] = newState;
        // States from the inactive source are cached for an immediate result on switching, but are
        // not forwarded.
        mSourceConnectionStatesSaved[source] = true;

        // If the state change just occured in the source currently used, notify listeners
        if(source == mCurrentSource){
            fireListenersStateChanged(newState);
        }

    }

    public int getCurrentSource(){
        return mCurrentSource;
    }

}
