/*
 * Builds a two-byte setter payload with message id 0xe6. Byte 0 is the switch op code, and byte 1
 * is the value encoded for that op code. The expected reply length is 3.
 */
package com.fenvara;

public class SetQuickSwitchMicrohardParams extends Message {
    private byte mId = (byte)0xe6;
    private byte[] mBytes = new byte[2];

    public SetQuickSwitchMicrohardParams(QuickSwitchMicrohardParams params) {
        mBytes[0] = params.getSwitchOpCode();
        switch(params.getSwitchOpCode()) {
            case 0:
                // The int is cast to a byte, which keeps only its low 8 bits.
                mBytes[1] = (byte)params.getValue();
                break;
            case 1:
                // Sent as an offset from 2401
                mBytes[1] = (byte)(params.getValue() - 2401);
                break;
            // Any other op code leaves byte 1 at 0.
            default:
                break;
        }
    }

    @Override protected MessageType returnMethodType() {return MessageType.SETTER;}
    @Override protected byte getId() {return mId;}
    @Override protected byte[] serialize() {return mBytes;}
    @Override protected int getReceivedPacketLength() {return 3;}
}
