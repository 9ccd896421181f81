/*
 * Packs a version triple as three unsigned shorts in major, minor, revision order, the same layout
 * VersionResponseProcessor reads back; three 2-byte fields give the 6 reported by getPayloadSize.
 * Its setProtocolVersion does nothing, since the triple is fixed at construction.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class VersionCommandProcessor implements CommandProcessor {
    private int mMajor;
    private int mMinor;
    private int mRevision;

    public VersionCommandProcessor(int major, int minor, int revision) {
        mMajor = major;
        mMinor = minor;
        mRevision = revision;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        ByteBufferUtils.putUnsignedShort(byteBuffer, mMajor);
        ByteBufferUtils.putUnsignedShort(byteBuffer, mMinor);
        ByteBufferUtils.putUnsignedShort(byteBuffer, mRevision);
    }

    @Override
    public int getPayloadSize() {
        return 6;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
