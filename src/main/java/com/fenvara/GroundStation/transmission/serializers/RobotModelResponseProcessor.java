/*
 * Reads the robot model as a single byte and hands it to the stored callback with result code 0.
 * On error it passes the error code and a model of -1.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import java.nio.ByteBuffer;

public class RobotModelResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRobotModelCommandResultCallback mCallback;

    public RobotModelResponseProcessor(FlinkCommandTransmitter.OnGetRobotModelCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // ByteBuffer.get returns a signed byte, so a value of 0xFF on the wire arrives as -1.
        byte robotModel = data.get();
        mCallback.onGetRobotModelCommandResult(0, robotModel);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRobotModelCommandResult(errorCode, (byte) -1);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
