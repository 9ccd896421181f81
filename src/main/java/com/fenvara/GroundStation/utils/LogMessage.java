/*
 * Mutable log entry holding a timestamp, a type, a direction and the text, which the text-view
 * formatters read to lay out and colour one line. Type and direction are separate fields that are
 * compared against different constants.
 */
package com.fenvara.GroundStation.utils;

public class LogMessage {

    /**
     * The values overlap: DEFAULT and INBOUND are both 0, and OUTBOUND and INFO are both 1.
     * Compare getType only against DEFAULT, INFO and ERROR, and getDirection only against INBOUND
     * and OUTBOUND.
     */
    public static final int DEFAULT = 0;
    public static final int INBOUND = 0;
    public static final int OUTBOUND = 1;
    public static final int INFO = 1;
    public static final int ERROR = 2;

    private long mTimestamp;
    private int mType;
    private int mDirection;
    private String mMessage;

    public LogMessage(String message) {
        this(System.currentTimeMillis(), message);
    }

    public LogMessage(long timestamp, String message) {
        this(timestamp, DEFAULT, message);
    }

    public LogMessage(long timestamp, int type, String message) {
        mMessage = message;
        mTimestamp = timestamp;
        mType = type;
        // Every constructor starts the entry as inbound, so outbound entries need setDirection
        // after construction.
        mDirection = INBOUND;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }
    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }
}
