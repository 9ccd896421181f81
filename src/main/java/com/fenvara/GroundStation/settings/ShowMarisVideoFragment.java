/*
 * Shows a video stream from the MarisUtils singleton on a TextureView, with buttons to start and
 * stop it. The surface-texture callbacks keep mSurface pointing at a Surface for the current
 * texture, and the buttons do nothing until one exists. Start and stop run on an io thread with
 * timeouts and report their outcome as toasts on the main thread. onDestroyView stops the video
 * and releases the surface and both subscriptions.
 */
package com.fenvara.GroundStation.settings;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.MarisUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ShowMarisVideoFragment extends Fragment implements TextureView.SurfaceTextureListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.maris_video,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStartMarisVideoBtn = view.findViewById(R.id.start_video_maris_btn);
        mStopMarisVideoBtn = view.findViewById(R.id.stop_video_maris_btn);

        mTextureView = view.findViewById(R.id.video_previewer_surface);
        mTextureView.setSurfaceTextureListener(this);

        mMarisUtils = MarisUtils.INSTANCE;

        mStartMarisVideoBtn.setOnClickListener(v -> {
            if (mSurface != null) {

                // setupVideo runs on the main thread with fixed arguments, before startVideo is
                // handed to a background thread.
                mMarisUtils.setupVideo(0,1234);

                // startVideo runs on an io thread. If it throws or has not returned within 7000
                // ms, the error handler shows the timeout toast, so both kinds of failure look the
                // same to the user.
                mStartVideoDisposable = Observable
                        .fromCallable(() -> {
                            mMarisUtils.startVideo(mSurface);
                            return true;
                        })
                        .timeout(7000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Toast.makeText(getActivity(), "Video started", Toast.LENGTH_LONG).show();
                        }, throwable -> {
                            Toast.makeText(getActivity(), "Video start timeout", Toast.LENGTH_LONG).show();
                        });
            }
        });

        mStopMarisVideoBtn.setOnClickListener(v -> {
            if (mSurface != null) {

                // A new Surface on the same texture is installed before stopping, so a later start
                // has a surface to use while the old one is released in the background. The
                // finally block releases the old surface even when stopVideo throws.
                final Surface stoppedSurface = mSurface;
                mSurface = new Surface(mTextureView.getSurfaceTexture());
                mStopVideoDisposable = Observable
                        .fromCallable(() -> {
                            try {
                                mMarisUtils.stopVideo();
                            } finally {
                                stoppedSurface.release();
                            }
                            return true;
                        })
                        .timeout(4000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Toast.makeText(getActivity(), "Video stopped", Toast.LENGTH_LONG).show();
                        }, throwable -> {
                            Toast.makeText(getActivity(), "Video stop timeout", Toast.LENGTH_LONG).show();
                        });
            }
        });
    }

    /**
     *  SurfaceTextureListener Callback
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        // A new Surface is created when the texture becomes available; a size change keeps it.
        // mCounter counts both kinds of callback.
        mSurface = new Surface(surfaceTexture);

        // Used only in the log message.
        mCounter++;

        Log.v(TAG, "onSurfaceTextureAvailable() called " + mCounter + " times");
        adjustAspectRatio(width, height,false);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurface == null) {
            mSurface = new Surface(surfaceTexture);
        }
        mCounter++;
        Log.v(TAG, "onSurfaceTextureAvailable() called "+ mCounter + " times");
        adjustAspectRatio(width, height, false);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mSurface.release();
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}

    @Override
    public void onDestroyView() {
        // Video is stopped on the main thread. The surface is then released, and pending start or
        // stop subscriptions are disposed so their toasts cannot fire after the view is gone.
        mMarisUtils.stopVideo();
        if (mSurface != null) {
            mSurface.release();
        }
        if (mStartVideoDisposable != null) {
            mStartVideoDisposable.dispose();
        }
        if (mStopVideoDisposable != null) {
            mStopVideoDisposable.dispose();
        }
        super.onDestroyView();

    }

    /**
     * Fits a picture of the given aspect into the view without distortion and centres it through
     * the view's transform matrix. Example: a 1000x600 view with 1280x720 gives ratio 0.5625;
     * 1000*0.5625 = 562 is under 600, so the picture is 1000x562, shifted (600-562)/2 = 19 down,
     * and y is scaled by 562/600. With unzoom, both sizes are enlarged by a fixed factor and the
     * vertical offset is pinned at -20; every call here passes false.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight, boolean unzoom) {

        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        float scaleX = 1f;
        float scaleY = 1f;

        if (unzoom) {
            scaleX = 1.2666667f;
            scaleY = 1.2666667f;
        }

        int newWidth;
        int newHeight;

        int newScaledWidth;
        int newScaledHeight;

        // Compares the view height with the height the picture would need at full view width,
        // which decides whether width or height limits the fit.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);

            newScaledWidth = (int) (newWidth * scaleX);
            newScaledHeight = (int) (newHeight * scaleY);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;

            newScaledWidth = (int) (newWidth * scaleX);
            newScaledHeight = (int) (newHeight * scaleY);
        }
        int xOffset = (viewWidth - newScaledWidth) / 2;
        int yOffset = (viewHeight - newScaledHeight) / 2;

        if (unzoom) {
            yOffset = -20;
        }

        Matrix txform = new Matrix();
        mTextureView.getTransform(txform);
        // setScale replaces the matrix contents, so the transform read just above does not carry
        // over; only this scale and the following translation apply.
        txform.setScale((float) newScaledWidth / viewWidth, (float) newScaledHeight / viewHeight);
        txform.postTranslate(xOffset, yOffset);
        mTextureView.setTransform(txform);
    }

    //region Private Fields
    private static final String TAG = "ShowMarisVideoFragment";

    private MarisUtils mMarisUtils;
    /**
     * Set by the texture callbacks and the stop button on the main thread, and read by the start
     * task on an io thread. It is null until the texture first becomes available.
     */
    private Surface mSurface;
    private int mCounter;

    private Button mStartMarisVideoBtn;
    private Button mStopMarisVideoBtn;
    private TextureView mTextureView;

    private Disposable mStartVideoDisposable;
    private Disposable mStopVideoDisposable;
    //endregion
}
