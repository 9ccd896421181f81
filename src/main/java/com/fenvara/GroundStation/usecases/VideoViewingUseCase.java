/*
 * Relays video stream lifecycle events and raw frames from the shared video feed switcher to one
 * optional VideoFramesListener, and reports whether the switcher's current source has started. The
 * constructor registers this object with the switcher, and destroy removes it. Until then, each
 * frame and event is forwarded unchanged, or dropped when no listener is set.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.video.VideoFeedSwitcher;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;

public class VideoViewingUseCase implements VideoFramesListener {

    private VideoFeedSwitcher mFeedSwitcher = GroundStationManager.getVideoFeedSwitcher();

    private VideoFramesListener mFramesListener;

    public VideoViewingUseCase() {
        mFeedSwitcher.addVideoFrameListener(this);
    }

    public boolean isCurrentSourceStarted() {
        return mFeedSwitcher.isCurrentSourceStarted();
    }

    public void setFramesListener(VideoFramesListener listener) {
        mFramesListener = listener;
    }

    @Override
    public void onVideoStreamStarted() {
        if(mFramesListener != null) {
            mFramesListener.onVideoStreamStarted();
        }
    }

    @Override
    public void onVideoStreamStopped() {
        if(mFramesListener != null) {
            mFramesListener.onVideoStreamStopped();
        }
    }

    @Override
    public void onVideoStreamReset() {
        if(mFramesListener != null) {
            mFramesListener.onVideoStreamReset();
        }
    }

    /**
     * The same frame array reference is passed on, and frameSize is forwarded with it rather than
     * taken from the array length.
     */
    @Override
    public void onVideoFrameReceived(byte[] frame, int frameSize) {
        if(mFramesListener != null) {
            mFramesListener.onVideoFrameReceived(frame, frameSize);
        }
    }

    public void destroy() {
        mFeedSwitcher.removeVideoFrameListener(this);
    }
}
