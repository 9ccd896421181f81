package com.fenvara.GroundStation.transmission.video;

/* Listener for video stream events and frames */
public interface VideoFramesListener {
    void onVideoStreamStarted();
    void onVideoStreamStopped();
    /**
     * The switcher sends this when output moves between two running feeds.
     */
    void onVideoStreamReset();
    void onVideoFrameReceived(byte[] videoBuffer, int size);
}
