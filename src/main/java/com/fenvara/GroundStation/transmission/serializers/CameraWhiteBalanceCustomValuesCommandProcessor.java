/*
 * Serializes a custom white balance command. packArguments writes the three gains given to the
 * constructor as one unsigned byte each, in red, green, blue order, giving the 3-byte payload that
 * getPayloadSize reports.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class CameraWhiteBalanceCustomValuesCommandProcessor implements CommandProcessor {


    /******
     * Fields
     *
     ******/

    private int mRedGain;
    private int mGreenGain;
    private int mBlueGain;

    /******
     * Constructors
     *
     ******/
    public CameraWhiteBalanceCustomValuesCommandProcessor(int redGain, int greenGain, int blueGain) {
        mRedGain   = redGain;
        mGreenGain = greenGain;
        mBlueGain  = blueGain;
    }

    /******
     * Methods
     *
     ******/

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        // Gains outside 0 to 255 cannot be carried in one byte, and the order of these writes
        // fixes the order on the wire.
        ByteBufferUtils.putUnsignedByte(byteBuffer , mRedGain);
        ByteBufferUtils.putUnsignedByte(byteBuffer , mGreenGain);
        ByteBufferUtils.putUnsignedByte(byteBuffer , mBlueGain);
    }

    @Override
    public int getPayloadSize() {
        return 3;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }
}
