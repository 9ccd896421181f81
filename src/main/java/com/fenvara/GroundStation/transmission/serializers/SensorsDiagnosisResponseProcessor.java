/*
 * Decodes a sensors diagnosis reply into seven signed values for the stored callback, reading
 * either all seven or only the last four depending on the protocol version. setProtocolVersion
 * decides the layout and unpackResponse follows it, so the version should be set before a reply is
 * unpacked. Until then, all seven values are read.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;

import java.nio.ByteBuffer;

public class SensorsDiagnosisResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetSensorsDiagnosisCommandResultCallback mCallback;
    private boolean mBodyOfOnly = false;

    public SensorsDiagnosisResponseProcessor(FlinkCommandTransmitter.OnGetSensorsDiagnosisCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        int[] results = new int[7];
        if (mBodyOfOnly) {
            // In the short layout the first three slots are filled with -1 and only four bytes are
            // taken from the buffer.
            results[0] = -1;
            results[1] = -1;
            results[2] = -1;
            results[3] = data.get();
            results[4] = data.get();
            results[5] = data.get();
            results[6] = data.get();
        }
        else {
            results[0] = data.get();
            results[1] = data.get();
            results[2] = data.get();
            results[3] = data.get();
            results[4] = data.get();
            results[5] = data.get();
            results[6] = data.get();
        }
        mCallback.onGetSensorsDiagnosisCommandResult(0, results);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // Errors get all-zero results rather than the -1 markers.
        int[] results = new int[7];
        mCallback.onGetSensorsDiagnosisCommandResult(errorCode, results);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {
        // Protocol versions below 1.2.1 send only the last four values
        mBodyOfOnly = false;
        // For example, 1.2.0 sets the flag, while 1.2.1, 1.3.0 and 2.0.0 leave it false after the
        // reset above.
        if (majorVerison < 1) {
            mBodyOfOnly = true;
        }
        else if (majorVerison == 1) {
            if (minorVersion < 2) {
                mBodyOfOnly = true;
            }
            else if (minorVersion == 2){
                if (patchVersion < 1) {
                    mBodyOfOnly = true;
                }
            }
        }
    }
}
