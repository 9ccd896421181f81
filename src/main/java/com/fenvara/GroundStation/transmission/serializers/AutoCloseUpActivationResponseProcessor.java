/*
 * Decodes the auto close-up activation response from one unsigned byte into a boolean and passes
 * it to the callback with result code 0. An error is reported as the error code with false. The
 * protocol version is not used.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AutoCloseUpActivationResponseProcessor implements ResponseProcessor {

    private FlinkCommandTransmitter.OnGetAutoCloseUpCommandResultCallback mCallback;

    public AutoCloseUpActivationResponseProcessor(FlinkCommandTransmitter.OnGetAutoCloseUpCommandResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer buffer, int protocolVersion) {

        // Only the exact value 1 counts as activated; 0, 2 or any other byte gives false.
        boolean autoCloseUpActivated = ByteBufferUtils.getUnsignedByte(buffer) == 1;


        mCallback.onGetAutoCloseUpCommandResult(0, autoCloseUpActivated);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        // False here is a placeholder, so a caller has to check the result code to tell an error
        // from a real deactivated state.
        mCallback.onGetAutoCloseUpCommandResult(errorCode, false);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        //do nothing as no version is needed
    }
}
