/*
 * Merges two upstream video feeds into one output stream for downstream listeners. Producers
 * attach to the per-feed listeners returned by getFeedListener. Each feed's events update its
 * running flag but are forwarded only while that feed is the selected one. A source selector calls
 * onSourceChange to switch feeds. The switch emits stopped, reset or started from the old and new
 * running flags, so downstream listeners see a consistent stream state.
 */
package com.fenvara.GroundStation.transmission.video;

import com.fenvara.GroundStation.transmission.sources.SourceSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Manage video switching, exposes a SourceSelector.OnSourceChangeListener
 * to which a compatible source selector can register to be notified of a
 * change in options, and two VideoFramesListener objects, one per input
 * source. */
public class VideoFeedSwitcher implements SourceSelector.OnSourceChangeListener {

    /**
     * Index of the feed whose events reach the listeners; starts at 0.
     */
    private int mCurrentFeed;

    /* Listeners to the input feeds */
    private VideoFramesListener[] mUpstreamListeners;

    /* Listeners to the merged output of this switcher */
    private List<VideoFramesListener> mListeners;

    /* Flags to remember what each feed's status is like */
    private boolean[] mFeedsStatus;

    public VideoFeedSwitcher() {
        mCurrentFeed = 0;
        // The feed count is fixed at two, so valid indexes are 0 and 1.
        int mNumOfFeeds = 2;
        mFeedsStatus = new boolean[mNumOfFeeds];
        mUpstreamListeners = new VideoFramesListener[mNumOfFeeds];
        // Each upstream listener tags its events with its own index before handing them to the
        // shared internal handlers.
        mUpstreamListeners[0] = new VideoFramesListener() {
            @Override
            public void onVideoStreamStarted() {
                startedInternal(0);
            }

            @Override
            public void onVideoStreamStopped() {
                stoppedInternal(0);
            }

            @Override
            public void onVideoStreamReset() {
                resetInternal(0);
            }

            @Override
            public void onVideoFrameReceived(byte[] videoBuffer, int size) {
                frameReceivedInternal(0, videoBuffer, size);
            }
        };
        mUpstreamListeners[1] = new VideoFramesListener() {
            @Override
            public void onVideoStreamStarted() {
                startedInternal(1);
            }

            @Override
            public void onVideoStreamStopped() {
                stoppedInternal(1);
            }

            @Override
            public void onVideoStreamReset() {
                resetInternal(1);
            }

            @Override
            public void onVideoFrameReceived(byte[] videoBuffer, int size) {
                frameReceivedInternal(1, videoBuffer, size);
            }
        };

        mListeners = new CopyOnWriteArrayList<>();
    }

    /* Get a listener to attach to one of the source streams */
    public VideoFramesListener getFeedListener(int index) {
        // Rejects any index outside 0 to the number of feeds minus one.
        if (index < 0 || index >= mUpstreamListeners.length)
            throw new IllegalArgumentException("Stream index invalid");

        return mUpstreamListeners[index];
    }

    //   -- Internal listeners --

    private void frameReceivedInternal(int feed, byte[] videoBuffer, int size) {
        // Frames from the feed that is not selected are dropped.
        if (feed == mCurrentFeed) {
            fireListenersFrameReceived(videoBuffer, size);
        }
    }

    private void startedInternal(int feed) {
        // Recorded even for the feed that is not selected, so a later switch knows whether that
        // feed is already running.
        mFeedsStatus[feed] = true;
        if (feed == mCurrentFeed) {
            fireListenersStarted();
        }
    }
    private void stoppedInternal(int feed) {
        mFeedsStatus[feed] = false;
        if (feed == mCurrentFeed) {
            fireListenersStopped();
        }
    }

    private void resetInternal(int feed) {
        // A reset does not change the running flag; it only passes through for the selected feed.
        if (feed == mCurrentFeed) {
            fireListenersReset();
        }
    }

    private void fireListenersFrameReceived(byte[] videoBuffer, int size) {
        for (VideoFramesListener listener : mListeners) {
            listener.onVideoFrameReceived(videoBuffer, size);
        }

    }

    private void fireListenersStarted() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamStarted();
        }
    }

    private void fireListenersStopped() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamStopped();
        }
    }

    private void fireListenersReset() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamReset();
        }
    }

    public void addVideoFrameListener(VideoFramesListener listener) {
        // Null and duplicate listeners are ignored.
        if (!mListeners.contains(listener) && listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeVideoFrameListener(VideoFramesListener listener) {
        mListeners.remove(listener);
    }

    /* -- Switching methods -- */

    @Override
    public void onSourceChange(int sourceIndex) {
        // Indexes other than 0 or 1 fail on the status array access, unless they equal the current
        // feed.
        processSourceChange(sourceIndex);
    }

    private void processSourceChange(int newFeed) {
        if (mCurrentFeed != newFeed) {
            // Old running and new not sends stopped; both running sends reset; old stopped and new
            // running sends started; neither running sends nothing. For example, switching from
            // running feed 0 to idle feed 1 fires stopped.
            if (mFeedsStatus[mCurrentFeed] && !mFeedsStatus[newFeed]) {
                fireListenersStopped();
            } else if (mFeedsStatus[mCurrentFeed] && mFeedsStatus[newFeed]) {
                fireListenersReset();
            } else if (!mFeedsStatus[mCurrentFeed] && mFeedsStatus[newFeed]) {
                fireListenersStarted();
            }

            // Updated after the events fire, so listeners that query getCurrentSource during the
            // events still see the old feed.
            mCurrentFeed = newFeed;
        }
    }

    public int getCurrentSource(){
        return mCurrentFeed;
    }

    public boolean isCurrentSourceStarted(){
        // Running state of the selected feed, as last reported by its upstream producer.
        return mFeedsStatus[mCurrentFeed];
    }
}
