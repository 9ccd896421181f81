/*
 * Packs one frame of a data transfer: an unsigned short frame index, an unsigned byte frame size,
 * then the data bytes exactly as passed in.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class TransmitDataFrameCommandProcessor implements CommandProcessor {
    private int mFrameIndex;
    private int mFrameSize;
    private byte[] mData;

    public TransmitDataFrameCommandProcessor(int frameIndex, int frameSize, byte[] data) {
        mFrameIndex = frameIndex;
        mFrameSize = frameSize;
        mData = data;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        ByteBufferUtils.putUnsignedShort(byteBuffer, mFrameIndex);
        ByteBufferUtils.putUnsignedByte(byteBuffer, mFrameSize);
        byteBuffer.put(mData);
    }

    @Override
    public int getPayloadSize() {
        // A fixed 95 bytes is reported: 2 for the index and 1 for the size leave 92 bytes after
        // that 3-byte header.
        return 95;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
