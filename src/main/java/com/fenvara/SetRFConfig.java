/*
 * Packs an RFConfig into a 32-byte setter payload with message id 0xd1. Bytes 0 to 11 hold the
 * radio, bandwidth, frequency, power, four distance bytes, the antenna chains, the mode and the
 * rate. Bytes 12 to 31 hold the network id. The expected reply length is 3.
 */
package com.fenvara;

public class SetRFConfig extends Message {
    private byte mId = (byte)0xd1;
    private byte[] mBytes = new byte[32];

    public SetRFConfig(RFConfig rfConfig)
    {
        mBytes[0] = rfConfig.getRadio();
        mBytes[1] = rfConfig.getChannelBandwidth();
        mBytes[2] = rfConfig.getChannelFrequency();
        mBytes[3] = rfConfig.getTxPower();
        mBytes[4] = rfConfig.getWirelessDistanceByte1();
        mBytes[5] = rfConfig.getWirelessDistanceByte2();
        mBytes[6] = rfConfig.getWirelessDistanceByte3();
        mBytes[7] = rfConfig.getWirelessDistanceByte4();
        mBytes[8] = rfConfig.getTxAntennaChains();
        mBytes[9] = rfConfig.getRxAntennaChains();
        mBytes[10] = rfConfig.getOperationMode();
        mBytes[11] = rfConfig.getTxRate();
        int i_net_id = 0;
        // Copies network id entries 0 to 19 into bytes 12 to 31. An array shorter than 20 entries
        // throws ArrayIndexOutOfBoundsException, and entries beyond 20 are ignored.
        for(int i = 12; i < mBytes.length; i++){
            mBytes[i] = rfConfig.getNetworkIdArray()[i_net_id];
            i_net_id++;
        }
    }
    @Override protected MessageType returnMethodType() {return MessageType.SETTER;}
    @Override protected byte getId() {return mId;}
    @Override protected byte[] serialize() {return mBytes;}
    @Override protected int getReceivedPacketLength() {return 3;}
}
