/*
 * Asks the robot for its recording storage over the local pipeline command transmitter and caches
 * two values derived from the reply. askStorageSpaceStatus sends the request with this object as
 * the callback. The reply arrives in onGetRecordingSpaceLeftCommandResult, which asks the assigned
 * robot model for the recommended free space and whether the remaining camera space counts as low.
 * The getters return what the last successful reply stored, and reset sets both back to their
 * defaults.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;

import timber.log.Timber;

public class RobotStorageReadingUseCase implements FlinkCommandTransmitter.OnGetRecordingSpaceLeftCommandResultCallback {

    private static final String TAG = "RobotStorageReading";

    /**
     * Fetched once when the object is built, so this use case keeps whatever transmitter instance
     * was current then.
     */
    private FlinkCommandTransmitter mCommandTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

    private boolean mRobotHasLowCameraStorageSpace = false;
    private int mRecommendedFreeCameraSpace = 0;

    /**
     * Returns without waiting for the reply, so getters read straight after this call still give
     * the previous result.
     */
    public void askStorageSpaceStatus() {
        mCommandTransmitter.sendGetRecordingSpaceLeftCommand(this);
    }

    public void reset() {
        mRobotHasLowCameraStorageSpace = false;
        mRecommendedFreeCameraSpace = 0;
    }

    public boolean robotHasLowCameraStorageSpace() {
        return mRobotHasLowCameraStorageSpace;
    }

    public int getRecommendedFreeCameraSpaceGb() {
        return mRecommendedFreeCameraSpace;
    }

    @Override
    public void onGetRecordingSpaceLeftCommandResult(int result,
                                                     int numRecordingsInCamera,
                                                     long remainingCameraSDSpaceKb,
                                                     long totalCameraSDSpace,
                                                     int numTotalRecordingsInLog,
                                                     long remainingLogSDSpaceKib,
                                                     long totalLogSDSpace) {

        // A result of 0 means success; any other code only logs a warning and leaves the cached
        // values unchanged.
        if(result == 0) {
            Timber.tag(TAG).v("onGetRecordingSpaceLeftCommandResult: remainingCameraSDSpaceKb:" + remainingCameraSDSpaceKb +
                    "; totalCameraSDSpace:" + totalCameraSDSpace);

            Timber.tag(TAG).v("onGetRecordingSpaceLeftCommandResult: remainingLogSDSpaceKb:" + remainingLogSDSpaceKib +
                    "; totalLogSDSpace:" + totalLogSDSpace);

            // With no robot model assigned, the values are left alone, so after a reset they stay
            // false and 0.
            if(RobotModelHolder.isRobotAssigned()) {
                mRecommendedFreeCameraSpace = RobotModelHolder.getRobotModel().getRecommendedFreeCameraSpace();
                mRobotHasLowCameraStorageSpace = RobotModelHolder.getRobotModel().hasLowCameraStorageSpace(remainingCameraSDSpaceKb);
            }

        } else {
            Timber.tag(TAG).w("Failed to read robot storage status; result:" + result);
        }

    }
}
