/*
 * Packs pitch and roll trim as two signed shorts, so negative trims can be sent; the 4 returned by
 * getPayloadSize is the two 2-byte fields.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class TrimCommandProcessor implements CommandProcessor {
    private int mPitchTrim;
    private int mRollTrim;

    public TrimCommandProcessor(int pitchTrim, int rollTrim) {
        mPitchTrim = pitchTrim;
        mRollTrim = rollTrim;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        // Pitch must stay before roll, the order TrimResponseProcessor reads them back in.
        ByteBufferUtils.putSignedShort(byteBuffer, mPitchTrim);
        ByteBufferUtils.putSignedShort(byteBuffer, mRollTrim);
    }

    @Override
    public int getPayloadSize() {
        return 4;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
