/*
 * Multiplexes two aircraft data sources, indexed 0 and 1, into one feed whose listeners only hear
 * the source chosen by the last onSourceChange call. Each source's feeder must have the listener
 * from getSpecificAircraftDataListener added to it before its updates reach this class. Updates
 * are cached per source, and a switch replays the cached data of the new source or pulls it fresh
 * from that source's feeder.
 */
package com.fenvara.GroundStation.transmission.aircraft;

import com.fenvara.GroundStation.transmission.sources.SourceSelector;

/**
 * Bundles aircraft data from alternative feeds into a single feed
 */
public class AircraftDataFeedSwitcher extends BaseAircraftDataFeeder implements SourceSelector.OnSourceChangeListener {

    private int mCurrentSource = 0;

    /**
     * One fixed listener per index, so each incoming update is tagged with the source it came
     * from.
     */
    private OnAircraftDataUpdateListener[] mSpecificListeners = new OnAircraftDataUpdateListener[2];

    private BaseAircraftDataFeeder mSpecificAircraftDataFeeders[];

    private AircraftData mSourceCurrentData[];
    /**
     * True once a source has cached data, either pushed through its listener or pulled on a
     * switch. Cleared when the source's feeder is replaced, so the next switch queries the new
     * feeder.
     */
    private boolean mSourceCurrentDataSaved[];

    public AircraftDataFeedSwitcher() {
        mSpecificListeners[0] = new OnAircraftDataUpdateListener() {
            @Override
            public void onAircraftDataUpdate(AircraftData aircraftData) {
                aircraftDataChangedInternal(0, aircraftData);
            }
        };

        mSpecificListeners[1] = new OnAircraftDataUpdateListener() {
            @Override
            public void onAircraftDataUpdate(AircraftData aircraftData) {
                aircraftDataChangedInternal(1, aircraftData);
            }
        };

        mSpecificAircraftDataFeeders = new BaseAircraftDataFeeder[2];
        mSpecificAircraftDataFeeders[0] = null;
        mSpecificAircraftDataFeeders[1] = null;

        mSourceCurrentData = new AircraftData[2];
        mSourceCurrentDataSaved = new boolean[2];
    }

    @Override
    public AircraftData getCurrentAircraftData() {
        if(mSpecificAircraftDataFeeders[mCurrentSource] != null) {
            return mSpecificAircraftDataFeeders[mCurrentSource].getCurrentAircraftData();
        }

        return null;
    }

    public OnAircraftDataUpdateListener getSpecificAircraftDataListener(int sourceIndex) {
        if(sourceIndex < 0 || sourceIndex >= 2) {
            throw new IllegalArgumentException("Source index invalid");
        }

        return mSpecificListeners[sourceIndex];
    }

    public void setSpecificAircraftDataFeederForSource(int source, BaseAircraftDataFeeder aircraftDataFeeder) {
        if(source < 0 || source >= 2) {
            throw new IllegalArgumentException("Source index invalid");
        }

        mSpecificAircraftDataFeeders[source] = aircraftDataFeeder;

        mSourceCurrentDataSaved[source] = false;
    }

    /**
     * Every update is cached, whether or not its source is active. For example, with source 1
     * active, data from source 0 is stored silently and replayed when the selection switches to 0.
     */
    private void aircraftDataChangedInternal(int sourceIndex, AircraftData aircraftData) {
        mSourceCurrentData[sourceIndex] = aircraftData;
        mSourceCurrentDataSaved[sourceIndex] = true;

        // Notify listeners only if the source is active
        if(sourceIndex == mCurrentSource) {
            fireAircraftDataListeners(aircraftData);
        }
    }

    // SourceSelector.OnSourceChangeListener

    @Override
    public void onSourceChange(int source) {
        // The source must be 0 or 1. Any other value makes the array accesses below throw
        // ArrayIndexOutOfBoundsException after mCurrentSource has already changed.
        mCurrentSource = source;
        AircraftData currentData = null;

        if(!mSourceCurrentDataSaved[mCurrentSource]) {
            // Never received any data
            if (mSpecificAircraftDataFeeders[mCurrentSource] != null) {
                mSourceCurrentData[mCurrentSource] = mSpecificAircraftDataFeeders[mCurrentSource].getCurrentAircraftData();
                mSourceCurrentDataSaved[mCurrentSource] = true;

                currentData = mSourceCurrentData[mCurrentSource];
            }
        } else {
            currentData = mSourceCurrentData[mCurrentSource];
        }

        // Listeners are notified even when currentData is null, which happens when the new source
        // has no cache and no feeder.
        fireAircraftDataListeners(currentData);
    }

    public int getCurrentSource() {
        return mCurrentSource;
    }
}
