/*
 * Keeps the id of the active source, starting at SOURCE_LOCAL, and notifies every registered
 * listener with the new id each time changeSource accepts a value, even when that value equals the
 * current one.
 */
package com.fenvara.GroundStation.transmission.sources;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SourceSelector {

    public static final int SOURCE_LOCAL = 0;
    public static final int SOURCE_WIFLINK = 1;
    /**
     * Exclusive upper bound: changeSource accepts 0 and 1 and throws for 2 or more or for
     * negatives, so any new source id has to sit below this value.
     */
    public static final int SOURCE_MAX = 2;

    public interface OnSourceChangeListener {
        void onSourceChange(int newSource);
    }

    private int mCurrentSource = SOURCE_LOCAL;

    private List<OnSourceChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /** Call this to change the current source */
    public void changeSource(int newSource) {
        if (newSource < SOURCE_LOCAL || newSource >= SOURCE_MAX) {
            throw new IllegalArgumentException("Invalid source id");
        }
        mCurrentSource = newSource;
        fireListeners();
    }

    /**
     * Call this method to get the current source id
     * Expected values are SOURCE_LOCAL or SOURCE_WIFLINK
     */
    public int getCurrentSource() {
        return mCurrentSource;
    }

    private void fireListeners() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onSourceChange(mCurrentSource);
        }
    }

    public void addOnSourceChangeListener(OnSourceChangeListener listener) {
        if (listener == null) {
            throw  new IllegalArgumentException("Null values not supported");
        }
        // Adding the same listener twice is ignored, so it is called once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnSourceChangeListener(OnSourceChangeListener listener) {
        mListeners.remove(listener);
    }

}
