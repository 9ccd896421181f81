/*
 * Relays handshake progress from the SDK connection state manager singleton to one optional
 * listener: attempt numbers, step numbers, the completed handshake data and timeouts. The
 * constructor registers this object as a handshake listener; destroy removes it and drops the
 * manager reference, so the instance cannot be reused afterwards.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;

public class HandshakeStatusUseCase implements Handshaker.OnHandshakeStatusChangeListener {

    private SDKConnectionStateManager mConnectionStateManager;
    private Handshaker.OnHandshakeStatusChangeListener mHandshakeListener;

    public HandshakeStatusUseCase() {
        mConnectionStateManager = SDKConnectionStateManager.getInstance();
        mConnectionStateManager.addHandshakeListener(this);
    }

    public void destroy() {
        mConnectionStateManager.removeHandshakeListener(this);
        // Once this runs, a second call to destroy throws NullPointerException, because the field
        // is dereferenced first.
        mConnectionStateManager = null;
    }

    @Override
    public void onHandshakeAttempt(int attemptNum) {
        if (mHandshakeListener != null) {
            mHandshakeListener.onHandshakeAttempt(attemptNum);
        }
    }

    @Override
    public void onHandshakeStep(int step) {
        if (mHandshakeListener != null) {
            mHandshakeListener.onHandshakeStep(step);
        }
    }

    @Override
    public void onHandshakeComplete(Handshaker.HandshakeData data) {
        if (mHandshakeListener != null) {
            mHandshakeListener.onHandshakeComplete(data);
        }
    }

    @Override
    public void onTimeout() {
        if (mHandshakeListener != null) {
            mHandshakeListener.onTimeout();
        }
    }

    /**
     * Replaces any earlier listener; null silences forwarding while this object stays registered.
     */
    public void setHandshakeListener(Handshaker.OnHandshakeStatusChangeListener mHandshakeListener) {
        this.mHandshakeListener = mHandshakeListener;
    }
}
