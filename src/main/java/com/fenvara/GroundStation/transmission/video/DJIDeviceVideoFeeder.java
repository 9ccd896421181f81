package com.fenvara.GroundStation.transmission.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.TextureView;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import dji.common.product.Model;
import dji.midware.usb.P3.UsbAccessoryService;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives DJI video frames and makes them accessible. Encapsulation of an {@link DJICodecManager}.
 *
 */
public class DJIDeviceVideoFeeder implements TextureView.SurfaceTextureListener {

    private Context mContext;
    private SurfaceTexture mSurface;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * -1 means no source is selected. Stream indices are 0 for the HDMI feed and 1 for the AV
     * feed.
     */
    private int mCurrentVideoSource = -1;
    private boolean mIsActive = false;
    private List<VideoFramesListener> mListeners;

    /**
     * Forwards each raw frame unchanged to every registered VideoFramesListener.
     */
    private VideoFeeder.VideoDataListener mDJIVideoCallback = new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] bytes, int size) {
            fireListenersFrameReceived(bytes, size);
        }
    };

    /**
     * Any broadcast of the connection-change action triggers a new attempt to build the feed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            createVideoFeed();
        }
    };

    public DJIDeviceVideoFeeder() {
        mListeners = new CopyOnWriteArrayList<VideoFramesListener>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        GroundStationApplication.getAppContext().registerReceiver(mReceiver, filter);
    }

    private void fireListenersFrameReceived(byte[] data, int size) {
        for (VideoFramesListener listener : mListeners) {
            listener.onVideoFrameReceived(data, size);
        }
    }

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

    /**
     * Adds a listener for raw video frames received from the drone
     * @param listener The listener to add
     */
    public void addVideoFrameListener(VideoFramesListener listener) {
        if (!mListeners.contains(listener) && listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a frame receiver listener
     * @param listener The listener to remove
     */
    public void removeVideoFrameListener(VideoFramesListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Gives the {@link DJIDeviceVideoFeeder} access to a {@link Context}, used to create the codec.
     * @param appContext The context to use
     */
    public void setApplicationContext(Context appContext) {
        mContext = appContext;
    }

    /**
     * Build video feed according to the video stream of the assigned robot model
     */
    public void createVideoFeed() {
        BaseProduct product = GroundStationApplication.getProductInstance();
        // Only the FENVARA_DRONE model with an assigned robot gets a feed. Otherwise nothing is
        // selected and the current source stays as it is.
        if (product != null && product.getModel() != null &&
                product.getModel().equals(Model.FENVARA_DRONE)) {
            if (RobotModelHolder.isRobotAssigned()) {
                int cameraSource = RobotModelHolder.getRobotModel().getVideoStream();
                // 0 is the HDMI feed, 1 is the AV feed
                if ((cameraSource == 0 &&
                            GroundStationApplication.getHDMIVideoFeed() != null) ||
                        (cameraSource == 1 &&
                            GroundStationApplication.getAVVideoFeed() != null)) {
                    selectCameraSource(cameraSource);
                }
            }
        }
    }

    /**
     * Returns the currently selected video source (0 for HDMI, 1 for AV, -1 for none)
     * @return The selected source
     */
    public int getCameraSource() {
        return mCurrentVideoSource;
    }

    /**
     * Sets the current camera video source (0 for HDMI, 1 for AV, -1 for none)
     * @param index The source index to set
     */
    public void selectCameraSource(int index) {
        mCurrentVideoSource = index;

        // -1 is stored, but the codec and the feed callbacks are left untouched.
        if (mCurrentVideoSource == -1) {
            return;
        }

        UsbAccessoryService.VideoStreamSource source = cameraSourceToDjiVideoStreamSource(index);

        // The codec is created lazily from the last surface and size passed to the SurfaceTexture
        // callbacks.
        if(GroundStationApplication.getDJICodecManager() == null) {
            instantiateCodecManager(source);
        }

        // Creation can fail, since instantiateCodecManager swallows the exception. In that case no
        // feed callback is attached.
        if(GroundStationApplication.getDJICodecManager() == null) {
            return;
        }

        if(index == 0) {

            GroundStationApplication.getDJICodecManager().switchSource(source);

            // Removing the callback from both feeds before adding it keeps it attached once, to
            // one feed only. Repeated selections therefore never double the frames.
            if (GroundStationApplication.getAVVideoFeed() != null) {
                GroundStationApplication.getAVVideoFeed().removeVideoDataListener(mDJIVideoCallback);
            }
            GroundStationApplication.getHDMIVideoFeed().removeVideoDataListener(mDJIVideoCallback);
            GroundStationApplication.getHDMIVideoFeed().addVideoDataListener(mDJIVideoCallback);
        } else if(index == 1) {

            GroundStationApplication.getDJICodecManager().switchSource(source);

            if (GroundStationApplication.getHDMIVideoFeed() != null) {
                GroundStationApplication.getHDMIVideoFeed().removeVideoDataListener(mDJIVideoCallback);
            }
            GroundStationApplication.getAVVideoFeed().removeVideoDataListener(mDJIVideoCallback);
            GroundStationApplication.getAVVideoFeed().addVideoDataListener(mDJIVideoCallback);
        }
    }

    /**
     * Maps 1 to Fpv and 0 to Camera. Any other index maps to Unknown.
     */
    private UsbAccessoryService.VideoStreamSource cameraSourceToDjiVideoStreamSource(int cameraSource) {
        UsbAccessoryService.VideoStreamSource result = UsbAccessoryService.VideoStreamSource.Unknown;

        switch (cameraSource) {
            case 1: {
                result = UsbAccessoryService.VideoStreamSource.Fpv;
                break;
            }
            case 0: {
                result = UsbAccessoryService.VideoStreamSource.Camera;
                break;
            }
        }

        return result;
    }

    private void instantiateCodecManager(UsbAccessoryService.VideoStreamSource videoStreamSource) {
        try {
            GroundStationApplication.setDJICodecManager(new DJICodecManager(mContext, mSurface,
                    mSurfaceWidth, mSurfaceHeight, videoStreamSource));
            // Reached only if the codec constructor did not throw, so "started" never fires for a
            // failed codec.
            updateActiveStatus(true);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        DJICodecManager codecManager = GroundStationApplication.getDJICodecManager();

        // If onSurfaceTextureSizeChanged signaled a change, the codec manager was reset there, so
        // check first.
        if (codecManager != null) {
            codecManager.cleanSurface();
            codecManager.destroyCodec();
            GroundStationApplication.setDJICodecManager(null);
            updateActiveStatus(false);
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    /** {@inheritDoc} */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurface = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        DJICodecManager codecManager = GroundStationApplication.getDJICodecManager();
        if (codecManager != null) {
            codecManager.cleanSurface();
            codecManager.destroyCodec();
            GroundStationApplication.setDJICodecManager(null);
            updateActiveStatus(false);
            // Recreate the codec for the new surface size on a later loop iteration
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The codec was cleared above, so reselecting the stored source builds a new
                    // one at the new size. If the source is -1, nothing is rebuilt.
                    DJIDeviceVideoFeeder.this.selectCameraSource(mCurrentVideoSource);
                }
            });
        }
    }

    /** {@inheritDoc} */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void updateActiveStatus(boolean isActive) {
        // Listeners are notified only on a real transition, so repeated calls never send duplicate
        // start or stop events.
        if (mIsActive != isActive) {
            mIsActive = isActive;

            if (mIsActive) {
                fireListenersVideoStarted();
            } else {
                fireListenersVideoStopped();
            }
        }
    }
}
