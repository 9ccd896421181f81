/*
 * Provides a firmware-upload test pane with two independent paths. In the manual path, the robot
 * model's firmware asset is read and properties, begin, end and reboot commands go through the
 * command transmitter. sendFile then starts a Handler runnable that calls transmitOneFrame every
 * mCurrentTransmitDelay milliseconds. Transfer-status broadcasts received through mCallback can
 * rewind that stream into a buffer of recently sent frames, or stop it. In the autonomous path,
 * AircraftFirmwareFileSender does all the sending and this class only displays the stage, progress
 * and outcome it reports. onDestroyView stops the manual stream and removes the fragment's
 * listener registrations.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.FlinkPacketCodec;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.filetransfer.AircraftFirmwareFileSender;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * Registers itself with AircraftFirmwareFileSender so the autonomous transfer's progress and
 * outcome land in the full-transfer views.
 */
public class DataTransferFragment
        extends Fragment
        implements ConnectionStateChangeListener, AircraftFirmwareFileSender.FileSendingStatusListener {

    /**
     * Bound by ButterKnife in onCreateView, so none of these views can be used before that call.
     */
    @BindView(R.id.status_text) TextView mStatusTextView;
    @BindView(R.id.operation_status_text) TextView mOperationStatusTextView;
    @BindView(R.id.operation_status_text_feedback) TextView mOperationStatusFeedbackView;
    @BindView(R.id.transfer_speed_seek_bar) SeekBar mTransferSpeedSeekBar;
    @BindView(R.id.rate_indicator) TextView mTransferSpeedTextView;
    @BindView(R.id.frame_size_seek_bar) SeekBar mFrameSizeSeekBar;
    @BindView(R.id.frame_size_indicator) TextView mFrameSizeTextView;
    @BindView(R.id.btn_stop_transfer) Button mEndTransferButton;
    @BindView(R.id.btn_start_transfer) Button mStartTransferButton;
    @BindView(R.id.btn_stop_sending) Button mStopSendingButton;
    @BindView(R.id.btn_send_file) Button mSendFileButton;
    @BindView(R.id.btn_listen_state) Button mListenStatusButton;
    @BindView(R.id.btn_unlisten_state) Button mUnlistenStatusButton;
    @BindView(R.id.btn_set_transfer_properties) Button mSetPropsButton;
    @BindView(R.id.btn_rewind) Button mRewindButton;
    @BindView(R.id.btn_reboot_aircraft) Button mRebootAircraftButton;

    @BindView(R.id.btn_start_full_transfer_process) Button mStartFullTransferButton;
    @BindView(R.id.btn_stop_full_transfer_process) Button mStopFullTransferButton;
    @BindView(R.id.operation_full_transfer_process_feedback) TextView mFullTransferStatusTextView;
    @BindView(R.id.operation_full_transfer_process_outcome) TextView mFullTransferOutcomeTextView;

    /**
     * Kept from onViewCreated, where the fragment registers as a connection listener;
     * onDestroyView unregisters through the singleton again.
     */
    private SDKConnectionStateManager mStateManager;

    /**
     * Firmware asset stream opened by sendFile and owned by the fragment until closeInputStream
     * closes it and sets it to null.
     */
    private InputStream mIs;
    /**
     * Frame size captured when sendFile starts, so moving the seek bar mid-transfer does not
     * change the size of frames already being sent.
     */
    private int mCurrentFrameSize;
    /**
     * Frame count including a final partial frame. For a 200-byte file with 64-byte frames this is
     * 4.
     */
    private int mRealFrameCount;
    /**
     * Count of full-size frames only. For a 200-byte file with 64-byte frames this is 3.
     */
    private int mFrameCount;
    /**
     * Bytes in the final partial frame, or 0 when the file size is a multiple of the frame size.
     */
    private int mFrameRemainder;
    /**
     * Index of the next frame to be read from the stream, which is also the number of frames read
     * so far.
     */
    private int mCurrentFrame;
    /**
     * Gate checked by the transmission runnable; clearing it stops the loop at the next tick even
     * if a post is already queued.
     */
    private boolean mKeepSending;
    /**
     * Created on the main thread in onViewCreated, so the transmission runnable runs on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * How many frames behind mCurrentFrame the next send should be; 0 means read a new frame from
     * the stream, and larger values replay from mPastBuffer.
     */
    private int mBackwardPositionInBuffer;
    /**
     * Recently sent payloads with the newest at index 0, so index k holds frame mCurrentFrame - 1
     * - k; trimmed from the tail at MAX_BUFFER_SIZE.
     */
    private List<byte[]> mPastBuffer;

    private AircraftFirmwareFileSender mSender;

    /**
     * Indexed by the status value of a transfer-status broadcast. The callback acts only on 1, 2
     * and 5; other values are just displayed.
     */
    private static String[] STATUS_RESULTS =
            new String[]{
                    "Ok",
                    "Complete verified",
                    "Missed frames",
                    "Error during transfer",
                    "Checking file",
                    "Bad file",
                    "Space exceeded"
            };
    /**
     * Indexed by the status value of a properties reply whose result code is 0.
     */
    private static String[] PROPERTIES_RESULTS =
            new String[]{
                    "Ok",
                    "Too big",
                    "Missing space"
            };
    /**
     * Added by listen and removed by unlisten and onDestroyView. Work is moved onto the UI thread
     * so rewinding and stopping change the send state on the same thread as the transmission
     * runnable.
     */
    private FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback mCallback =
            new FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback() {
                @Override
                public void onGetDataTransferStatusCommandResult(final int result, final int status, final int nextFrame) {
                    safeRunOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    String st = "Transfer status: " + nameAt(STATUS_RESULTS, status) + ", Next frame: " + nextFrame;
                                    mOperationStatusFeedbackView.setText(st);

                                    // Status 2 asks to resend from nextFrame. With mCurrentFrame
                                    // 40 and nextFrame 35, rewindToFrame sets the backward
                                    // position to 5, so the next frame sent is 35.
                                    if (status == 2) {
                                        // A nextFrame beyond mCurrentFrame has never been read or
                                        // sent, so there is nothing to rewind to; only a message
                                        // is shown.
                                        if (mCurrentFrame < nextFrame) {
                                            mOperationStatusFeedbackView.setText("Asked the impossible, frame " + nextFrame + " as we are on " + mCurrentFrame);
                                        } else {
                                            rewindToFrame(nextFrame);
                                        }
                                    } else if (status == 1) {
                                        // Status 1 and status 5 both stop the stream; they differ
                                        // only in the message shown.
                                        finishTransmission();
                                        safeRunOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOperationStatusTextView.setText("Transmission complete and verified");
                                            }
                                        });
                                    } else if (status == 5) {
                                        finishTransmission();
                                        safeRunOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOperationStatusTextView.setText("Transmission complete, bad checksum");
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }
            };

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_transfer_pane, container, false);
        // Created here, so each new view starts with an empty replay buffer.
        mPastBuffer = new LinkedList<>();

        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler is created on the main thread, which ties mTransmissionRunnable to the main
        // looper.
        mSender = GroundStationManager.getAircraftFirmwareFileSender();
        mStateManager = SDKConnectionStateManager.getInstance();
        mStateManager.addOnConnectionStateChangeListener(this);
        mHandler = new Handler();

        mSetPropsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        sendProperties();
                    }
                }
        );

        mStartTransferButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        beginTransfer();
                    }
                }
        );

        mEndTransferButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        endTransfer();
                    }
                }
        );

        mListenStatusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        listen();
                    }
                }
        );

        mUnlistenStatusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        unlisten();
                    }
                }
        );

        mSendFileButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        sendFile();
                    }
                }
        );

        mStopSendingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        stopSendingFile();
                    }
                }
        );

        mRewindButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Moves the replay position 10 frames further back, capped by
                        // rewindFrames.
                        rewindFrames(10);
                    }
                }
        );

        mRebootAircraftButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        rebootSystem();
                    }
                }
        );

        mTransferSpeedSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Progress maps to a delay in steps of 10 ms; progress 10 gives 100 ms and
                        // progress 0 gives no delay between frames.
                        updateTransmitDelay(progress * 10);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                }
        );

        mFrameSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Frame size is offset by MIN_FRAME_SIZE, so progress 34 gives 64-byte
                        // frames.
                        updateFrameSize(MIN_FRAME_SIZE + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                }
        );

        mStartFullTransferButton.setOnClickListener(
                v -> startAutonomousTransfer()
        );

        mStopFullTransferButton.setOnClickListener(
                v -> stopAutonomousTransfer()
        );

        // Applies the seek bars' starting positions so the fields and labels match them before any
        // transfer starts.
        updateTransmitDelay(mTransferSpeedSeekBar.getProgress() * 10);
        updateFrameSize(MIN_FRAME_SIZE + mFrameSizeSeekBar.getProgress());
    }

    /**
     * Opens the firmware asset only to measure it, closes it, and sends its size in a
     * data-transfer properties command. The reply is shown on the UI thread.
     */
    private void sendProperties() {
        AssetManager assets = getActivity().getAssets();
        String filename = RobotModelHolder.getRobotModel().getFirmwareAssetPath();
        InputStream is;
        int fileLength = 0;
        try {
            is = assets.open(filename);
            // The size comes from available() on a freshly opened stream; sendFile measures the
            // file the same way.
            fileLength = is.available();
            is.close();
            mOperationStatusTextView.setText("File size " + fileLength + " bytes");
        } catch (IOException e) {
            mStatusTextView.setText("Error opening " + filename + ": " + e.getMessage());
            // Without a size no properties command is sent.
            return;
        }

        // Send properties command
        FlinkCommandTransmitter ft = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        mStatusTextView.setText("Properties set command sent, waiting answer");
        final int fileSize = fileLength;
        ft.sendExecDataTransferPropertiesCommand(
                0,
                fileSize,
                new FlinkCommandTransmitter.OnExecDataTransferPropertiesCommandResultCallback() {
                    @Override
                    public void onExecDataTransferPropertiesCommandResult(final int result, final int status) {
                        safeRunOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A result of 0 means the command succeeded, so the status
                                        // is looked up in PROPERTIES_RESULTS; any other result is
                                        // translated by the codec as an error.
                                        if (result == 0) {
                                            mStatusTextView.setText("Properties set: " + status + " " + nameAt(PROPERTIES_RESULTS, status));
                                        } else {
                                            mStatusTextView.setText("Properties set result: " + FlinkPacketCodec.getHumanReadableErrorName(result));
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Sends the begin-or-reset command and shows its acknowledgement in the status view;
     * endTransfer and rebootSystem follow the same pattern.
     */
    private void beginTransfer() {
        FlinkCommandTransmitter ft = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        ft.sendExecBeginOrResetDataTransferCommand(
                new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                    @Override
                    public void onCommandResult(final int resultCode) {
                        showCommandResult("Begin transfer", resultCode);
                    }
                }
        );
    }

    private void endTransfer() {
        FlinkCommandTransmitter ft = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        ft.sendExecEndDataTransferCommand(
                new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                    @Override
                    public void onCommandResult(final int resultCode) {
                        showCommandResult("End transfer", resultCode);
                    }
                }
        );
    }

    private void rebootSystem() {
        FlinkCommandTransmitter ft = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        ft.sendExecRebootSystemCommand(
                new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                    @Override
                    public void onCommandResult(final int resultCode) {
                        showCommandResult("Reboot system", resultCode);
                    }
                }
        );
    }

    private void listen() {
        mOperationStatusFeedbackView.setText("Listen");
        // From here on, transfer-status broadcasts reach mCallback, which can rewind or stop the
        // manual stream.
        GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance()
                .getDataTransferStatusDispatcher().addListener(mCallback);
    }

    private void unlisten() {
        mOperationStatusFeedbackView.setText("Unlisten");
        GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance()
                .getDataTransferStatusDispatcher().removeListener(mCallback);
    }

    /**
     * Frame size chosen on the seek bar; it is only read when sendFile starts.
     */
    private int mSetFrameSize = 64;
    /**
     * Smallest frame size, matching seek bar progress 0.
     */
    private static final int MIN_FRAME_SIZE = 30;
    private static final int FRAME_SIZE_DEF = 64;
    private static final int FRAME_SIZE = 92;
    /**
     * Pause between frames; it is read again at each repost, so changing the speed seek bar
     * affects a running transfer.
     */
    private int mCurrentTransmitDelay = 100;
    private static final int TRANSMIT_DELAY = 100;
    private static final int RETRY_DELAY = 2000;
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1.0f;
    /**
     * Largest number of past frames kept for replay, which also bounds how far a rewind can go.
     */
    private static final int MAX_BUFFER_SIZE = 500;

    private void updateFrameSize(final int frameSize) {
        mSetFrameSize = frameSize;
        mFrameSizeTextView.setText("FRAME SIZE : " + mSetFrameSize);
    }

    private void updateTransmitDelay(final int transmitDelay) {
        mCurrentTransmitDelay = transmitDelay;
        mTransferSpeedTextView.setText("SPEED " + mCurrentTransmitDelay + "ms");
    }

    /**
     * Stops any running send and closes its stream before opening a new one, so two loops never
     * read the same stream.
     */
    private void sendFile() {
        mKeepSending = false;
        mHandler.removeCallbacks(mTransmissionRunnable);
        closeInputStream();

        // Snapshots the chosen frame size for the whole transfer.
        mCurrentFrameSize = mSetFrameSize;

        int fileLength;
        InputStream is;
        AssetManager assets = getActivity().getAssets();
        String filename = RobotModelHolder.getRobotModel().getFirmwareAssetPath();
        try {
            is = assets.open(filename);
            fileLength = is.available();
        } catch (IOException e) {
            mStatusTextView.setText("Error opening " + filename + ": " + e.getMessage());
            return;
        }

        // Worked example: 200 bytes with 64-byte frames gives 3 full frames and 8 extra bytes.
        int realFrameCount = fileLength / mCurrentFrameSize;
        int remaining = fileLength % mCurrentFrameSize;
        mOperationStatusTextView.setText("File size " + fileLength + " bytes, " + realFrameCount + " frames + " + remaining + " extra bytes");

        int frameCount = fileLength / mCurrentFrameSize;
        // The count is rounded up when there is a remainder, so the same example gives 4.
        frameCount = remaining > 0 ? frameCount + 1 : frameCount;

        // The stream stays open here; closeInputStream is responsible for closing it.
        mIs = is;

        // mRealFrameCount gets the rounded-up count and mFrameCount gets the count of full frames;
        // transmitOneFrame depends on this split.
        mRealFrameCount = frameCount;
        mFrameCount = realFrameCount;
        // mPastBuffer is not cleared, but rewinds are capped by mCurrentFrame, so entries left
        // from an earlier transfer stay out of reach.
        mCurrentFrame = 0;
        mBackwardPositionInBuffer = 0;
        mFrameRemainder = remaining;
        mKeepSending = true;
        // The first frame is posted without the transmit delay.
        mHandler.post(mTransmissionRunnable);
    }

    private void stopSendingFile() {
        mKeepSending = false;
        mHandler.removeCallbacks(mTransmissionRunnable);
        closeInputStream();
    }

    /**
     * Called when the receiver reports completion, whether verified or with a bad checksum; it
     * halts the loop the same way the stop button does.
     */
    private void finishTransmission() {
        mKeepSending = false;
        mHandler.removeCallbacks(mTransmissionRunnable);
        closeInputStream();
    }

    /**
     * Can be called repeatedly: a close failure is only logged, and the field is set to null so
     * later calls do nothing.
     */
    private void closeInputStream() {
        if (mIs != null) {
            try {
                mIs.close();
            } catch (IOException e) {
                Timber.tag("UploadDbg").w(e, "Closing firmware stream failed");
            }
            mIs = null;
        }
    }

    private Runnable mTransmissionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mKeepSending) {
                // A false return ends the loop; it is reported as complete unless a read error
                // already ended sending.
                if (transmitOneFrame() && mKeepSending) {
                    // The delay is read on each repost, so speed changes apply from the next
                    // frame.
                    mHandler.postDelayed(mTransmissionRunnable, mCurrentTransmitDelay);
                } else {
                    // The stream is closed whenever the loop ends, whatever the reason.
                    closeInputStream();
                    if (mKeepSending) {
                        safeRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mKeepSending = false;
                                mOperationStatusTextView.setText("Transmission complete");
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Sends one frame and returns whether the loop should continue. The frame can be a new full
     * frame, a replayed full frame, the final partial frame (new or replayed), or an empty
     * end-of-file frame. It returns false after a read error or when no case matches.
     */
    private boolean transmitOneFrame() {
        FlinkCommandTransmitter ft = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

        byte[] payload = new byte[mCurrentFrameSize];
        try {
            // The index of the frame this call sends: equal to mCurrentFrame for a new read, or an
            // earlier frame when replaying.
            int frameIndex = mCurrentFrame - mBackwardPositionInBuffer;
            if (frameIndex < mFrameCount) {
                if (mBackwardPositionInBuffer == 0) {
                    // readFully throws EOFException, which is an IOException, if the stream ends
                    // before the frame is full, so a short read ends the transfer through the
                    // catch block.
                    new DataInputStream(mIs).readFully(payload);
                    safeRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOperationStatusTextView.setText("Read frame " + mCurrentFrame + "/" + mRealFrameCount + " (offset " + mCurrentFrame * mCurrentFrameSize + ")");
                        }
                    });
                    // Each new frame goes to the front of the buffer, keeping the index k equal to
                    // frame mCurrentFrame - 1 - k.
                    mPastBuffer.add(0, payload);
                    if (mPastBuffer.size() > MAX_BUFFER_SIZE) {
                        mPastBuffer.remove(mPastBuffer.size() - 1);
                    }

                    Timber.tag("UploadDbg").v("Sending frame " + mCurrentFrame + " size " + mCurrentFrameSize);
                    ft.sendBroadcastTransmitDataFrameCommand(
                            mCurrentFrame,
                            mCurrentFrameSize,
                            payload
                    );
                    ++mCurrentFrame;
                } else {
                    // The decrement must come before the lookup. With mCurrentFrame 3 and backward
                    // position 2, frameIndex is 1, the position becomes 1, and mPastBuffer.get(1)
                    // is frame 1.
                    --mBackwardPositionInBuffer;
                    safeRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOperationStatusTextView.setText(
                                            "Recall from buffer frame pos " + mBackwardPositionInBuffer + " = " +
                                                    (mCurrentFrame - mBackwardPositionInBuffer - 1) + "/" + mRealFrameCount +
                                                    " (current file at " + mCurrentFrame + "/" + mRealFrameCount + ")" +
                                                    " (offset " + mCurrentFrame * mCurrentFrameSize + ")"
                            );
                        }
                    });
                    // Replaying does not advance mCurrentFrame; the stream position stays where it
                    // was.
                    payload = mPastBuffer.get(mBackwardPositionInBuffer);

                    Timber.tag("UploadDbg").v("Sending frame (r) " + frameIndex + " size " + mCurrentFrameSize);
                    ft.sendBroadcastTransmitDataFrameCommand(
                            frameIndex,
                            mCurrentFrameSize,
                            payload
                    );
                }

                return true;
            } else if (frameIndex == mFrameCount && mFrameRemainder > 0) {
                if (mBackwardPositionInBuffer == 0) {
                    // Its payload is sized to the remainder, so only the leftover bytes are read.
                    payload = new byte[mFrameRemainder];
                    new DataInputStream(mIs).readFully(payload);
                    safeRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOperationStatusTextView.setText("Read frame " + mRealFrameCount + "/" + mRealFrameCount + " (offset " + mCurrentFrame * mCurrentFrameSize + ")");
                        }
                    });

                    mPastBuffer.add(0, payload);
                    if (mPastBuffer.size() > MAX_BUFFER_SIZE) {
                        mPastBuffer.remove(mPastBuffer.size() - 1);
                    }

                    Timber.tag("UploadDbg").v("Sending last frame " + mCurrentFrame + " size " + mFrameRemainder);
                    ft.sendBroadcastTransmitDataFrameCommand(
                            mCurrentFrame,
                            mFrameRemainder,
                            payload
                    );
                    ++mCurrentFrame;
                } else {
                    --mBackwardPositionInBuffer;
                    safeRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOperationStatusTextView.setText(
                                    "Recall from buffer frame pos " + mBackwardPositionInBuffer + " = " +
                                            (mCurrentFrame - mBackwardPositionInBuffer - 1) + "/" + mRealFrameCount +
                                            " (current file at " + mCurrentFrame + "/" + mRealFrameCount + ")" +
                                            " (offset " + mCurrentFrame * mCurrentFrameSize + ")"
                            );
                        }
                    });
                    payload = mPastBuffer.get(mBackwardPositionInBuffer);

                    // The buffered last frame only holds the remainder bytes
                    Timber.tag("UploadDbg").v("Sending last frame (r) " + frameIndex + " size " + mFrameRemainder);
                    ft.sendBroadcastTransmitDataFrameCommand(
                            frameIndex,
                            mFrameRemainder,
                            payload
                    );
                }

                return true;
            } else if (mCurrentFrame >= mRealFrameCount) {
                byte[] empty = new byte[0];
                Timber.tag("UploadDbg").v("Sending EOF empty frame " + mCurrentFrame + " size " + 0);
                ft.sendBroadcastTransmitDataFrameCommand(
                        mCurrentFrame,
                        0,
                        empty
                );

                return true;
            }
        } catch (IOException e) {
            // A read error ends the transmission
            mKeepSending = false;
            // The message is captured before posting so the UI runnable does not hold the
            // exception.
            final String message = e.getMessage();
            safeRunOnUiThread(() -> mOperationStatusTextView.setText("Transmission failed: " + message));
        }

        return false;
    }

    private void rewindToFrame(final int frameNumber) {
        // A rewind cannot go past frame 0 or past the buffered frames.
        int limit = Math.min(mCurrentFrame, mPastBuffer.size());
        // Worked example: mCurrentFrame 700 with 500 frames buffered and a request for frame 100
        // gives 600, capped to 500, so replay resumes at frame 200. A request ahead of
        // mCurrentFrame is clamped to 0.
        mBackwardPositionInBuffer = Math.max(0, Math.min(mCurrentFrame - frameNumber, limit));
    }

    private void rewindFrames(final int count) {
        int limit = Math.min(mCurrentFrame, mPastBuffer.size());
        // Adds to any replay already pending instead of replacing it. With mCurrentFrame 8, eight
        // frames buffered and position 0, pressing rewind gives position 8, which restarts from
        // frame 0.
        mBackwardPositionInBuffer = Math.min(limit, mBackwardPositionInBuffer + count);
    }

    /**
     * Acknowledgements are posted to the UI thread before the status view is updated.
     */
    private void showCommandResult(final String command, final int resultCode) {
        safeRunOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mStatusTextView.setText(command + ": " + FlinkPacketCodec.getHumanReadableErrorName(resultCode));
                    }
                }
        );
    }

    private void startAutonomousTransfer() {
        // The fragment registers before sending starts so it receives the first status updates.
        mSender.addStatusListener(this);
        mSender.sendBundledFirmwareFile(getContext());
    }

    private void stopAutonomousTransfer() {
        mSender.stopSendingFile();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same singleton and dispatchers used at registration time, and stops
        // the manual stream so no further frames are posted after the view is gone.
        SDKConnectionStateManager.getInstance().removeConnectionStateChangeListener(this);
        stopSendingFile();
        GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance()
                .getDataTransferStatusDispatcher().removeListener(mCallback);
        mSender.removeStatusListener(this);

        super.onDestroyView();
    }

    @Override
    public void onConnectionStateChange(final int state) {
    }

    @Override
    public void onConnectionReset() {
    }

    @Override
    public void onFrameSent(final int frameIndex, final int frameOffset, final int frameLength) {
    }

    /**
     * Bounds-checked lookup; a negative or out-of-range index gives "Unknown".
     */
    private static String nameAt(final String[] names, final int index) {
        return index >= 0 && index < names.length ? names[index] : "Unknown";
    }

    /**
     * Drops the runnable when the fragment has no activity, so late callbacks after detach update
     * nothing.
     */
    private void safeRunOnUiThread(final Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Indexed by the stage value passed to onFileSendingStatusUpdate.
     */
    private static final String[] TRANSFER_STAGES = new String[]{
            "Nothing",
            "Preparation",
            "Start",
            "In progress",
            "Integrity check",
            "Aircraft reboot",
            "Complete"
    };

    /**
     * Indexed by the error code passed to onFileSendingError.
     */
    private static final String[] TRANSFER_ERRORS = new String[]{
            "Success",
            "Error during initialization",
            "File verification failed",
            "Error during transmission",
            "Available space on aircraft exceeded",
            "Interrupted by user",
            "Connection to aircraft lost"
    };

    @Override
    public void onFileSendingStatusUpdate(final int stage, final int currentFrame, final int totalFrames) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                String s = "Stage " + stage + " " + nameAt(TRANSFER_STAGES, stage) +
                        ", progress " + currentFrame + " / " + totalFrames;
                mFullTransferStatusTextView.setText(s);
                // Each progress update clears the outcome text, so a message from an earlier run
                // does not stay on screen.
                mFullTransferOutcomeTextView.setText("");
            });
        }
    }

    @Override
    public void onFileSendingComplete() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mFullTransferOutcomeTextView.setText("Transfer complete");
                // The colour is an ARGB value, here opaque green; the error handler uses opaque
                // red.
                mFullTransferOutcomeTextView.setTextColor(0xFF00FF00);
            });
        }
    }

    @Override
    public void onFileSendingError(final int errorCode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                String s = "Transfer error: " + errorCode + " " + nameAt(TRANSFER_ERRORS, errorCode);
                mFullTransferOutcomeTextView.setText(s);
                mFullTransferOutcomeTextView.setTextColor(0xFFFF0000);
            });
        }
    }

    @Override
    public void onTransferStatus(final int status, final int nextExpectedFrame) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Shows the raw status number without looking up a name.
                String s = "Transfer status: " + status + ", expected frame " + nextExpectedFrame;
                mFullTransferStatusTextView.setText(s);
            });
        }
    }
}
