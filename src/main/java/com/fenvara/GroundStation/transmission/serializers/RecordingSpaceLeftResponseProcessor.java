/*
 * Unpacks how much recording space is left, as video and audio seconds and four image counts, and
 * delivers all six values to the stored callback. On failure it sends six zeros with the error
 * code.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class RecordingSpaceLeftResponseProcessor implements ResponseProcessor {
    private FlinkCommandTransmitter.OnGetRecordingSpaceLeftCommandResultCallback mCallback;

    public RecordingSpaceLeftResponseProcessor(FlinkCommandTransmitter.OnGetRecordingSpaceLeftCommandResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unpackResponse(ByteBuffer data, int payloadSize) {
        // The layout mixes widths (unsigned short, two unsigned ints, unsigned short, two unsigned
        // ints), so the reads must stay in this order; the counts go into longs while the seconds
        // fit in ints.
        int videoSeconds = ByteBufferUtils.getUnsignedShort(data);
        long frontImagesCount = ByteBufferUtils.getUnsignedInt(data);
        long backImagesCount = ByteBufferUtils.getUnsignedInt(data);
        int audioSeconds = ByteBufferUtils.getUnsignedShort(data);
        long frontRawImagesCount = ByteBufferUtils.getUnsignedInt(data);
        long backRawImagesCount = ByteBufferUtils.getUnsignedInt(data);
        mCallback.onGetRecordingSpaceLeftCommandResult(0, videoSeconds, frontImagesCount, backImagesCount, audioSeconds, frontRawImagesCount, backRawImagesCount);
    }

    @Override
    public void onErrorResponse(int errorCode) {
        mCallback.onGetRecordingSpaceLeftCommandResult(errorCode, 0, 0, 0, 0, 0, 0);
    }

    @Override
    public void setProtocolVersion(int majorVerison, int minorVersion, int patchVersion) {

    }
}
