package com.fenvara.GroundStation.transmission;

/**
 * Flink protocol packet
 */
public class FlinkPacket {
    
    /**
     * setPayload enforces this upper bound, and an empty payload is allowed.
     */
    private static final int MAX_PAYLOAD_SIZE = 96;
    
    private int mIdentifier;
    private int mOpcode;
    private int mAction;
    private int mFrameCount;
    /**
     * The payload starts empty and setPayload rejects null, so getPayload never returns null.
     */
    private byte[] mPayload = new byte[0];
    private boolean mIsAboutMaster;
    private boolean mIsAboutSlave;
    
    public boolean isAboutMaster() {
        return mIsAboutMaster;
    }

    public void setIsAboutMaster(boolean isAboutMaster) {
        this.mIsAboutMaster = isAboutMaster;
    }

    public boolean isAboutSlave() {
        return mIsAboutSlave;
    }

    public void setIsAboutSlave(boolean isAboutSlave) {
        this.mIsAboutSlave = isAboutSlave;
    }
    
    /**
     * Get the action
     * @return the action
     */
    public int getAction() {
        return mAction;
    }
    
    /**
     * Set the action
     * @param action the action to set
     */
    public void setAction(int action) {
        // Accepts 0 to 7 (ACTION_EXEC to ACTION_ERROR), since ACTION_MAX is one past the last
        // action.
        if(action < 0 || action >= ACTION_MAX) {
            throw new IllegalArgumentException("Provided action is unknown");
        }
        mAction = action;
    }
    
    /**
     * Get the identifier
     * @return the identifier
     */
    public int getIdentifier() {
        return mIdentifier;
    }
    
    /**
     * Set the identifier
     * @param identifier the identifier to set
     */
    public void setIdentifier(int identifier) {
        // The identifier and frame count each fit in one byte, and the opcode fits in two.
        if(identifier > 0xFF || identifier < 0x00) {
            throw new IllegalArgumentException("Identifier must be between 0 and 255");
        }
        mIdentifier = identifier;
    }
    
    /**
     * Get the opcode
     * @return the opcode
     */
    public int getOpcode() {
        return mOpcode;
    }
    
    /**
     * Set the opcode
     * @param opcode the opcode to set
     */
    public void setOpcode(int opcode) {
        if(opcode > 0xFFFF || opcode < 0x0000) {
            throw new IllegalArgumentException("Opcode must be a 2-byte value, between 0 and 65535");
        }
        mOpcode = opcode;
    }
    
    /**
     * Get the frame count
     * @return the frame count
     */
    public int getFrameCount() {
        return mFrameCount;
    }
    
    /**
     * Set the frame count
     * @param frameCount the frame count to set
     */
    public void setFrameCount(int frameCount) {
        if(frameCount > 0xFF || frameCount < 0x00) {
            throw new IllegalArgumentException("Frame count must be between 0 and 255");
        }
        mFrameCount = frameCount;
    }
    
    /**
     * Get the payload
     * @return the payload
     */
    public byte[] getPayload() {
        // Returns the stored array itself, so writes to it change this packet.
        return mPayload;
    }
    
    /**
     * Set the payload
     * @param payload the payload to set
     */
    public void setPayload(byte[] payload) {
        if(null == payload) {
            throw new IllegalArgumentException("Payload cannot be null");
        }
        if(payload.length > MAX_PAYLOAD_SIZE) {
            throw new IllegalArgumentException("Payload exceeds maximum length of " + MAX_PAYLOAD_SIZE + " bytes");
        }
        // Keeps the caller's array without copying it, so later changes to that array change the
        // packet.
        mPayload = payload;
    }
    
    /**
     * These result codes are numbered separately from the ERROR_CODE_ bytes below.
     * ERROR_UNKNOWN_OPCODE is 2 while ERROR_CODE_UKNOWN_OPCODE is 0x01, so the two sets cannot be
     * used interchangeably.
     */
    public static final int RESULT_OK = 0;
    public static final int UNKNOWN_ERROR = 1;
    public static final int ERROR_UNKNOWN_OPCODE = 2;
    public static final int ERROR_UNSUPPORTED_ACTION = 3;
    public static final int ERROR_INVALID_ARGUMENTS = 4;
    public static final int ERROR_CANNOT_EXECUTE = 5;
    public static final int ERROR_TIMEOUT = 6;
    
    public static final byte ERROR_CODE_UKNOWN_OPCODE = 0x01;
    public static final byte ERROR_CODE_UNSUPPORTED_ACTION = 0x02;
    public static final byte ERROR_CODE_INVALID_ARGUMENTS = 0x03;
    public static final byte ERROR_CODE_CANNOT_EXECUTE = 0x04;
    
    /**
     * FlinkCommands.isActionSupported checks only exec, get, set, listen and broadcast.
     */
    public static final int ACTION_EXEC = 0;
    public static final int ACTION_GET = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_LISTEN = 3;
    public static final int ACTION_UNLISTEN = 4;
    public static final int ACTION_BCAST = 5;
    public static final int ACTION_ACK = 6;
    public static final int ACTION_ERROR = 7;
    public static final int ACTION_MAX = 8;
}
