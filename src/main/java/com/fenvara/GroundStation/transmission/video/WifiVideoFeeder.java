package com.fenvara.GroundStation.transmission.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Dispatches video frames and stream events to its listeners
 * */
public class WifiVideoFeeder {

    /**
     * Copy-on-write, so listeners can change during dispatch.
     */
    private List<VideoFramesListener> mListeners;


    public WifiVideoFeeder() {
        mListeners = new CopyOnWriteArrayList<>();
    }

    public void fireListenersFrameReceived(byte[] videoBuffer, int size) {
        for (VideoFramesListener listener : mListeners) {
            listener.onVideoFrameReceived(videoBuffer, size);
        }

    }

    public void fireListenersStarted() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamStarted();
        }
    }

    /**
     * The Wi-Fi client fires stopped when it stops. Reset stays private: the link has one stream,
     * so nothing resets it.
     */
    public void fireListenersStopped() {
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
        // Null and duplicate listeners are ignored, so each listener gets every event once.
        if (!mListeners.contains(listener) && listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeVideoFrameListener(VideoFramesListener listener) {
        mListeners.remove(listener);
    }

}
