/*
 * Uploads the firmware asset for the assigned robot model to the aircraft as numbered frames,
 * driven by a chain of asynchronous callbacks. sendBundledFirmwareFile opens the asset and
 * announces its size. The properties answer triggers the begin-transfer command, and that
 * acknowledgement registers the status callback and starts a Handler loop that sends one frame per
 * tick. The aircraft's status broadcasts either rewind the loop into recently sent frames or end
 * the transfer. On success the aircraft is rebooted, and completion is reported only after the
 * connection manager reports STATE_ROBOT_READY again.
 */
package com.fenvara.GroundStation.transmission.filetransfer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.FlinkPacketCodec;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class AircraftFirmwareFileSender implements ConnectionStateChangeListener {
	private final static String TAG = "FirmwareFileSender";

	private static final int TRANSMIT_DELAY = 50;
	private static final int FRAME_SIZE = 92;
	private static final int FRAME_SIZE_DEF = 64;
	private static final int MAX_BUFFER_SIZE = 500;
	private static final int MIN_FRAME_SIZE = 30;

	private static final boolean DEBUG = false;

	public interface FileSendingStatusListener {
		void onFileSendingStatusUpdate(int step, int currentFrame, int totalFrames);
		void onTransferStatus(int status, int nextFrame);
		void onFrameSent(int status, int frameNumber, int totalFrames);
		void onFileSendingError(int errorCode);
		void onFileSendingComplete();
	}

	/**
	 * Error codes handed to onFileSendingError and finishTransmission; TRANSFER_SUCCESS instead
	 * routes finishTransmission to the reboot step.
	 */
	public static final int TRANSFER_SUCCESS = 0;
	public static final int TRANSFER_FAILED_INITIALIZATION = 1;
	public static final int TRANSFER_FAILED_FILE_VERIFICATION_ERROR = 2;
	public static final int TRANSFER_FAILED_ERROR_DURING_TRANSMISSION = 3;
	public static final int TRANSFER_FAILED_SPACE_EXCEEDED = 4;
	public static final int TRANSFER_FAILED_USER_INTERRUPTION = 5;
	public static final int TRANSFER_FAILED_DISCONNECTED = 6;

	/**
	 * Values passed as the step argument of onFileSendingStatusUpdate; STAGE_TRANSFER_COMPLETE is
	 * sent on both success and failure.
	 */
	public static final int STAGE_NOTHING = 0;
	public static final int STAGE_ANNOUNCE_PROPERTIES = 1;
	public static final int STAGE_BEGIN_TRANSFER = 2;
	public static final int STAGE_TRANSFER_IN_PROGRESS = 3;
	public static final int STAGE_TRANSFER_INTEGRITY_CHECK = 4;
	public static final int STAGE_REBOOT = 5;
	public static final int STAGE_TRANSFER_COMPLETE = 6;

	/**
	 * Indexed by the propertiesSetStatus the aircraft returns; describeResult falls back to the
	 * number for out-of-range values.
	 */
	private static String[] PROPERTIES_RESULTS = {
			"Ok",
			"Too big",
			"Missing space"
	};

	private static String[] STATUS_RESULTS = {
			"Ok",
			"Complete verified",
			"Missed frames",
			"Error during transfer",
			"Checking file",
			"Bad file",
			"Space exceeded"
	};

	/**
	 * Frame size for the next sendFile call; mCurrentFrameSize copies it at start, so changing it
	 * mid-transfer does not shift frame boundaries.
	 */
	private int mSetFrameSize = FRAME_SIZE_DEF;
	private int mCurrentFrameSize;
	private InputStream mIs;
	private int mCurrentTransmitDelay = TRANSMIT_DELAY;
	private boolean mKeepSending;
	/**
	 * mCurrentFrame is the next new frame number and mFrameCount the count of full-size frames.
	 * mFrameRemainder is the size of a trailing partial frame, and mRealFrameCount adds one for
	 * it. mBackwardPositionInBuffer counts buffered frames still to be resent before new data is
	 * read.
	 */
	private int mBackwardPositionInBuffer, mCurrentFrame, mFrameCount, mFrameRemainder, mRealFrameCount;
	/**
	 * Recently sent frames with the newest at index 0, so frame mCurrentFrame - 1 - i sits at
	 * index i; resends of missed frames read from here.
	 */
	private List<byte[]> mPastBuffer;
	private boolean mIsListening = false;
	private boolean mTransferInProgress = false;
	private boolean mAircraftInTransferMode = false;
	private int mFileSize = 0;
	/**
	 * Set once the reboot command is sent; while set, the next STATE_ROBOT_READY means the
	 * transfer succeeded.
	 */
	private boolean mWaitingForReboot = false;
	// 1: disconnected, 4: connected
	private int mConnectionState = 1;
	private SDKConnectionStateManager mConnectionStateManager;

	/**
	 * Receives the aircraft's data-transfer status broadcasts only while listen() has it
	 * registered, from the begin-transfer acknowledgement until the transfer ends.
	 */
	private FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback mCallback = new FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback() {
		@Override
		public void onGetDataTransferStatusCommandResult(int fetchError, int dataTransferStatus, int dataTransferFrameId) {
			Timber.tag(TAG).v("Transfer status: " + describeResult(STATUS_RESULTS, dataTransferStatus) + ", Next frame: " + dataTransferFrameId);
			triggerTransferStatusListeners(dataTransferStatus, dataTransferFrameId);
			// status values are indexes into STATUS_RESULTS
			if (dataTransferStatus == 2) {
				// A rewind only targets a frame already sent and still in mPastBuffer. For
				// example, with mCurrentFrame 10, a request for 7 rewinds by 3, while a request
				// for 12 or -1 is only logged.
				if (mCurrentFrame < dataTransferFrameId) {
					//asked for from the future
					Timber.tag(TAG).v("Asked the impossible, frame " + dataTransferFrameId + " as we are on " + mCurrentFrame);
				} else if (dataTransferFrameId < 0 || mCurrentFrame - dataTransferFrameId > mPastBuffer.size()) {
					Timber.tag(TAG).v("Frame " + dataTransferFrameId + " is no longer buffered, we are on " + mCurrentFrame);
				} else {
					rewindToFrame(dataTransferFrameId);
				}
			} else if (dataTransferStatus == 0) {

			} else if (dataTransferStatus == 4) {
				// Status 4 only informs listeners; the frame loop keeps running until a final
				// status arrives.
				updateStatusListeners(STAGE_TRANSFER_INTEGRITY_CHECK, 0, 0);
			} else if (dataTransferStatus == 1) {
				// Status 1 leads to the reboot step; statuses 5, 3 and 6 map to their failure
				// codes and end the transfer.
				finishTransmission(TRANSFER_SUCCESS);
			} else if (dataTransferStatus == 5) {
				finishTransmission(TRANSFER_FAILED_FILE_VERIFICATION_ERROR);
			} else if (dataTransferStatus == 3) {
				finishTransmission(TRANSFER_FAILED_ERROR_DURING_TRANSMISSION);
			} else if (dataTransferStatus == 6) {
				finishTransmission(TRANSFER_FAILED_SPACE_EXCEEDED);
			}
		}
	};

	private Runnable mTransmissionRunnable = new Runnable() {
		@Override
		public void run() {
			// A post can still be queued when a stop clears mKeepSending, so the flag is checked
			// again before sending.
			if (!mKeepSending) {
				return;
			}
			boolean success = transmitOneFrame();
			// Reschedules itself with the current delay, so the loop ends once transmitOneFrame
			// returns false: after the last EOF frame or after a read error.
			if (success && mKeepSending) {
				mHandler.postDelayed(mTransmissionRunnable, mCurrentTransmitDelay);
			} else {
				Timber.tag(TAG).v("Transmission complete");
				mKeepSending = false;
			}
		}
	};
	private Handler mHandler;
	private List<FileSendingStatusListener> mStatusListeners;

	public AircraftFirmwareFileSender() {
		// The no-argument Handler binds to the constructing thread's Looper, so frames are sent on
		// that thread unless setHandler replaces it.
		mHandler = new Handler();
		mPastBuffer = new LinkedList<byte[]>();
		mStatusListeners = new CopyOnWriteArrayList<FileSendingStatusListener>();
	}

	public void setConnectionStateManager(SDKConnectionStateManager manager) {
		// Moves registration from the old manager to the new one, so at most one manager notifies
		// this sender. The current state is then evaluated at once, so an active transfer stops if
		// the new manager is not at STATE_ROBOT_READY.
		if (mConnectionStateManager != null) {
			mConnectionStateManager.removeConnectionStateChangeListener(this);
		}
		mConnectionStateManager = manager;
		if (mConnectionStateManager != null) {
			mConnectionState = mConnectionStateManager.getCurrentConnectionState();
			mConnectionStateManager.addOnConnectionStateChangeListener(this);
			handleConnectionStateChange();
		}
	}

	public void setHandler(Handler h) {
		// removeCallbacks in sendFile and the stop paths targets whichever handler is set at that
		// moment, so replace it only while no transfer is running.
		mHandler = h;
	}

	@Override
	public void onConnectionReset() {
	}

	@Override
	public void onConnectionStateChange(int newState) {
		mConnectionState = newState;
		handleConnectionStateChange();
	}

	private void handleConnectionStateChange() {
		Timber.tag(TAG).v("Handle connection state change " + mConnectionState);
		// While waiting for the reboot, connection changes are only checked for STATE_ROBOT_READY,
		// which completes the transfer successfully.
		if (mWaitingForReboot) {
			Timber.tag(TAG).v("Waiting for reboot, state change " + mConnectionState);
			if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_READY) {
				Timber.tag(TAG).v("Reboot finish detected!");
				mWaitingForReboot = false;
				afterRebootComplete();
			}
		} else {
			// Outside the reboot wait, any state other than STATE_ROBOT_READY during a transfer
			// aborts it with TRANSFER_FAILED_DISCONNECTED.
			if (mTransferInProgress && mConnectionState != BaseConnectionStateManager.STATE_ROBOT_READY) {
				stopByConnectionLost();
			}
		}
	}

	public void addStatusListener(FileSendingStatusListener listener) {
		// Duplicates are skipped so a listener hears each event once; the copy-on-write list lets
		// a listener remove itself during a callback.
		if (!mStatusListeners.contains(listener)) {
			mStatusListeners.add(listener);
		}
	}

	public void removeStatusListener(FileSendingStatusListener listener) {
		mStatusListeners.remove(listener);
	}

	private void updateStatusListeners(int status, int currentFrame, int totalFrames) {
		for (FileSendingStatusListener listener : mStatusListeners) {
			listener.onFileSendingStatusUpdate(status, currentFrame, totalFrames);
		}
	}

	private void triggerCompletionErrorListeners(int errorCode) {
		for (FileSendingStatusListener listener : mStatusListeners) {
			listener.onFileSendingError(errorCode);
		}
	}

	private void triggerCompletionSuccessListeners() {
		for (FileSendingStatusListener listener : mStatusListeners) {
			listener.onFileSendingComplete();
		}
	}

	private void triggerTransferStatusListeners(int status, int newCurrentFrame) {
		for (FileSendingStatusListener listener : mStatusListeners) {
			listener.onTransferStatus(status, newCurrentFrame);
		}
	}

	private void triggerFrameSentListeners(int status, int frameNumber, int totalFrames) {
		for (FileSendingStatusListener listener : mStatusListeners) {
			listener.onFrameSent(status, frameNumber, totalFrames);
		}
	}

	public void sendBundledFirmwareFile(Context context) {
		AssetManager am = context.getAssets();
		// Marked in progress before the asset opens, so connection changes and the failure paths
		// below treat this as an active transfer.
		mTransferInProgress = true;

		InputStream is;
		// With no robot assigned there is no asset path, so the stream stays null and the transfer
		// fails with TRANSFER_FAILED_INITIALIZATION.
		try {
			is = RobotModelHolder.isRobotAssigned()
					? am.open(RobotModelHolder.getRobotModel().getFirmwareAssetPath())
					: null;
		} catch(IOException iOException) {
			Timber.tag(TAG).v("File not found");
			finishWithFailure(TRANSFER_FAILED_INITIALIZATION);
			return;
		}
		if (is == null) {
			finishWithFailure(TRANSFER_FAILED_INITIALIZATION);
			return;
		}
		mIs = is;

		determineSizeAndSendProperties();
	}

	private void determineSizeAndSendProperties() {
		mFileSize = 0;
		try {
			// available() is taken as the whole file size, and sendFile derives the frame count
			// from it.
			mFileSize = mIs.available();
		} catch (IOException e) {
			return;
		}

		updateStatusListeners(STAGE_ANNOUNCE_PROPERTIES, 0, 0);
		FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
		Timber.tag(TAG).v("Properties set command sent, waiting answer");
		// transfer type 0: system firmware
		transmitter.sendExecDataTransferPropertiesCommand(
				0,
				mFileSize,
				new FlinkCommandTransmitter.OnExecDataTransferPropertiesCommandResultCallback() {
					@Override
					public void onExecDataTransferPropertiesCommandResult(int errorCode, int propertiesSetStatus) {
						// The transfer continues only when both the command error code and
						// propertiesSetStatus are 0.
						if (errorCode == 0) {
							Timber.tag(TAG).v("Properties set: " + propertiesSetStatus + " " + describeResult(PROPERTIES_RESULTS, propertiesSetStatus));
							afterSendProperties(propertiesSetStatus == 0);
						} else {
							Timber.tag(TAG).v("Properties set result: " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
							afterSendProperties(false);
						}
					}
				}
		);
	}

	private void afterSendProperties(boolean success) {
		// An abort while the aircraft was answering has already ended the transfer.
		if (!mTransferInProgress) {
			return;
		}
		if (success) {
			Timber.tag(TAG).v("Will send begin transfer");
			startAircraftTransferMode();
		} else {
			finishWithFailure(TRANSFER_FAILED_INITIALIZATION);
		}
	}

	private void afterBeginTransferCommand(boolean success) {
		Timber.tag(TAG).v("After begin transfer, result " + (success ? "T" : "F"));
		// Same guard as afterSendProperties: a stop or disconnect during the wait has already
		// reported the failure.
		if (!mTransferInProgress) {
			return;
		}
		if (success) {
			// The status callback is registered before the first frame is posted, so status
			// reports cover the whole frame stream.
			listen();
			Timber.tag(TAG).v("Will send file");
			sendFile();
		} else {
			finishWithFailure(TRANSFER_FAILED_INITIALIZATION);
		}
	}

	private void startAircraftTransferMode() {
		updateStatusListeners(STAGE_BEGIN_TRANSFER, 0, 0);
		Timber.tag(TAG).v("Send begin transfer");
		GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecBeginOrResetDataTransferCommand(
				new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
					@Override
					public void onCommandResult(int commandResult) {
						// Set on any acknowledgement, whatever commandResult is, so a later
						// exitAircraftTransferMode sends the end-transfer command.
						mAircraftInTransferMode = true;
						Timber.tag(TAG).v("Begin transfer result");
						// 0: command accepted
						afterBeginTransferCommand(commandResult == 0);
					}
				}
				);
	}

	private void finishAircraftTransferMode() {
		GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecEndDataTransferCommand(
				new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
					@Override
					public void onCommandResult(int commandResult) {
						mAircraftInTransferMode = false;
					}
				}
				);
	}

	private void rebootAircraft() {
		// Cleared so no end-transfer command follows the reboot. The reboot acknowledgement is
		// ignored, and the wait for reconnection starts as soon as the command is sent.
		mAircraftInTransferMode = false;
		updateStatusListeners(STAGE_REBOOT, 0, 0);
		Timber.tag(TAG).v("Reboot aircraft");
		GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecRebootSystemCommand(
				new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
					@Override
					public void onCommandResult(int commandResult) {
					}
				}
				);
		afterRebootAsked();
	}

	private void listen() {
		Timber.tag(TAG).v("Listen started");
		GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance()
				.getDataTransferStatusDispatcher().addListener(mCallback);
		mIsListening = true;
	}

	private void unlisten() {
		Timber.tag(TAG).v("Listen stopped");
		GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance()
				.getDataTransferStatusDispatcher().removeListener(mCallback);
		mIsListening = false;
	}

	private void updateFrameSize(int newFrameSize) {
		mSetFrameSize = newFrameSize;
	}

	private void updateTransmitDelay(int newTransmitDelay) {
		mCurrentTransmitDelay = newTransmitDelay;
	}

	private void sendFile() {
		Timber.tag(TAG).v("Enter send file");
		mKeepSending = false;
		// Any queued frame loop is cancelled and the counters are reset before the new loop is
		// posted.
		mHandler.removeCallbacks(mTransmissionRunnable);
		mCurrentFrameSize = mSetFrameSize;

		// A 1000-byte file with 64-byte frames gives 15 full frames and 40 extra bytes, so
		// mRealFrameCount is 16. Frames 0 to 14 carry 64 bytes, frame 15 carries 40, and later
		// numbers are empty EOF frames.
		int frameCount = mFileSize / mCurrentFrameSize;
		int frameRemainder = mFileSize % mCurrentFrameSize;

		Timber.tag(TAG).v("File size " + mFileSize + " bytes, " + frameCount + " frames + " + frameRemainder + " extra bytes");

		mRealFrameCount = frameCount;
		if (frameRemainder > 0) {
			mRealFrameCount += 1;
		}

		mFrameCount = frameCount;
		mCurrentFrame = 0;
		mBackwardPositionInBuffer = 0;
		mFrameRemainder = frameRemainder;
		updateStatusListeners(STAGE_TRANSFER_IN_PROGRESS, 0, mRealFrameCount);
		mKeepSending = true;
		mHandler.post(mTransmissionRunnable);
	}

	/**
	 * Stops the loop, ends the aircraft's transfer mode if it was entered, unregisters the status
	 * callback, then reports TRANSFER_FAILED_USER_INTERRUPTION.
	 */
	public void stopSendingFile() {
		mKeepSending = false;
		mHandler.removeCallbacks(mTransmissionRunnable);
		exitAircraftTransferMode();
		finishWithFailure(TRANSFER_FAILED_USER_INTERRUPTION);
	}

	private void stopByConnectionLost() {
		mKeepSending = false;
		mHandler.removeCallbacks(mTransmissionRunnable);
		exitAircraftTransferMode();
		finishWithFailure(TRANSFER_FAILED_DISCONNECTED);
	}

	private void exitAircraftTransferMode() {
		// The end-transfer command is sent only if the begin command was acknowledged; unlisten
		// runs either way.
		if (mAircraftInTransferMode) {
			finishAircraftTransferMode();
		}
		unlisten();
	}

	private void finishTransmission(int errorCode) {
		mKeepSending = false;
		mHandler.removeCallbacks(mTransmissionRunnable);
		// Success does not finish here: the stream stays open and listeners are not told until the
		// aircraft reboots and reconnects.
		if (errorCode == TRANSFER_SUCCESS) {
			afterTransferCompleted();
		} else {
			exitAircraftTransferMode();
			finishWithFailure(errorCode);
		}
	}

	private void finishWithSuccess() {
		closeStream();
		updateStatusListeners(STAGE_TRANSFER_COMPLETE, 0, 0);
		// Cleared before the completion callbacks run, so those callbacks see no transfer in
		// progress.
		mTransferInProgress = false;
		triggerCompletionSuccessListeners();
	}

	private void finishWithFailure(int errorCode) {
		closeStream();
		updateStatusListeners(STAGE_TRANSFER_COMPLETE, 0, 0);
		mTransferInProgress = false;
		triggerCompletionErrorListeners(errorCode);
	}

	private void closeStream() {
		if (mIs != null) {
			try {
				mIs.close();
			} catch (IOException e) {
				Timber.tag(TAG).v("Stream close failed");
			}
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked; at end of stream it stops early and
	 * leaves the rest of the buffer zero.
	 */
	private void readFully(byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = mIs.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				break;
			}
			offset += count;
		}
	}

	private void afterTransferCompleted() {
		unlisten();
		rebootAircraft();
	}

	private void afterRebootAsked() {
		mWaitingForReboot = true;
	}

	private void afterRebootComplete() {
		finishWithSuccess();
	}

	private boolean transmitOneFrame() {
		FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
		byte[] frameBuffer = new byte[mCurrentFrameSize];

		try {

			// During a rewind, realCurrentFrame is the frame to resend. With mCurrentFrame 10 and
			// mBackwardPositionInBuffer 3 it is 7; the counter drops to 2, and index 2 holds frame
			// 10 - 1 - 2 = 7. Frames 8 and 9 follow, then reading new data resumes.
			int realCurrentFrame = mCurrentFrame - mBackwardPositionInBuffer;
			if (realCurrentFrame < mFrameCount) {
				if (mBackwardPositionInBuffer == 0) {
					readFully(frameBuffer);
					mPastBuffer.add(0, frameBuffer);
					// Only the newest MAX_BUFFER_SIZE frames are kept; dropping the oldest bounds
					// how far back the aircraft can ask to rewind.
					if (mPastBuffer.size() > MAX_BUFFER_SIZE) {
						mPastBuffer.remove(mPastBuffer.size() - 1);
					}
					Timber.tag(TAG).v("Sending frame " + mCurrentFrame + " size " + mCurrentFrameSize);

					updateStatusListeners(STAGE_TRANSFER_IN_PROGRESS, mCurrentFrame, mRealFrameCount);
					transmitter.sendBroadcastTransmitDataFrameCommand(mCurrentFrame, mCurrentFrameSize, frameBuffer);
					mCurrentFrame++;
				} else {
					mBackwardPositionInBuffer = mBackwardPositionInBuffer - 1;
					frameBuffer = mPastBuffer.get(mBackwardPositionInBuffer);
					Timber.tag(TAG).v("Sending frame (r) " + realCurrentFrame + " size " + mCurrentFrameSize);

					updateStatusListeners(STAGE_TRANSFER_IN_PROGRESS, mCurrentFrame, mRealFrameCount);
					transmitter.sendBroadcastTransmitDataFrameCommand(realCurrentFrame, mCurrentFrameSize, frameBuffer);
				}
				return true;
			} else if (realCurrentFrame == mFrameCount && mFrameRemainder > 0) {
				// Frame mFrameCount is the short trailing frame, sent with mFrameRemainder bytes;
				// a resend takes its length from the buffered array.
				if (mBackwardPositionInBuffer == 0) {
					frameBuffer = new byte[mFrameRemainder];
					readFully(frameBuffer);
					Timber.tag(TAG).v("Read frame " + mRealFrameCount + "/" + mRealFrameCount + " (offset " + (mCurrentFrame * mCurrentFrameSize) + ")");
					mPastBuffer.add(0, frameBuffer);
					if (mPastBuffer.size() > MAX_BUFFER_SIZE) {
						mPastBuffer.remove(mPastBuffer.size() - 1);
					}
					Timber.tag(TAG).v("Sending last frame " + mCurrentFrame + " size " + mFrameRemainder);

					updateStatusListeners(STAGE_TRANSFER_IN_PROGRESS, mCurrentFrame, mRealFrameCount);
					transmitter.sendBroadcastTransmitDataFrameCommand(mCurrentFrame, mFrameRemainder, frameBuffer);
					mCurrentFrame++;
				} else {
					mBackwardPositionInBuffer = mBackwardPositionInBuffer - 1;
					frameBuffer = mPastBuffer.get(mBackwardPositionInBuffer);
					Timber.tag(TAG).v("Sending last frame (r) " + realCurrentFrame + " size " + frameBuffer.length);

					updateStatusListeners(STAGE_TRANSFER_IN_PROGRESS, realCurrentFrame, mRealFrameCount);
					transmitter.sendBroadcastTransmitDataFrameCommand(realCurrentFrame, frameBuffer.length, frameBuffer);
				}
				return true;
			} else if (mCurrentFrame >= mRealFrameCount) {
				// After the data frames, empty frames mark end of file. Frames mRealFrameCount
				// through mRealFrameCount + 99 are sent, 100 in all, then the loop stops and the
				// aircraft's final status ends the transfer.
				frameBuffer = new byte[0];
				Timber.tag(TAG).v("Sending EOF empty frame " + mCurrentFrame + " size 0");
				transmitter.sendBroadcastTransmitDataFrameCommand(mCurrentFrame, 0, frameBuffer);
				mPastBuffer.add(0, frameBuffer);
				mCurrentFrame += 1;
				if (mCurrentFrame < mRealFrameCount + 100) {
					return true;
				} else {
					return false;
				}
			}
		} catch (IOException e) {
			// a read failure stops the transmission
			finishTransmission(TRANSFER_FAILED_ERROR_DURING_TRANSMISSION);
		}
		// Only a read failure reaches this return, and finishTransmission has already reported it.
		return false;
	}

	private void rewindToFrame(int frameNumber) {
		// Sets how many buffered frames to replay; later ticks resend from frameNumber upward.
		mBackwardPositionInBuffer = mCurrentFrame - frameNumber;
	}

	private static String describeResult(String[] names, int index) {
		return (index >= 0 && index < names.length) ? names[index] : String.valueOf(index);
	}

	private void rewindFrames(int frameCount) {
		// Caps the rewind at mCurrentFrame, so realCurrentFrame never drops below frame 0.
		mBackwardPositionInBuffer = Math.min(mCurrentFrame, mBackwardPositionInBuffer + frameCount);
	}
}
