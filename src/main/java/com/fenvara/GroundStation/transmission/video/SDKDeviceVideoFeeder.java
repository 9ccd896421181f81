/*
 * Bridges a TextureView surface and the SDK manager as one shared instance, and sends stream
 * events and raw frame bytes to registered VideoFramesListeners. The surface callbacks store the
 * surface and its size. A connection-change broadcast, or a direct createVideoFeed call, asks the
 * manager for a feed. When the assigned robot's configured source has a feed, selectCameraSource
 * opens a stream on the stored surface, with this object as the byte callback.
 * setCtxAndBrdReceiver must run first, because its Activity is passed to the manager when the
 * stream is created. Started and stopped are reported only when the active state changes.
 */
package com.fenvara.GroundStation.transmission.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.TextureView;

import com.fenvara.GroundStation.sdk.CallbackOneMethodTwoParams;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Acts as a middle man between the SurfaceTextureListener and the SDK manager.
 * This prevents us from calling lower-level functions directly and keeps things tidy by centralizing the buck.
 */

public class SDKDeviceVideoFeeder implements TextureView.SurfaceTextureListener,
        CallbackOneMethodTwoParams<byte[], Integer> {

    private final static String TAG = SDKDeviceVideoFeeder.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SDKDeviceVideoFeeder sInstance = null;
    private SurfaceTexture mSurface = null;
    private int mSurfaceWidth = 0, mSurfaceHeight = 0;
    /**
     * -1 means no source is selected; it is also kept so a later surface resize can reopen the
     * same source.
     */
    private int mCurrentVideoSource = -1;
    /**
     * The last state reported to listeners, so that repeated identical updates stay silent.
     */
    private boolean mIsActive = false;                          //For video status tracking


    private List<VideoFramesListener> mListeners;               //Video upstream listeners
    private Activity mActivity;                                 //Context


    /**
     * Only receives anything after setCtxAndBrdReceiver registers it for the connection-change
     * action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recreate the video feed when the connection changes
            createVideoFeed();
        }
    };


    public static SDKDeviceVideoFeeder getInstance() {
        if (sInstance == null) {
            sInstance = new SDKDeviceVideoFeeder();
        }
        return sInstance;
    }


    private SDKDeviceVideoFeeder() {
        // A copy-on-write list, so listeners can be added or removed from other threads while
        // events are dispatched.
        mListeners = new CopyOnWriteArrayList<>();
    }
    /**
     * Does nothing unless setCtxAndBrdReceiver has supplied the Activity the receiver was
     * registered on.
     */
    public void unregisterReceiver() { if(mReceiver!= null && mActivity!=null) mActivity.unregisterReceiver(mReceiver); }

    private void fireListenersVideoStarted() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamStarted();
        }
    }

    private void fireListenersVideoStopped() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoStreamStopped();
        }
    }

    public void addVideoFrameListener(VideoFramesListener listener) {
        // Null and already-registered listeners (compared with equals) are ignored, so each
        // listener gets each event once.
        if (!mListeners.contains(listener) && listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeVideoFrameListener(VideoFramesListener listener) {
        mListeners.remove(listener);
    }


    public void setCtxAndBrdReceiver(Activity context) {
        mActivity = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        // Passing a permission string means only broadcasters holding that permission reach the
        // receiver.
        mActivity.registerReceiver(mReceiver, filter, "RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE", null);
    }

    /**
     * Nothing happens without a manager or an assigned robot; the source is only selected when its
     * feed type is available. For example, a robot set to 1 whose AV feed has a null return type
     * is not selected.
     */
    public void createVideoFeed() {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if (manager != null) {
            manager.createVideoFeed(() -> {
                if ( RobotModelHolder.isRobotAssigned())
                {
                    int videoSource = RobotModelHolder.getRobotModel().getVideoStream();

                    // 0 = HDMI, 1 = AV
                    if ( (videoSource == 0
                            && manager.getHDMIVideoFeed().getReturnType() != null) ||
                           (videoSource == 1
                            && manager.getAVVideoFeed().getReturnType() != null) )
                        selectCameraSource(videoSource);
                }
            });
        }
    }


    public int getCameraSource() {
        return mCurrentVideoSource;
    }

    public void selectCameraSource(int video_source) {
        // Stored before any checks, so a missing manager or surface still leaves the choice in
        // place for the resize path to retry.
        mCurrentVideoSource = video_source;
        if(video_source == -1) return;

        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if(manager != null){
            if(mSurface != null) {
                // The completion callback marks the feed active, which fires started to the
                // listeners once.
                manager.createVideoStreamSource(TAG,
                                                mActivity,
                                                mSurface,
                                                mSurfaceWidth,
                                                mSurfaceHeight,
                                                mCurrentVideoSource,
                                                this,
                                                () -> updateActiveStatus(true));
            }
        }
    }

    //For surface controls
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only records the surface; a stream is opened later by selectCameraSource, once a source
        // is chosen.
        mSurface = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurface = surface;
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;

        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if(manager != null) {
            // The old stream is cleaned first and reported as stopped. Reopening is then posted to
            // a Handler bound to the calling thread's Looper, so the stream restarts at the new
            // width and height.
            manager.cleanVideoSurface(() -> {
                        updateActiveStatus(false);
                        Handler handler = new Handler();
                        handler.post(() -> selectCameraSource(mCurrentVideoSource));
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SDKManager manager = SDKFactory.INSTANCE.getSDKManager();
        if(manager != null) {
            manager.cleanVideoSurface(()->updateActiveStatus(false));
        }
        // Returning false tells the TextureView not to release the SurfaceTexture; per the Android
        // contract, the owner must release it.
        return false;
    }


    /**
     * Fires only on transitions; for example, two true calls in a row produce a single started
     * event.
     */
    private void updateActiveStatus(boolean active) {
        if (mIsActive != active) {
            mIsActive = active;
            if (mIsActive) {
                fireListenersVideoStarted();
            } else {
                fireListenersVideoStopped();
            }
        }
    }

    //Forwards the video bytes received from the SDK to the listeners
    @Override
    public void onVideoBytesReceive(byte[] videoBuffer, Integer size){
        // Every listener receives the same buffer reference with the size the SDK reported.
        for (VideoFramesListener listener : mListeners) {
            listener.onVideoFrameReceived(videoBuffer, size);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface){}

}
