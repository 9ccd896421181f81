/*
 * Holds one Wiflink message: an action code plus the field that action carries, which is the
 * version string for the two version actions, a JSON object for DATA and raw Flink bytes for
 * FLINK. Fields start out empty rather than null, and the action stays -1 until a valid one is
 * set.
 */
package com.fenvara.GroundStation.transmission;

import org.json.JSONObject;

public class WiflinkPacket {

    public static final int ACTION_VERSION_REQUEST  = 0;
    public static final int ACTION_OK_VERSION       = 1;
    public static final int ACTION_DATA             = 2;
    public static final int ACTION_FLINK            = 3;
    public static final int ACTION_ERR_OUTDATED     = 4;

    private int             mAction;
    private String          mVersion;
    private JSONObject      mData;
    private byte[]          mFlinkPacket;

    public WiflinkPacket()
    {
        mAction = -1;
        mVersion = new String();
        mData = new JSONObject();
        mFlinkPacket = new byte[0];
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Values outside 0 to 4 are ignored and the previous action is kept, so setAction(7) on a new
     * packet leaves it at -1.
     */
    public void setAction(int action)
    {
        for (int i = 0; i < 5; ++i)
        {
            if (action == i) {
                mAction = action;
                break;
            }
        }
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    public byte[] getFlinkData() {
        return mFlinkPacket;
    }

    public void setFlinkData(byte[] flinkPacket) {
        mFlinkPacket = flinkPacket;
    }




}
