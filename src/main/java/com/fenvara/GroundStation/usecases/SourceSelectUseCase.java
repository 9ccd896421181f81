/*
 * Wraps the shared source selector. changeSource and getCurrentSource pass straight through, while
 * source-change notifications the selector sends to this object are relayed to one optional
 * listener. The constructor registers this object with the selector, and destroy must be called to
 * remove it.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.sources.SourceSelector;

public class SourceSelectUseCase implements SourceSelector.OnSourceChangeListener {

    private SourceSelector mSourceSelector = GroundStationManager.getSourceSelector();

    private SourceSelector.OnSourceChangeListener mSourceChangeListener;

    public SourceSelectUseCase() {
        mSourceSelector.addOnSourceChangeListener(this);
    }

    public void changeSource(int cameraSource) {
        mSourceSelector.changeSource(cameraSource);
    }

    public int getCurrentSource() {
        return mSourceSelector.getCurrentSource();
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setSourceChangeListener(SourceSelector.OnSourceChangeListener listener) {
        mSourceChangeListener = listener;
    }

    @Override
    public void onSourceChange(int cameraSource) {
        if(mSourceChangeListener != null) {
            mSourceChangeListener.onSourceChange(cameraSource);
        }
    }

    public void destroy() {
        mSourceSelector.removeOnSourceChangeListener(this);
    }

}
