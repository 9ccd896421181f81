/*
 * Serializes a data transfer properties command. packArguments writes the data type as one
 * unsigned byte, followed by the file size as an unsigned 32-bit value.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class DataTransferPropertiesCommandProcessor implements CommandProcessor {

    /**
     * Fields
     */
    private int mDataType;
    private int mFileSize;

    /**
     * Constructors
     */
    public DataTransferPropertiesCommandProcessor(int dataType, int fileSize) {
        mDataType = dataType;
        mFileSize = fileSize;
    }

    /**
     * Methods
     */
    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        ByteBufferUtils.putUnsignedByte(byteBuffer, mDataType);
        ByteBufferUtils.putUnsignedInt(byteBuffer, mFileSize);
    }

    @Override
    public int getPayloadSize() {
        // 1 byte of data type plus 4 bytes of file size gives 5, so this must change whenever
        // packArguments changes.
        return 5;
    }

    @Override
    public void setProtocolVersion( int major, int minor, int patch) {
        // Not used
    }
}
