/*
 * Drives the optical-flux halo ImageViews with a self-reposting Handler runnable. Each start
 * method first stops any current animation and then replaces the handler and runnable, so only the
 * latest animation keeps running. stopAnim is needed to end the loop, because each tick reposts
 * itself. The bound animation colours each halo red for a BROKEN sensor and green otherwise, then
 * lights the halos one by one every 200 ms and hides them all once every halo is lit. The unbound
 * animation turns all halos red and blinks them together every 500 ms.
 */
package com.fenvara.GroundStation.utils;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.views.OptFluxSensorView;

import java.util.List;

/**
 * Class to blink the optical flux sensor halos
 */
public class OptFluxHalos {

    /**
     * Tick intervals in milliseconds.
     */
    private static final int BOUND_BLINKING_INTERVAL = 200;
    private static final int UNBOUND_BLINKING_INTERVAL = 500;

    /**
     * Kept so stopAnim can remove the pending post. new Handler() binds to the calling thread's
     * Looper, so the start methods need a thread that has one, such as the UI thread.
     */
    private Handler mAnimHandler;
    private Runnable mAnimRunnable;

    public void startBoundBlinkAnim(List<ImageView> ofHaloImgs, List<OptFluxSensorView> views) {
        stopAnim();

        mAnimHandler = new Handler();
        mAnimRunnable = new Runnable() {
            @Override
            public void run() {
                showNextBoundAnimState(ofHaloImgs);
                mAnimHandler.postDelayed(this, BOUND_BLINKING_INTERVAL);
            }
        };
        // Halos and sensor views are matched by index, so views needs at least as many entries as
        // ofHaloImgs.
        int i = 0;
        for (ImageView halo : ofHaloImgs) {
            // All halos start hidden so that the sequence begins at the first one.
            halo.setVisibility(View.INVISIBLE);
            if (views.get(i).getState() == SensorsDiagnosisUseCase.OptFluxState.BROKEN) {
                halo.setColorFilter(ContextCompat.getColor(halo.getContext(), R.color.theme_red));
            } else {
                halo.setColorFilter(Color.GREEN);
            }
            i++;
        }
        mAnimHandler.postDelayed(mAnimRunnable, BOUND_BLINKING_INTERVAL);
    }

    public void startUnboundAnim(List<ImageView> ofHaloImgs) {
        stopAnim();

        mAnimHandler = new Handler();
        mAnimRunnable = new Runnable() {
            // The first tick hides the halos and the next shows them, so halos keep their prior
            // visibility for the first 500 ms.
            boolean show = false;
            @Override
            public void run() {
                showNextUnboundAnimState(ofHaloImgs, show);
                show = !show;
                mAnimHandler.postDelayed(this, UNBOUND_BLINKING_INTERVAL);
            }
        };
        for (ImageView halo : ofHaloImgs) {
            halo.setColorFilter(ContextCompat.getColor(halo.getContext(), R.color.theme_red));
        }
        mAnimHandler.postDelayed(mAnimRunnable, UNBOUND_BLINKING_INTERVAL);
    }

    public void stopAnim() {
        if (mAnimHandler != null && mAnimRunnable != null) {
            // Cancels only the pending tick; halos keep their current visibility and colour.
            mAnimHandler.removeCallbacks(mAnimRunnable);
        }
    }

    private void showNextBoundAnimState(List<ImageView> ofHaloImgs) {
        // make the first halo not shown visible; if all are visible, make all invisible
        int i = 0;
        for (ImageView iv : ofHaloImgs) {
            if (iv.getVisibility() == View.INVISIBLE) {
                iv.setVisibility(View.VISIBLE);
                break;
            }
            i++;
        }
        // The index reaches the size only when no INVISIBLE halo was found. With 3 halos, ticks
        // light halos 0, 1 and 2, and the fourth tick hides all three, giving an 800 ms cycle.
        if (i >= ofHaloImgs.size()) {
            for (ImageView iv : ofHaloImgs)
                iv.setVisibility(View.INVISIBLE);
        }
    }

    private void showNextUnboundAnimState(List<ImageView> ofHaloImgs, boolean show) {
        // make all the halos visible if show, else make all invisible
        for (ImageView iv : ofHaloImgs)
            iv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
