/*
 * Shows camera, HDMI and SD card status as coloured text inside a panel under a given root view.
 * The constructor looks up the views, fills each with loading text and hides the status panel.
 * setViewState later makes the panel visible and rewrites all three parts in one call from the
 * states defined in CameraStatusUseCase. Each state maps to a string resource and a colour: accent
 * for OK, orange for low space, red for errors and light gray for any state not listed. SD card
 * sizes arrive in kilobytes and are converted for display with the factor from
 * CameraStatusUseCase.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.usecases.CameraStatusUseCase;

/**
 * Displays status information of the camera using a combination of standard android views
 */
public class CameraStatusView {
    private RobotoTextView mStatusTxt;
    private View mCamStatusPanel;
    private RobotoTextView mCapaTotalTxt;
    private RobotoTextView mCapaRemainingTxt;
    private RobotoTextView mHdmiTxt;

    private View mRootView;

    public CameraStatusView(View rootView) {
        mRootView = rootView;

        mCamStatusPanel = ButterKnife.findById(rootView, R.id.cam_status_panel);
        mStatusTxt = ButterKnife.findById(rootView, R.id.cam_status);
        mHdmiTxt = ButterKnife.findById(rootView, R.id.cam_status_hdmi);
        mCapaTotalTxt = ButterKnife.findById(rootView, R.id.cam_sd_capacity_total);
        mCapaRemainingTxt = ButterKnife.findById(rootView, R.id.cam_sd_capacity_remaining);

        // set loading state
        setCameraStatusText(CameraStatusUseCase.CameraState.LOADING);
        setHDMIStatusText(CameraStatusUseCase.HDMIState.LOADING);
        setSDCardText(CameraStatusUseCase.SDCardState.LOADING,
                CameraStatusUseCase.SDCardSizeState.LOADING, 0, 0);
        // INVISIBLE rather than GONE keeps the panel's layout space, so revealing it in
        // setViewState does not shift the surrounding views.
        setStatusPanelsVisibility(View.INVISIBLE);
    }

    public void setVisibility(int status) {
        mRootView.setVisibility(status);
    }

    public void setViewState(CameraStatusUseCase.CameraState cameraState,
                             CameraStatusUseCase.HDMIState hdmiState,
                             CameraStatusUseCase.SDCardState sdCardState,
                             CameraStatusUseCase.SDCardSizeState sdCardSizeState,
                             long sdCardTotalSpace, long sdCardRemainingSpace) {
        // Every call shows the panel, so a caller that wants it hidden must call
        // setStatusPanelsVisibility afterwards.
        setStatusPanelsVisibility(View.VISIBLE);
        setCameraStatusText(cameraState);
        setHDMIStatusText(hdmiState);
        setSDCardText(sdCardState, sdCardSizeState, sdCardTotalSpace, sdCardRemainingSpace);
    }

    public void setStatusPanelsVisibility(int status) {
        mCamStatusPanel.setVisibility(status);
    }

    private void setCameraStatusText(CameraStatusUseCase.CameraState state) {
        // Colours are resolved through the text view's own context on each call.
        Context ctx = mStatusTxt.getContext();

        // A null state makes this enum switch throw a NullPointerException. Any constant not
        // listed falls to the default and shows the unavailable text in light gray.
        switch (state) {
            case LOADING:
                mStatusTxt.setText(R.string.caption_cam_val_loading);
                mStatusTxt.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                break;
            case OK:
                mStatusTxt.setText(R.string.caption_cam_status_val_ok);
                mStatusTxt.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
                break;
            case ERROR:
                mStatusTxt.setText(R.string.caption_cam_status_val_err);
                mStatusTxt.setTextColor(ContextCompat.getColor(ctx, R.color.theme_red));
                break;
            default:
                mStatusTxt.setText(R.string.caption_cam_val_unavailable);
                mStatusTxt.setTextColor(ContextCompat.getColor(ctx, R.color.lightgray));
                break;
        }
    }

    private void setHDMIStatusText(CameraStatusUseCase.HDMIState state) {
        Context ctx = mHdmiTxt.getContext();

        switch (state) {
            case LOADING:
                mHdmiTxt.setText(R.string.caption_cam_val_loading);
                mHdmiTxt.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                break;
            case OK:
                mHdmiTxt.setText(R.string.caption_hdmi_status_val_ok);
                mHdmiTxt.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
                break;
            case ERROR:
                mHdmiTxt.setText(R.string.caption_hdmi_status_val_err);
                mHdmiTxt.setTextColor(ContextCompat.getColor(ctx, R.color.theme_red));
                break;
            default:
                mHdmiTxt.setText(R.string.caption_cam_val_unavailable);
                mHdmiTxt.setTextColor(ContextCompat.getColor(ctx, R.color.lightgray));
                break;
        }
    }

    /**
     * spaceKb is the total and spaceRemainingKb the free space, both in kilobytes; they are read
     * only in the OK, LOW_REM_SPACE and CRIT_LOW_REM_SPACE cases.
     */
    private void setSDCardText(CameraStatusUseCase.SDCardState state,
                               CameraStatusUseCase.SDCardSizeState sizeState,
                               long spaceKb, long spaceRemainingKb) {
        Context ctxTotal = mCapaTotalTxt.getContext();
        Context ctxRem = mCapaRemainingTxt.getContext();

        // Kilobyte counts are multiplied by CAM_SD_STORAGE_FACTOR to show gigabytes, for example
        // 32,000,000 KB × 1.025e-06 = 32.8.

        switch (state) {
            case LOADING:
                mCapaTotalTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                mCapaRemainingTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                // Only the remaining text is recoloured here. The total's loading colour comes
                // from the size switch below, which sets it to white when sizeState is LOADING, as
                // the constructor passes.
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem, R.color.white));
                break;
            case OK:
                // The total is shown with no decimals and the remaining space with one, for
                // example 32,000,000 KB and 1,600,000 KB show as 33 and 1.6.
                mCapaTotalTxt.setText(String.format("%.0f", spaceKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaRemainingTxt.setText(String.format("%.1f", spaceRemainingKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.colorAccent));
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem,
                        R.color.colorAccent));
                break;
            // Shows the same numbers as OK with only the remaining space in orange; the caller
            // decides through the state whether space is low.
            case LOW_REM_SPACE:
                mCapaTotalTxt.setText(String.format("%.0f", spaceKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaRemainingTxt.setText(String.format("%.1f", spaceRemainingKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.colorAccent));
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem,
                        R.color.theme_orange));
                break;
            // Red remaining space marks the critical state; the total keeps the accent colour
            // unless the size switch below overrides it.
            case CRIT_LOW_REM_SPACE:
                mCapaTotalTxt.setText(String.format("%.0f", spaceKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaRemainingTxt.setText(String.format("%.1f", spaceRemainingKb * CameraStatusUseCase.CAM_SD_STORAGE_FACTOR));
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.colorAccent));
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem,
                        R.color.theme_red));
                break;
            case ERROR:
                mCapaTotalTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                mCapaRemainingTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.theme_red));
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem, R.color.theme_red));
                break;
            default:
                mCapaTotalTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                mCapaRemainingTxt.setText(R.string.caption_cam_sd_capacity_unavailable);
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.lightgray));
                mCapaRemainingTxt.setTextColor(ContextCompat.getColor(ctxRem, R.color.lightgray));
                break;
        }

        // This switch runs after the state switch and can only change the total's colour. For
        // example, OK with SMALL_CARD shows both numbers, the remaining in accent and the total in
        // red. Other size states keep the colour set by the first switch.
        switch (sizeState) {
            case SMALL_CARD:
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.theme_red));
                break;
            case LOADING:
                mCapaTotalTxt.setTextColor(ContextCompat.getColor(ctxTotal, R.color.white));
                break;
            default:
                break;
        }
    }
}
