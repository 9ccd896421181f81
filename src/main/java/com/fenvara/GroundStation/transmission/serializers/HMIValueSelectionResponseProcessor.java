/*
 * Decodes a single-byte HMI value selection response and passes it to the callback with result 0.
 * An error response gives the callback the error code and a selection of 0. The one-byte layout is
 * read the same way for any protocol version.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class HMIValueSelectionResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback mCallback;

    public HMIValueSelectionResponseProcessor(FlinkCommandTransmitter.OnGetHMIValueSelectionCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int payloadLength) {
        // The unsigned read gives a selection from 0 to 255.
        int valueSelection = ByteBufferUtils.getUnsignedByte(buffer);
        mCallback.onGetHMIValueSelectionCommandResult(0, valueSelection);
    }

    @Override
    public void onErrorResponse(int error) {
        mCallback.onGetHMIValueSelectionCommandResult(error, 0);
    }

    @Override
    public void setProtocolVersion(int majorVersion, int minorVersion, int revisionVersion) {}
}
