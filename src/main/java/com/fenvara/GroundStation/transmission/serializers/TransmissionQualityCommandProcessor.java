/*
 * Packs a seven-byte transmission quality payload: four signed antenna bytes followed by three
 * unsigned bytes for data rate, downlink percent and uplink percent.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class TransmissionQualityCommandProcessor implements CommandProcessor {
    private int mLBAntenna1;
    private int mLBAntenna2;
    private int mRCAntenna1;
    private int mRCAntenna2;
    private int mDataRate;
    private int mUplinkPercent;
    private int mDownlinkPercent;

    /**
     * The parameters arrive in the order downlink, uplink, bit rate, but packArguments writes bit
     * rate, downlink, uplink, so callers follow this constructor order and not the payload order.
     */
    public TransmissionQualityCommandProcessor(int LBAntenna1, int LBAntenna2, int RCAntenna1, int RCAntenna2, int downlinkPercent, int uplinkPercent, int bitRateDecaBPS) {
        mLBAntenna1 = LBAntenna1;
        mLBAntenna2 = LBAntenna2;
        mRCAntenna1 = RCAntenna1;
        mRCAntenna2 = RCAntenna2;
        mDataRate = bitRateDecaBPS;
        mUplinkPercent = uplinkPercent;
        mDownlinkPercent = downlinkPercent;
    }

    @Override
    public void packArguments(ByteBuffer byteBuffer) {
        // Antenna values go out as signed bytes and the remaining three as unsigned bytes; seven
        // single-byte fields give the 7 returned by getPayloadSize.
        ByteBufferUtils.putSignedByte(byteBuffer, mLBAntenna1);
        ByteBufferUtils.putSignedByte(byteBuffer, mLBAntenna2);
        ByteBufferUtils.putSignedByte(byteBuffer, mRCAntenna1);
        ByteBufferUtils.putSignedByte(byteBuffer, mRCAntenna2);
        ByteBufferUtils.putUnsignedByte(byteBuffer, mDataRate);
        ByteBufferUtils.putUnsignedByte(byteBuffer, mDownlinkPercent);
        ByteBufferUtils.putUnsignedByte(byteBuffer, mUplinkPercent);
    }

    @Override
    public int getPayloadSize() {
        return 7;
    }

    @Override
    public void setProtocolVersion(int major, int minor, int revision) {

    }
}
