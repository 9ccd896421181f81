/*
 * Records the device screen to an H.264 MP4 file through the media projection API. The constructor
 * configures a MediaRecorder and asks the user for screen capture consent with
 * startActivityForResult. The hosting activity must then pass that result to startRecording, which
 * prepares the output file, mirrors the screen onto the recorder's surface through a virtual
 * display and starts encoding. stopRecording releases the recorder, display, projection and output
 * stream. The recorder is configured only in the constructor, so each recording needs a new
 * instance. Before each recording the folder is trimmed by deleting files in name order once it
 * reaches its size cap.
 */
package com.fenvara.GroundStation.recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import timber.log.Timber;

public class VideoRecorder {

	private static final String TAG = "VideoRecorder";

	/**
	 * Bits per second; at 4 Mbit/s a 30 minute recording is about 4,000,000 × 1800 / 8 = 900 MB.
	 */
	private static final int VIDEO_ENCODING_BIT_RATE = 4000000;
	private static final int VIDEO_FRAME_RATE = 30;
	/**
	 * Recorded frame size, also used for the virtual display so the mirrored image fills the
	 * encoded frame.
	 */
	private static final int VIDEO_WIDTH = 1280;
	private static final int VIDEO_HEIGHT = 800;
	/**
	 * Byte cap for the recordings folder, 3.5 × 1024³; at or above it setupRecordingFolder calls
	 * ereaseOldestFiles.
	 */
	private static final long LIMIT_DIRECTORY_SIZE = 3758096384L;

	private MediaRecorder mMediaRecorder;
	private String mPath;
	/**
	 * Opened on mPath in setupRecordingFolder and flushed and closed in stopRecording.
	 */
	private OutputStream mOutputFile;

	private StorageSpaceChecker mStorageSpaceChecker;
	private FlightRecorder mFlightRecorder;
	/**
	 * Set only after MediaRecorder.start returns, so stopRecording calls stop only on a recorder
	 * that is running.
	 */
	private boolean mVideoRecordingStarted = false;

	// Media recording API
	private VirtualDisplay mVirtualDisplay;
	private MediaProjectionManager mMediaProjectionManager;
	private MediaProjection mMediaProjection;
	private DisplayMetrics mDisplayMetrics;
	private Activity mActivity;

	public VideoRecorder (Activity activity, StorageSpaceChecker storageSpaceChecker, FlightRecorder flightRecorder) {
		this.mFlightRecorder = flightRecorder;
		mStorageSpaceChecker = storageSpaceChecker;
		mActivity = activity;
		initializeRecording();
	}

	/**
	 * MediaRecorder must receive its video source before the output format, and the encoder after
	 * the format; bit rate, frame rate and size follow. The consent result goes to the activity
	 * under request code 0, not to this class.
	 */
	private void initializeRecording () {
		mMediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoEncodingBitRate(VIDEO_ENCODING_BIT_RATE);
		mMediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
		mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
		mActivity.startActivityForResult(captureIntent, 0);
	}

	/**
	 * Expects the resultCode and data delivered to the activity for the capture intent. Returns
	 * without recording if the folder can't be prepared or prepare fails, leaving
	 * mVideoRecordingStarted false.
	 */
	public void startRecording (int resultCode, Intent data) {
		if (!setupRecordingFolder()) {
			Timber.tag(TAG).e("Will not record because couldn't set up the folder");
			return;
		}

		// The output path must be set before prepare.
		mMediaRecorder.setOutputFile(mPath);

		try {
			mMediaRecorder.prepare();
		}
		catch (Exception e) {
			Timber.tag(TAG).e("recordTelemetry(): FileNotFoundException: " + e);
			return;
		}

        // prepare has to come first because the recorder's input surface, used below for the
        // virtual display, only exists after it.
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        // From Android 14 on, a capture without a registered callback is refused.
        mMediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
        // AUTO_MIRROR copies the default display's content onto the recorder's surface at the
        // recording size, using the activity's screen density.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("MainActivity",
                VIDEO_WIDTH, VIDEO_HEIGHT, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
		mMediaRecorder.start();
		mVideoRecordingStarted = true;
	}

	/**
	 * Returns false when free internal storage is below the checker's limit or the output stream
	 * can't be opened. Otherwise it sets mPath to the flight recorder's file name plus .mp4 inside
	 * the recordings folder.
	 */
	private boolean setupRecordingFolder () {
		File folder = new File(Environment.getExternalStorageDirectory() + "/Fenvara/Cockpit/Recordings");

		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}

		if (mStorageSpaceChecker.getFreeMemoryInternalStorage() < StorageSpaceChecker.FREE_INTERNAL_STORAGE_LIMIT) {
			return false;
		}
		else if (getFolderSize(folder) >= LIMIT_DIRECTORY_SIZE) {
			// Deletes just enough files to bring the folder back to the cap before the new file is
			// added.
			ereaseOldestFiles(folder);
		}
		String path = mFlightRecorder.getFileNameString() + ".mp4";
		mPath = folder + "/" + path;

		try {
			mOutputFile = new FileOutputStream(new File(mPath));
		}
		catch (FileNotFoundException e) {
			Timber.tag(TAG).e("FileNotFoundException: " + e);
			return false;
		}

		return true;
	}

	/**
	 * Can be called when recording never started: stop is skipped, and the display, projection and
	 * stream are released only if they were created. After release the recorder can't be
	 * configured again.
	 */
	public void stopRecording () {
		if (mVideoRecordingStarted) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
				// for example when stopped right after start; it is only logged so the remaining
				// cleanup still runs.
				mMediaRecorder.stop();
			}
			catch (RuntimeException e) {
				Timber.tag(TAG).e("stopRecording() " + e);
			}
			mVideoRecordingStarted = false;
		}
		mMediaRecorder.release();
		if (mVirtualDisplay != null) {
		    mVirtualDisplay.release();
        }
		if (mMediaProjection != null) {
		    mMediaProjection.stop();
		    mMediaProjection = null;
        }
		if (mOutputFile != null) {
			try {
				mOutputFile.flush();
				mOutputFile.close();
			}
			catch (IOException e) {
				Timber.tag(TAG).e("stopRecording() " + e);
			}
		}
	}

	/**
	 * Recursively sums file lengths, descending into every subdirectory.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			} else {
				size += getFolderSize(file);
			}
		}
		return size;
	}

	/**
	 * Deletes top-level files of folder in ascending name order until the bytes removed reach the
	 * amount over LIMIT_DIRECTORY_SIZE. For example, with four 1 GiB files the folder holds 4 GiB
	 * and the excess is 0.5 GiB. Only the first name in sort order is deleted, since its 1 GiB
	 * already covers the excess. Subdirectories are skipped.
	 */
	public void ereaseOldestFiles (File folder) {
		long folderSize = getFolderSize(folder);
		long sizeToErease = getFolderSize(folder) - LIMIT_DIRECTORY_SIZE;
		long sizeEreased = 0;

		Timber.tag("VideoRecorder").v("Folder size: " + folderSize);
		Timber.tag("VideoRecorder").v("limitDirectory size: " + LIMIT_DIRECTORY_SIZE);

		File[] arrayFiles;
		String[] arrayFilesString;
		int numberOfFiles = folder.listFiles().length;
		arrayFilesString = new String[numberOfFiles]; // Create a list of file names to easely sort them
		arrayFiles = new File[numberOfFiles];
		int i = 0;
		for (File file : folder.listFiles()) {
			if (file.isFile() && i < numberOfFiles) {
				arrayFilesString[i] = file.getName().toString(); // Only add the string of the file names
				arrayFiles[i] = file;
				++i;
			}
		}

		// Trims both arrays to the count of files actually collected, dropping slots reserved for
		// directories.
		arrayFilesString = Arrays.copyOf(arrayFilesString, i);
		arrayFiles = Arrays.copyOf(arrayFiles, i);

		// We erease from the beggining of the sorted array until the delta is ereased
		Arrays.sort(arrayFilesString);

		for (int index = 0; index < arrayFilesString.length && sizeEreased < sizeToErease; ++index) {
			Timber.tag("VideoRecorder").v("Size ereased: " + sizeEreased);
			// Finds the File whose name matches the sorted name, ignoring case; its length is
			// added before delete because length reads 0 once the file is gone.
			for (int anotherIndex = 0; anotherIndex < arrayFilesString.length; ++anotherIndex) {
				if (arrayFilesString[index].equalsIgnoreCase(arrayFiles[anotherIndex].getName().toString())) { // Only the string here
					Timber.tag("VideoRecorder").v("Following file will be ereased: " + arrayFiles[anotherIndex].getName().toString());
					sizeEreased += arrayFiles[anotherIndex].length();
					arrayFiles[anotherIndex].delete();
				}
			}
		}
	}

	public Boolean videoRecordingStarted () {
		return mVideoRecordingStarted;
	}
}
