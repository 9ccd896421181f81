/*
 * Owns one dispatcher for each kind of incoming command broadcast, namely battery, telemetry,
 * camera, errors, flight state, altitude, HMI value selection, LED lights, POI recording and data
 * transfer status. The constructor creates all ten at once, and the getters hand out those same
 * instances, so every caller shares one dispatcher per kind. setCommandTransmitter fans one
 * transmitter out to every dispatcher, and resetAll resets every dispatcher in the same fixed
 * order. A new kind of broadcast needs a field, a line in the constructor, a line in
 * setCommandTransmitter, a line in resetAll and a getter.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.transmission.listening.AltitudeCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.BatteryStatusReportCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.CameraStatusReportCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.DataTransferStatusCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.ErrorsCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.FlightStateCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.FullTelemetryCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.HMIValueSelectionCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.LEDLightsStatusReportCommandBroadcastDispatcher;
import com.fenvara.GroundStation.transmission.listening.RecordPOICommandBroadcastDispatcher;

public class BroadcastDispatchersManager
{

    /**
     * The fields are private and assigned only in the constructor, so each keeps one dispatcher
     * object for the life of the manager.
     */
    private BatteryStatusReportCommandBroadcastDispatcher mBatteryStatusReportDispatcher;
    private FullTelemetryCommandBroadcastDispatcher mFullTelemetryDispatcher;
    private CameraStatusReportCommandBroadcastDispatcher mCameraStatusReportDispatcher;
    private ErrorsCommandBroadcastDispatcher mErrorsDispatcher;
    private FlightStateCommandBroadcastDispatcher mFlightStateDispatcher;
    private AltitudeCommandBroadcastDispatcher mAltitudeDispatcher;
    private HMIValueSelectionCommandBroadcastDispatcher mHMIValueSelectionDispatcher;
    private LEDLightsStatusReportCommandBroadcastDispatcher mLEDLightsStatusReportDispatcher;
    private RecordPOICommandBroadcastDispatcher mRecordPOIDispatcher;
    private DataTransferStatusCommandBroadcastDispatcher mDataTransferStatusDispatcher;


    /**
     * Every dispatcher exists once construction ends, so the getters never return null, though
     * none has a transmitter until setCommandTransmitter runs.
     */
    public BroadcastDispatchersManager(){
        mBatteryStatusReportDispatcher = new BatteryStatusReportCommandBroadcastDispatcher();
        mFullTelemetryDispatcher = new FullTelemetryCommandBroadcastDispatcher();
        mCameraStatusReportDispatcher = new CameraStatusReportCommandBroadcastDispatcher();
        mErrorsDispatcher = new ErrorsCommandBroadcastDispatcher();
        mFlightStateDispatcher = new FlightStateCommandBroadcastDispatcher();
        mAltitudeDispatcher = new AltitudeCommandBroadcastDispatcher();
        mHMIValueSelectionDispatcher = new HMIValueSelectionCommandBroadcastDispatcher();
        mLEDLightsStatusReportDispatcher = new LEDLightsStatusReportCommandBroadcastDispatcher();
        mRecordPOIDispatcher = new RecordPOICommandBroadcastDispatcher();
        mDataTransferStatusDispatcher = new DataTransferStatusCommandBroadcastDispatcher();
    }



    /**
     * The same transmitter, or null, reaches all ten dispatchers one after another, so they always
     * point at one shared link; leaving a dispatcher out of this list would leave it on the old
     * transmitter.
     */
    public void setCommandTransmitter(FlinkCommandTransmitter transmitter){
        mBatteryStatusReportDispatcher.setCommandTransmitter(transmitter);
        mFullTelemetryDispatcher.setCommandTransmitter(transmitter);
        mCameraStatusReportDispatcher.setCommandTransmitter(transmitter);
        mErrorsDispatcher.setCommandTransmitter(transmitter);
        mFlightStateDispatcher.setCommandTransmitter(transmitter);
        mAltitudeDispatcher.setCommandTransmitter(transmitter);
        mHMIValueSelectionDispatcher.setCommandTransmitter(transmitter);
        mLEDLightsStatusReportDispatcher.setCommandTransmitter(transmitter);
        mRecordPOIDispatcher.setCommandTransmitter(transmitter);
        mDataTransferStatusDispatcher.setCommandTransmitter(transmitter);
    }


    /**
     * Each dispatcher's reset is called in turn, and the order matches the constructor, so a
     * dispatcher added to one list belongs in the other as well.
     */
    public void resetAll(){
        mBatteryStatusReportDispatcher.reset();
        mFullTelemetryDispatcher.reset();
        mCameraStatusReportDispatcher.reset();
        mErrorsDispatcher.reset();
        mFlightStateDispatcher.reset();
        mAltitudeDispatcher.reset();
        mHMIValueSelectionDispatcher.reset();
        mLEDLightsStatusReportDispatcher.reset();
        mRecordPOIDispatcher.reset();
        mDataTransferStatusDispatcher.reset();
    }



    /**
     * Each getter returns the stored instance, not a new one, so listeners added through it reach
     * the dispatcher the transmitter feeds.
     */
    public BatteryStatusReportCommandBroadcastDispatcher getBatteryStatusReportDispatcher() {
        return mBatteryStatusReportDispatcher;
    }

    public FullTelemetryCommandBroadcastDispatcher getFullTelemetryDispatcher() {
        return mFullTelemetryDispatcher;
    }

    public CameraStatusReportCommandBroadcastDispatcher getCameraStatusReportDispatcher() {
        return mCameraStatusReportDispatcher;
    }

    public ErrorsCommandBroadcastDispatcher getErrorsDispatcher() {
        return mErrorsDispatcher;
    }

    public FlightStateCommandBroadcastDispatcher getFlightStateDispatcher() {
        return mFlightStateDispatcher;
    }

    public AltitudeCommandBroadcastDispatcher getAltitudeDispatcher() {
        return mAltitudeDispatcher;
    }

    public HMIValueSelectionCommandBroadcastDispatcher getHMIValueSelectionDispatcher() {
        return mHMIValueSelectionDispatcher;
    }

    public LEDLightsStatusReportCommandBroadcastDispatcher getLEDLightsStatusReportDispatcher() {
        return mLEDLightsStatusReportDispatcher;
    }

    public RecordPOICommandBroadcastDispatcher getRecordPOIDispatcher() {
        return mRecordPOIDispatcher;
    }

    public DataTransferStatusCommandBroadcastDispatcher getDataTransferStatusDispatcher() {
        return mDataTransferStatusDispatcher;
    }
}
