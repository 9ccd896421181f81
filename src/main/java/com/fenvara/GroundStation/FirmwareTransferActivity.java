/*
 * Shows the firmware transfer screen and forwards every button press and the back key to a
 * FirmwareTransferPresenter, which calls back into the setters here to show buttons, progress,
 * hint text and a status icon. The views are bound in onCreate before the presenter is built and
 * initialised, because init refreshes the screen straight away. The sound manager is set up in
 * onStart and released in onStop. The presenter lives from onCreate to onDestroy.
 */
package com.fenvara.GroundStation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvara.GroundStation.contracts.FirmwareTransferContract;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.jetbrains.annotations.NotNull;

public class FirmwareTransferActivity extends AppCompatActivity implements FirmwareTransferContract.TheView {

    // -- Icon states -- used in refreshUi()
    public static final int IMAGE_NOTHING_CONNECTED = 0;
    /**
     * These are levels that setStatusImage hands to ImageView.setImageLevel, so the drawable set
     * on the image view decides which picture each level shows. The presenter picks IMAGE_FAILED
     * and IMAGE_SUCCESS after a transfer ends, in place of the connection-based levels.
     */
    public static final int IMAGE_RC_CONNECTED = 1;
    public static final int IMAGE_HANDSHAKING = 2;
    public static final int IMAGE_MUST_UPGRADE_BY_SD = 3;
    public static final int IMAGE_READY_TO_UPDATE = 4;
    public static final int IMAGE_ALREADY_UP_TO_DATE = 5;

    // -- Status icon can have UI overrides based on operation state
    public static final int IMAGE_FAILED = 6;
    public static final int IMAGE_SUCCESS = 7;

    @BindView(R.id.btn_start_transfer)
    Button mStartTransferButton;

    @BindView(R.id.btn_retry)
    Button mRetryButton;

    @BindView(R.id.btn_finish)
    Button mFinishButton;

    @BindView(R.id.btn_abort)
    Button mAbortButton;

    @BindView(R.id.progress_counter)
    TextView mProgressCounter;

    @BindView(R.id.progressbar)
    CircularProgressBar mProgressBar;

    @BindView(R.id.step_title)
    TextView mStepTitleView;

    @BindView(R.id.debug)
    TextView mDebugView;

    @BindView(R.id.needToConnectText)
    TextView mNeedToConnectText;

    @BindView(R.id.img_update_status)
    ImageView mStatusImage;

    private SoundSignalsManager mSoundManager;
    private FirmwareTransferPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_upgrade_display);
        // Binding has to come before the presenter is created, because init calls refreshUi, and
        // refreshUi uses these fields at once when it runs on the main thread.
        ButterKnife.bind(this);
        mSoundManager = GroundStationManager.getSoundManager();
        mPresenter = new FirmwareTransferPresenter(this);
        mPresenter.init();
        mStartTransferButton.setOnClickListener(v -> mPresenter.startTransferClicked());
        mFinishButton.setOnClickListener(v-> mPresenter.finishClicked());
        mRetryButton.setOnClickListener(v->mPresenter.retryClicked());
        mAbortButton.setOnClickListener(v->mPresenter.abortClicked());
    }

    @Override
    protected void onDestroy() {
        // This unregisters the presenter from the sender and the connection manager so they stop
        // calling into a destroyed screen. Only then is the field cleared.
        mPresenter.detach();
        mPresenter = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is paired with release in onStop, so playSuccessSound relies on being called
        // between onStart and onStop.
        mSoundManager.init();
    }

    @Override
    public void onStop() {
        mSoundManager.release();
        super.onStop();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the counter and bar taking up their space in the
        // layout, while the buttons below collapse when hidden.
        mProgressCounter.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setStartButtonVisible(boolean visible) {
        mStartTransferButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRetryButtonVisible(boolean visible) {
        mRetryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFinishButtonVisible(boolean visible) {
        mFinishButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAbortButtonVisible(boolean visible) {
        mAbortButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPercent(int percent) {
        mProgressCounter.setText(percent + "%");
    }

    @Override
    public void setProgressValue(int progress, int max) {
        // The value becomes a percentage in float arithmetic. For example, progress 30 of max 120
        // gives 30 / 120 * 100 = 25.0.
        mProgressBar.setProgress(1.0f * progress / (1.0f * max) * 100);
    }

    public void setStepName(String from) {
        mStepTitleView.setText(from);
    }

    @Override
    public void setStepNameRes(int calmReason) {
        mStepTitleView.setText(calmReason);
    }

    @Override
    public void setConnectionHintText(String msg) {
        mNeedToConnectText.setText(msg);
    }

    @Override
    public void setDebugText(@NonNull String msg) {
        mDebugView.setText(msg);
    }

    @Override
    public void setConnectionHintTextRes(int res) {
        mNeedToConnectText.setText(res);
    }

    @Override
    public void setStatusImageVisible(boolean visible) {
        mStatusImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStatusImage(int level) {
        mStatusImage.setImageLevel(level);
    }

    @Override
    public void playSuccessSound() {
        // This plays a fixed sound id through the shared sound manager. The presenter calls it
        // only when the state changes into success.
        mSoundManager.playOneShotSound(11);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen by itself. The presenter
        // quits only when no transfer is running.
        mPresenter.backPressed();
    }

    @Override
    public void quitScreen() {
        finish();
    }

    @NotNull
    @Override
    public Activity getTheContext() {
        // The presenter uses this activity to post all of its UI work through runOnUiThread.
        return this;
    }
}
